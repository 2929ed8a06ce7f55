/*
 * Shows the app's settings screen, loading values from the default SharedPreferences into fields
 * and saving each change right away with apply(). refreshSummaries copies those fields and stored
 * values onto the switches and value labels. Clicks on the tagged rows go through clickListener to
 * the language, renew, default time, ringtone and category dialogs. Each dialog callback stores
 * its value and calls refreshSummaries so the labels follow, and the ringtone picker reports back
 * through onActivityResult with request code 5. onCreate must assign prefs and every view before
 * the first refreshSummaries call, because that method uses all of them.
 */
package com.telrodex.android.nsreminder.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {
	
	/**
	 * Each switch mirrors one boolean field below and one boolean preference key assigned in
	 * onCreate.
	 */
	SwitchCompat alarmSwitch, insistentSwitch, vibrationSwitch,
	dividerSwitch, hideExpiredSwitch, saveFilterSwitch, displaySlidingSwitch, landscapeSwitch, renewDialogSwitch, colorBlindSwitch;
	TextView languageLabel, ringtoneLabel, renewLabel, defaultTimeLabel;
	/**
	 * Working copies of the boolean preferences, read once in onCreate, then updated by the switch
	 * listeners before each write.
	 */
	boolean alarmEnabled, insistentEnabled, vibrationEnabled, dividerEnabled, hideExpiredEnabled, saveFilterEnabled, displaySlidingEnabled, screenLandscapeEnabled, renewDialogEnabled, colorBlindEnabled;	
	/**
	 * languageIndex and renewNotifyIndex index the LanguagesLabel and RenewLabels string arrays,
	 * so they must stay inside those arrays' bounds.
	 */
	int renewNotifyIndex, languageIndex, defaultHour, defaultMinute;	
	Uri ringtoneUri;
	/**
	 * Ringtone URI as a string, set by refreshSummaries and onActivityResult and read by
	 * pickRingtone.
	 */
	String ringtoneValue;	
	SharedPreferences prefs;
	/**
	 * Holds the most recently created language or renew dialog, so its single-choice callback can
	 * dismiss it and finish() can close it if still open.
	 */
	AlertDialog alertDialog;
	
	
	/**
	 * Opens dbReminder and selects reminders whose CATEGORY equals idCat. Because the WHERE clause
	 * already filters on idCat, any returned row compares equal, and the result reflects the last
	 * row read. With no rows the loop never runs and false is returned. An SQLiteException, for
	 * example from a missing table in a newly created database, is swallowed and also gives false.
	 * Example: idCat 3 with two reminders in category 3 gives true.
	 */
	public boolean isCategoryInUse(int idCat) {
			
		Context context = getBaseContext();	
		SQLiteDatabase db1;
		boolean retValue = false;
		
		try {
			
			db1 = context.openOrCreateDatabase("dbReminder", Context.MODE_PRIVATE, null); 			
			Cursor c = db1.query(Reminder.ReminderColumns.TABLE_NAME, Reminder.ReminderColumns.PROJECTION, Reminder.ReminderColumns.CATEGORY + " = " + String.valueOf(idCat), null, null, null, null);
			c.moveToFirst();
		 
			while (c.isAfterLast() == false) {
			
				Reminder record = new Reminder();			
				record.category = c.getInt(c.getColumnIndex(Reminder.ReminderColumns.CATEGORY));
				
				if ( record.category.equals(idCat) ) {
					retValue = true;
				} else {
					retValue = false;
				}
				
				c.moveToNext();                 
			}
			
			c.close();
			db1.close();
		
		} catch (SQLiteException se) {
 		}
		
		return retValue;
	}
	
	
	/**
	 * Adapter for the customize-categories dialog, where each row shows an icon, the category name
	 * and an enable checkbox bound to a "catEnabled<id>" preference.
	 */
	public class CategoryAdapter extends ArrayAdapter<Category> {
		
		int layoutId;
		Context context;
	
		ArrayList<Category> items = null;
		
		public CategoryAdapter(Context context, int layoutId, ArrayList<Category> cats, int selected) {
				
		super(context, layoutId, cats);
		
		this.layoutId = layoutId; 
		this.context = context;			
		items = cats;
			
		}  
	 
		/**
		 * Dropdown rows reuse getView so they look like the normal rows.
		 */
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
		   return getView(position, convertView, parent);
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			       
		View row = convertView;   
		CategoryViewHolder holder = null;    
		
		// Inflates and builds a holder only when no recycled row is passed in; a recycled row
		// carries its holder as its tag.
		if(row == null) {
			
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(layoutId, parent, false);
			
			holder = new CategoryViewHolder();
			holder.icon = (ImageView)row.findViewById(R.id.tIcon);
			holder.categoryName = (TextView)row.findViewById(R.id.tCategory);
			holder.enabledBox = (CheckBox)row.findViewById(R.id.tEnable);			
			row.setTag(holder);
		
			} else {
		        
			holder = (CategoryViewHolder)row.getTag();
		
		}
		
		final CheckBox enabledBox = holder.enabledBox;
		final TextView label = holder.categoryName;
		final Category category = items.get(position);
		holder.categoryName.setText(category.name);
		
		int drawableResourceId;
		
		// Icons are found by name at run time. Id 0 uses i_category_3, and any other id uses
		// "cat<id>_3", so id 7 looks up cat7_3.
		if (category.id == 0) {
			drawableResourceId = context.getResources().getIdentifier("i_category_3", "drawable", context.getPackageName());
		} else {
			drawableResourceId = context.getResources().getIdentifier("cat" + String.valueOf(category.id) + "_3", "drawable", context.getPackageName());
		}
		
		holder.icon.setImageResource(drawableResourceId);			
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// The flag is stored as the string "true" or "false", defaulting to "true", so a category
		// never toggled shows as checked.
		if (prefs.getString("catEnabled" + String.valueOf(category.id), "true").equalsIgnoreCase("true")) {
			holder.enabledBox.setChecked(true);
		} else {
			holder.enabledBox.setChecked(false);
		}
		
			
		// Verifica se la categoria in uso
		if (isCategoryInUse(category.id)) {
			holder.enabledBox.setEnabled(false);
		} else {
			holder.enabledBox.setEnabled(true);
		}
		
		
		// Icona personalizzata
		if(category.id < 101) {
			holder.categoryName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {					
			holder.categoryName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.i_edit_1, 0, 0, 0);
		}
		
		
		
		// The listener is set again on every bind, so a recycled row always writes the key of the
		// category now shown. The click arrives after the checkbox has toggled, so isChecked() is
		// the new state.
		holder.enabledBox.setOnClickListener( new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {	
			
				if(enabledBox.isChecked()) {
					prefs.edit().putString("catEnabled" + String.valueOf(category.id), "true").apply();
					Toast.makeText(SettingsActivity.this, R.string.msgCategoryEnabled, Toast.LENGTH_SHORT).show();
				} else {
					prefs.edit().putString("catEnabled" + String.valueOf(category.id), "false").apply();
					Toast.makeText(SettingsActivity.this, R.string.msgCategoryDisabled, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Modifica nome categorie
		holder.categoryName.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {	
				
				// Only categories with id above 100 can be renamed; the new name is stored under
				// "customcat<id>".
				if(category.id > 100) {
				
					AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
					
					alert.setTitle(getResources().getText(R.string.dialogModifyCatTitle));
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					
					final EditText text = new EditText(SettingsActivity.this);
					text.setSingleLine(true);
					text.setInputType(1); // text
					text.setPadding(15, 10, 15, 15);
					text.setTextSize(30);
					alert.setView(text);
								
					text.setText(category.name);
								  
					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
						public void onClick(DialogInterface dialog, int whichButton) {
						
							Editable textStr = text.getText();
				 					 				  
							// Empty input is ignored. Otherwise the row label and the Category
							// object in the list are both updated, so rebinding the row keeps the
							// new name.
							if (!textStr.toString().equals("")) {							
								String tempCat = textStr.toString();	
								
								prefs.edit().putString("customcat" + category.id, tempCat).apply();								
								label.setText(tempCat);
								category.name = tempCat;								
								Toast.makeText(SettingsActivity.this, R.string.msgCategoryUpdated, Toast.LENGTH_SHORT).show();
							
							}					
						}
					});

					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
						public void onClick(DialogInterface dialog, int whichButton) {
							// Canceled.
						}
					});
					
					alert.show();
				
				}		
			}
		});
		
		return row;
	
		}
	
		class CategoryViewHolder {				
		ImageView icon;
		TextView categoryName;
		CheckBox enabledBox;
		}
	}
	
	/**
	 * Dismisses a still-open language or renew dialog before the activity closes; the time picker
	 * and categories dialogs are not held in alertDialog.
	 */
	@Override
	public void finish() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		super.finish();
	}
	
	
	// Seleziona Lingua
    public void showLanguageDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.prefSelectLanguage);
    	// The list preselects the current languageIndex. The chosen position is mapped to a code
    	// through the Languages array, which must list codes in the same order as LanguagesLabel.
    	builder.setSingleChoiceItems(R.array.LanguagesLabel, this.languageIndex, new DialogInterface.OnClickListener() {  		
    		public void onClick(DialogInterface dialog, int item) {    			
    			languageIndex = item;
    			Resources res = getResources();
    			String languages[] = res.getStringArray(R.array.Languages);
    			prefs.edit().putString("langSelected", String.valueOf(languages[languageIndex])).apply();	
    			            			
    			// refreshSummaries derives languageIndex again from the stored code;
    			// onConfigurationChanged is what turns the stored code into a Locale.
    			refreshSummaries();  			
    			// alertDialog is already assigned below, before the dialog can be shown or
    			// clicked.
    			alertDialog.dismiss();	
    			
    		}
    	});
    	alertDialog = builder.create();
    	alertDialog.show();
    } 
    
    
    // Seleziona Default Time
    public void showDefaultTimeDialog() {
    	
    	// Opens at the hour and minute last loaded by refreshSummaries, in 12- or 24-hour mode
    	// according to the system setting.
    	TimePickerDialog timePickerDialog = new TimePickerDialog(this, 
    			new TimePickerDialog.OnTimeSetListener() {    				
    			public void onTimeSet(TimePicker view, int hour, int min) {
    				defaultHour = hour;
    				defaultMinute = min;
    				
    				// Hour and minute are stored as strings, and refreshSummaries parses them back
    				// with Integer.parseInt.
    				prefs.edit().putString("hhDefault", String.valueOf(defaultHour)).apply();
    				prefs.edit().putString("mmDefault", String.valueOf(defaultMinute)).apply();
    				refreshSummaries();	
    			}
    	}, defaultHour, defaultMinute, DateFormat.is24HourFormat(getBaseContext()));	
    	
    	timePickerDialog.show();
    } 
    
    
    // Pick Ringtone
    public void pickRingtone() {
		
		// ringtoneValue comes from refreshSummaries, which defaults it to the system default
		// notification URI.
		ringtoneUri = Uri.parse(ringtoneValue);
		
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION); 
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.prefRingtone));  
		// Silent and default entries are hidden, and the current tone is passed so the picker
		// marks it.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);				 
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri != null ? ringtoneUri : null);
		// Request code 5 is the one onActivityResult handles.
		startActivityForResult(intent, 5);
	}
    
    
	// Seleziona Renew Notify
    public void showRenewNotifyDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.prefRenewNotify);
    	builder.setSingleChoiceItems(R.array.RenewLabels, this.renewNotifyIndex, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int item) {
    			renewNotifyIndex = item;    					    			
    			// The index is stored as a string under "renewNotify2" and read back with
    			// Integer.parseInt to index RenewLabels.
    			prefs.edit().putString("renewNotify2", String.valueOf(renewNotifyIndex)).apply();
    			refreshSummaries();   			
    			alertDialog.dismiss();	
    		}
    	});
    	alertDialog = builder.create();
    	alertDialog.show();
    }
    
    
	// Seleziona Customizza Categorie
    public void showCategoriesDialog() {
		
    	AlertDialog.Builder categoriesDialog = new AlertDialog.Builder(this);		
    	categoriesDialog.setTitle(R.string.dialogCustomCatTitle);
		
    	Category mCategory = new Category();			
		// The adapter's rows handle all interaction through their own checkbox and name listeners,
		// so the dialog's item click handler does nothing.
		ArrayList<Category> mCategories = mCategory.loadCategories(getBaseContext(),2);
		CategoryAdapter mAdapter = new CategoryAdapter(getBaseContext(), R.layout.rowcategory, mCategories, 0);
    	
    	
		categoriesDialog.setSingleChoiceItems(mAdapter, 0, new DialogInterface.OnClickListener() {
    	
		public void onClick(DialogInterface dialog, int id) {	  	
    	   	
		}
    	});
			
    	categoriesDialog.setNegativeButton(R.string.bClose, new DialogInterface.OnClickListener() {
    		  	
    	public void onClick(DialogInterface dialog, int id) {  	   
           dialog.cancel();
    	}
           
    	});
		
    	categoriesDialog.create();
        categoriesDialog.show();
    }
	
	
	/**
	 * Rebuilds every label from preferences and sets every switch from its field. setChecked fires
	 * a switch's listener only when its state changes, and that listener saves and calls this
	 * method again. The nested call finds the state already in line, so the chain stops there.
	 */
	public void refreshSummaries() {
		
		// Updates all summaries ******************************************************** 
		
		// refresh langLabel index	
		String langSelected = prefs.getString("langSelected", "en");
		
		// Codes other than the five listed leave languageIndex at its previous value, 0 on the
		// first call. Example: "fr" gives 2 and shows LanguagesLabel[2].
		if(langSelected.equals("en")) {
			languageIndex = 0;
		}	
		
		if(langSelected.equals("it")) { 
			languageIndex = 1;
		}		
		if(langSelected.equals("fr")) { 
			languageIndex = 2;
		}		
		if(langSelected.equals("es")) { 
			languageIndex = 3;
		} 
		if(langSelected.equals("sv")) { 
			languageIndex = 4; 
		}
		
		Resources res = getResources();
		String languagesLabel[] = res.getStringArray(R.array.LanguagesLabel);
		languageLabel.setText(languagesLabel[languageIndex]);			
	
	
		// refresh Ringtone label		
		ringtoneValue = prefs.getString("ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
		
		if ( ringtoneValue != null ) {
		 	
			String title = "unknown";
			
			// If the ringtone lookup fails in any way, including a null Ringtone, the label shows
			// "unknown".
			try {						
				title = RingtoneManager.getRingtone(this, Uri.parse(ringtoneValue)).getTitle(this);			
			} catch (Exception e) {
		}
					
			ringtoneLabel.setText(title);
		}		
		
	
		// refresh renewNotify summary
		renewNotifyIndex = Integer.parseInt(prefs.getString("renewNotify2", "1"));
		String renewLabels[] = res.getStringArray(R.array.RenewLabels);		
		renewLabel.setText(renewLabels[renewNotifyIndex]);
		
		
		// refresh default Time summary
		String tempHH = prefs.getString("hhDefault", "9");
		String tempMM = prefs.getString("mmDefault", "0");	
		defaultHour = Integer.parseInt(tempHH);	
		defaultMinute = Integer.parseInt(tempMM);		
		defaultTimeLabel.setText(MyApp.formatTime(defaultHour, defaultMinute, this));
		
		
		// refresh Switches
		alarmSwitch.setChecked(alarmEnabled);
		insistentSwitch.setChecked(insistentEnabled);		
		vibrationSwitch.setChecked(vibrationEnabled);			
		dividerSwitch.setChecked(dividerEnabled);		
		hideExpiredSwitch.setChecked(hideExpiredEnabled);			
		saveFilterSwitch.setChecked(saveFilterEnabled);
		displaySlidingSwitch.setChecked(displaySlidingEnabled);	
		landscapeSwitch.setChecked(screenLandscapeEnabled);	
		renewDialogSwitch.setChecked(renewDialogEnabled);
		colorBlindSwitch.setChecked(colorBlindEnabled);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Cancelled results change nothing.
		if (resultCode == Activity.RESULT_OK) {
			
			switch (requestCode) {
				case 5:										
					Uri ringtone = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					
					// A null picked URI falls back to the system default notification URI, so
					// "ringtone" always holds a URI string after a pick.
					if(ringtone != null ){		
						ringtoneValue = ringtone.toString();
						prefs.edit().putString("ringtone", ringtoneValue).apply();						
					}	else 
						{						
							ringtoneValue = Settings.System.DEFAULT_NOTIFICATION_URI.toString();							
							prefs.edit().putString("ringtone", ringtoneValue).apply();
						}	
					refreshSummaries();
					break;
					
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // Applies the saved language again on each configuration change, so the new configuration
	    // does not fall back to the system locale.
	    super.onConfigurationChanged(newConfig);
	    
	    // Get current languageCode
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    String langTemp = prefs.getString("langSelected", "en");
	    
	    // Build locale from the selected language
	    Locale locale = new Locale(langTemp);
	    Locale.setDefault(locale);
	    
	    // update config system
	    Configuration config = new Configuration(newConfig);
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	    
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_settings);
		 
		 // Toolbar management *******************************************************
		 Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		 setSupportActionBar(toolbar);
		 toolbar.setLogo(R.drawable.nsreminder_dm);
		 toolbar.setSubtitle(R.string.prefTitle);					    
		    	    			 
		 
		 
		 // prefs must be set before refreshSummaries and before any dialog or listener uses it.
		 prefs = PreferenceManager.getDefaultSharedPreferences(this);	    	 	     
	     
	     languageLabel = (TextView) findViewById(R.id.tLanguageValue);
	     ringtoneLabel = (TextView) findViewById(R.id.tRingtoneValue);
	     renewLabel = (TextView) findViewById(R.id.tRenewValue);
	     defaultTimeLabel = (TextView) findViewById(R.id.tDefaultTimeValue);	 
	     
	     
	     // Language section *******************************************************
	     RelativeLayout languageLayout = (RelativeLayout)findViewById(R.id.LanguageLayout);
	     // Each row gets a touch listener for the pressed look and the shared clickListener, which
	     // chooses the action by the row's tag string.
	     languageLayout.setOnClickListener(clickListener);
	     languageLayout.setOnTouchListener(touchListener);
	    
	     
	     // Ringtone section *******************************************************
	     RelativeLayout ringtoneLayout = (RelativeLayout)findViewById(R.id.RingtoneLayout);
	     ringtoneLayout.setOnClickListener(clickListener);
	     ringtoneLayout.setOnTouchListener(touchListener);
	
	     
	     // RenewNotify section ****************************************************
	     RelativeLayout renewNotifyLayout = (RelativeLayout)findViewById(R.id.RenewNotifyLayout);
	     renewNotifyLayout.setOnClickListener(clickListener);
	     renewNotifyLayout.setOnTouchListener(touchListener);
	
	     
	     // DefaultTime section  ********************************************************
	     RelativeLayout defaultTimeLayout = (RelativeLayout)findViewById(R.id.DefaultTimeLayout);
	     defaultTimeLayout.setOnClickListener(clickListener);
	     defaultTimeLayout.setOnTouchListener(touchListener);
	
	     
	     // Categories section *********************************************************
	     RelativeLayout categoriesLayout = (RelativeLayout)findViewById(R.id.CategoriesLayout);
	     categoriesLayout.setOnClickListener(clickListener);
	     categoriesLayout.setOnTouchListener(touchListener);
	
	 
	 	 // Switches Part ***********************************************************
	     alarmSwitch = (SwitchCompat) findViewById(R.id.swAlarm);
	     insistentSwitch = (SwitchCompat) findViewById(R.id.swInsistent);
	     vibrationSwitch = (SwitchCompat) findViewById(R.id.swVibration);
	     dividerSwitch = (SwitchCompat) findViewById(R.id.swDivider);
	     hideExpiredSwitch = (SwitchCompat) findViewById(R.id.swHideExpired);
	     saveFilterSwitch = (SwitchCompat) findViewById(R.id.swSaveFilter);
	     displaySlidingSwitch = (SwitchCompat) findViewById(R.id.swSliding);
	     landscapeSwitch = (SwitchCompat) findViewById(R.id.swLandScape);
	     renewDialogSwitch = (SwitchCompat) findViewById(R.id.swRenewDialog);
	     colorBlindSwitch = (SwitchCompat) findViewById(R.id.swColorBlind);
	     
	     
	     // recupero i dati delle Preferences
	 	 alarmEnabled = prefs.getBoolean("alarm", true);
		 insistentEnabled = prefs.getBoolean("insistent", false);
		 vibrationEnabled = prefs.getBoolean("vibration", true);		 
		 dividerEnabled = prefs.getBoolean("divider", true);		 
		 hideExpiredEnabled = prefs.getBoolean("hideExpired", false);		 	
		 saveFilterEnabled = prefs.getBoolean("SaveFilter", false);
		 displaySlidingEnabled = prefs.getBoolean("displaySliding", true);
		 screenLandscapeEnabled = prefs.getBoolean("screenLandscape", false);		 	 
		 renewDialogEnabled = prefs.getBoolean("renewDialog", false);		 	
		 colorBlindEnabled = prefs.getBoolean("prefColorBlind", false);
		 			     
	     // Force to update summaries
	     refreshSummaries();
	     
	     // Listeners For switches
	     alarmSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
	     
	    	@Override
	    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    		// Turning the alarm off also clears insistent mode. refreshSummaries then unchecks
	    		// insistentSwitch, whose listener saves insistent as false again.
	    		if (isChecked) {
	    			alarmEnabled = true;
	    		 }
	    		 else {
	 	 			alarmEnabled = false;
	 	 			insistentEnabled = false;	 			
	    		 }
	    		
	    		prefs.edit().putBoolean("alarm", alarmEnabled).apply();
	    		prefs.edit().putBoolean("insistent", insistentEnabled).apply();
	    		refreshSummaries();
	    	}
	     });
	     
	      insistentSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
	     
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    	  // Turning insistent mode on forces the alarm on. "alarm" is not written here:
	    	  // refreshSummaries checks alarmSwitch, and its listener saves both keys.
	    	  if (isChecked) {
	    		insistentEnabled = true;				
	 			alarmEnabled = true;
	    	  }
	    	  else {
	 	 			insistentEnabled = false;	 			
	    	  }
	    	
	    	  prefs.edit().putBoolean("insistent", insistentEnabled).apply();
	    	  refreshSummaries();
	       }
	     });
	      
	     vibrationSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
	    		    	     
	    	@Override
	    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    		if (isChecked) {
	    			vibrationEnabled = true;			
	    		 }
	    		 else {
	 	 			vibrationEnabled = false;	 			
	    		 }
	    		
	    		prefs.edit().putBoolean("vibration", vibrationEnabled).apply();
	    		refreshSummaries();
	    	}
	     });
	     
	     
	     dividerSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
	    	   	     
	    	@Override
	    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    		if (isChecked) {
	    			dividerEnabled = true;		
	    		 }
	    		 else {
	    			 dividerEnabled = false;	 			
	    		 }
	    		
	    		prefs.edit().putBoolean("divider", dividerEnabled).apply();
	    		refreshSummaries();
	    	}
	     });
	     
	     hideExpiredSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
	    	   	     
	    	@Override
	    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    		if (isChecked) {
	    			hideExpiredEnabled = true;		
	    		 }
	    		 else {
	    			 hideExpiredEnabled = false;	 			
	    		 }
	    		
	    		prefs.edit().putBoolean("hideExpired", hideExpiredEnabled).apply();
	    		refreshSummaries();
	    	}
	     });
	     
	     saveFilterSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
	    	   	     
	    	@Override
	    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	
	    		if (isChecked) {
	    			saveFilterEnabled = true;	 			
	    		 } else {
	    			 saveFilterEnabled = false;	 			
	    		 }
	    		
	    		prefs.edit().putBoolean("SaveFilter", saveFilterEnabled).apply();
	    		refreshSummaries();
	    		
	    	}
	     });
	
	     displaySlidingSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
	   	   	     
	    	@Override
	    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	
	    		if (isChecked) {
	    			displaySlidingEnabled = true; 			
	    		} else {
	    			 displaySlidingEnabled = false;	 			
	    		}
	    		
	    		prefs.edit().putBoolean("displaySliding", displaySlidingEnabled).apply();
	    		refreshSummaries();   		
	    	}
	     });
	
	     
	     landscapeSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
		   	     
	    	@Override
	    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	
	    		 if (isChecked) {
	    			 screenLandscapeEnabled = true; 			
	    		 } else {
	    			 screenLandscapeEnabled = false; 			
	    		 }
	    		
	    		 prefs.edit().putBoolean("screenLandscape", screenLandscapeEnabled).apply();
	    		 refreshSummaries();   		
	    	}
	     });
	     
	     
	     renewDialogSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
		   	     
	    	@Override
	    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	
	    		 if (isChecked) {
	    			 renewDialogEnabled = true; 			
	    		 } else {
	    			 renewDialogEnabled = false; 			
	    		 }
	    		
	    		 prefs.edit().putBoolean("renewDialog", renewDialogEnabled).apply();
	    		 refreshSummaries();   		
	    	}
	     });
	     
	     
	     colorBlindSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
		   	     
	    	@Override
	    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	
	    		 if (isChecked) {
	    			 colorBlindEnabled = true; 			
	    		 } else {
	    			 colorBlindEnabled = false; 			
	    		 }
	    		
	    		 prefs.edit().putBoolean("prefColorBlind", colorBlindEnabled).apply();
	    		 refreshSummaries();   		
	    	}
	     });
	
	}
	
	
	/**
	 * Gives a tagged row a pressed background on touch down and restores the divider drawable on
	 * up or cancel.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			
			if(event.getAction() == MotionEvent.ACTION_DOWN) {	
				view.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.CellSelectedBg));
			}				
			
			if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				
				// Padding is saved and reapplied because setting a background drawable can replace
				// the view's padding with the drawable's own.
				int left = view.getPaddingLeft();
				int top = view.getPaddingTop();
				int right = view.getPaddingRight();
				int bottom = view.getPaddingBottom();
				
				view.setBackgroundDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.divider));
				
				view.setPadding(left, top, right, bottom);
			}
			
			// Returning false leaves the event unconsumed, so the row's click listener still
			// fires.
			return false;
		}
	};
	  
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		  
		@Override
		public void onClick(View v) {
			
			// Dispatches on the row's tag, so every row with this listener needs a non-null tag
			// equal to one of these strings.
			if (v.getTag().equals("LanguageLayout")) {	    			
				showLanguageDialog();    			
			}
			if (v.getTag().equals("RingtoneLayout")) {    			
				pickRingtone();	    			    			
			}
			if (v.getTag().equals("RenewNotifyLayout")) {	    			
				showRenewNotifyDialog();	    			
			}
			if (v.getTag().equals("DefaultTimeLayout")) {	    			
				showDefaultTimeDialog();	    			
			}
			if (v.getTag().equals("CategoriesLayout")) {
				showCategoriesDialog();
			}
		}
	};
	  
	@Override
	protected void onStart() {	
		
		super.onStart();
	}
    

	@Override
	protected void onDestroy() {
		
	 	super.onDestroy();    
	}
}
