package com.telrodex.android.nsreminder.demo;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This class manages the preferences. It is a PreferenceActivity. While saving the application's properties,
 * we also have to take care of updating the AlarmManager if the renew period has changed.
 * 
 * Another role of this class is to implement the adapter for the categories (enable or disable a category, change the name...).
 * 
 * The dialog box for the categories is built by this class.
 */

public class MyPreferences extends PreferenceActivity {

	

	String renewNotify,savedRenewNotify;
	
	/**
	 * Method which looks into the reminder database to check if the category belonging to the parameter has at least one reminder which is associated to it. 
	 * @param id Identifier of the category to check
	 * @return boolean value which indicates if the category is in use or not
	 */
	public boolean isCategoryInUse(int id) {
		
		// Context
		Context context = getBaseContext();
		// Stays false when the cursor is empty, i.e. no reminder uses the category.
		boolean catTaken = false;
		try {
		SQLiteDatabase db = context.openOrCreateDatabase("dbReminder", SQLiteDatabase.OPEN_READWRITE, null);

		// The filter already restricts rows to this category, so the loop below only confirms a
		// match; any row at all means the category is in use.
		Cursor result = db.query(ReminderColumns.TABLE_NAME, ReminderColumns.PROJECTION, ReminderColumns.CATEGORY + " = " + String.valueOf(id), null, null, null, null);
		result.moveToFirst();
		catTaken = false;
		while (result.isAfterLast() == false) {
			Reminder reminder = new Reminder();
			reminder.category = result.getInt(result.getColumnIndex(ReminderColumns.CATEGORY));
			if (reminder.category.equals(id)) {
				catTaken = true;
			} else {
				catTaken = false;
			}
			result.moveToNext();
		}
		result.close();
		db.close();
		return catTaken;
		} catch (SQLiteException e) {
		}
		// Reached when opening or querying the database throws; the category is then reported as
		// not in use.
		return catTaken;
	}


	/**
	 * Applies the language selected in the preferences again when the configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			
		String langSelected = sPrefs.getString("langSelected", "en");
	
		// Applied again on every configuration change, because the system would otherwise restore
		// its own locale; "en" is used when no language has been stored.
		Locale locale = new Locale(langSelected);
		
		Locale.setDefault(locale);
		// A copy of newConfig is changed so that the other fields the system supplied stay as they
		// are.
		Configuration config_ = new Configuration(newConfig);
		config_.locale = locale;
		getBaseContext().getResources().updateConfiguration(config_,	getBaseContext().getResources().getDisplayMetrics());
	}

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
			
		// When isDemoVersion is false, the sliding display and custom category screens are greyed
		// out and their summaries get the fullDownloadTitle text prepended.
		if (MyApp.isDemoVersion == false ){
			
			String fullDownloadString = "(" + getResources().getString(R.string.fullDownloadTitle) + ")\n";
			
			Preference pref = (Preference) findPreference("displaySliding");
			pref.setEnabled(false);
			pref.setSummary(fullDownloadString + pref.getSummary().toString());
			
			fullDownloadString = "(" + getResources().getString(R.string.fullDownloadTitle) + ")";
			pref = (Preference) findPreference("customCategories");
			pref.setEnabled(false);
			pref.setSummary(fullDownloadString);
			
		}
		
		// The click listener is attached even when the preference is disabled; a disabled
		// preference does not deliver clicks.
		Preference customCat = (Preference) findPreference("customCategories");
		customCat.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
							
				AlertDialog.Builder builder = new AlertDialog.Builder(MyPreferences.this);
				builder.setTitle(R.string.dialogCustomCatTitle);
				
				Category catIns = new Category();
				// The list is rebuilt from loadCategories on every open, so renames and toggles
				// made earlier show up the next time the dialog opens.
				ArrayList<Category> aCategories = catIns.loadCategories(getBaseContext(), 2);
				CategoryAdapter arrayAdapter = new CategoryAdapter(getBaseContext(), R.layout.rowcategory, aCategories, 0);
				// Single-choice items are used only to host the custom rows; the checked index 0
				// has no effect.
				builder.setSingleChoiceItems(arrayAdapter, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The selection itself is not used.
					}
				});

				builder.setNegativeButton(R.string.bClose, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
			
				AlertDialog alert = builder.create();
			
				alert.show();
				
				return true;
			}
		});
	}

	/**
	 * This method is called when the user leaves the preference screen. It only updates the alarm manager if needed else it doesn't do anything.
	 */
	
	@Override
	protected void onDestroy() {

		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		renewNotify = sPrefs.getString("renewNotify", "5");
		
		// savedRenewNotify is read in the first onStart, so alarms are rebuilt only when the value
		// differs from the one in effect when the screen first became visible.
		if (false == renewNotify.equals(savedRenewNotify)) {
			// The 'renew period' notification has been changed. So the alarm manager should be updated.

			Context context = getBaseContext();
			SQLiteDatabase db = null;
			try {
				db = context.openOrCreateDatabase("dbReminder", SQLiteDatabase.OPEN_READWRITE, null);
			
				Cursor result = null;
				// Only the reminders with status 0 are rescheduled
				result = db.query(ReminderColumns.TABLE_NAME, ReminderColumns.PROJECTION, ReminderColumns.EXPIRED + " = 0", null, null, null, null);
				result.moveToFirst();
				while (result.isAfterLast() == false) {

					Reminder reminder = new Reminder();
			
					reminder.id = result.getLong(result.getColumnIndex(ReminderColumns.ID));
					reminder.message = result.getString(result.getColumnIndex(ReminderColumns.MESSAGE));
					reminder.date = result.getLong(result.getColumnIndex(ReminderColumns.DATE));
					reminder.expired = result.getInt(result.getColumnIndex(ReminderColumns.EXPIRED));
					reminder.type = result.getInt(result.getColumnIndex(ReminderColumns.TYPE));
			
					// Initialization of the alarm manager
					Intent myIntent = new Intent(context, AlarmReceiver.class);
					myIntent.putExtra("id", reminder.id);

					// The request code is the reminder id narrowed to int, so each reminder owns
					// one PendingIntent; FLAG_UPDATE_CURRENT replaces the existing alarm's extras
					// instead of adding a second alarm for the same reminder.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminder.id.intValue(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					long time = reminder.date; // In milliseconds
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
							
					// renewNotify holds minutes as text; e.g. "5" gives 5 * 60000 = 300000 ms
					// between repeats. A non-numeric value throws NumberFormatException here,
					// which the SQLiteException handler does not catch.
					Long millisecond = Long.parseLong(renewNotify.toString()) * 60000L;
							
					// The first trigger stays at the stored reminder time; only the repeat
					// interval changes with the new renew period.
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, millisecond, pendingIntent);
				
					result.moveToNext();
				}
				result.close();
				db.close();
			} catch (SQLiteException e) {
			
			}
		}

		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Snapshot of the renew period taken on the first start only, so a change survives leaving
		// and coming back; onDestroy compares the current value against it. Both reads default to
		// "5" so an unset key never looks like a change.
		if (savedRenewNotify == null)
			savedRenewNotify = sPrefs.getString("renewNotify", "5");
	}
	
	
	/**
	 * This class is an adapter to build the custom dialog box, which displays the categories and let the possibility to the user
	 * to modify some fields
	 */
	public class CategoryAdapter extends ArrayAdapter<Category>
	{
	   Context context=null;
	   int layoutResource;
	   ArrayList<Category> categories = null;
	   	    
	    public CategoryAdapter(Context context, int layoutResource, ArrayList<Category> categories, int position) {
		super(context, layoutResource, categories);
		this.layoutResource = layoutResource;
		this.context = context;
		this.categories = categories;
	 }
	    
	 @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	        return getView(position, convertView, parent);
	    }
	 
	    
	 @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        ViewHolder holder = null;
	        if (convertView == null) {
	            LayoutInflater inflater = LayoutInflater.from(context);
	            convertView = inflater.inflate(layoutResource, parent, false);
	            
	            holder = new ViewHolder();
	            holder.icon = (ImageView)convertView.findViewById(R.id.tIcon);
	            holder.category = (TextView)convertView.findViewById(R.id.tCategory);
	            holder.enabled = (CheckBox)convertView.findViewById(R.id.tEnable);
	            
	            convertView.setTag(holder);
	        
	            
	        }else {
	            // Recycled rows reuse their holder, so every field and listener below must be
	            // reset for the current position.
	            holder = (ViewHolder)convertView.getTag();
	        }
	        
	        final CheckBox enabledBox = holder.enabled;
	        final TextView categoryView = holder.category;
	        final Category category = categories.get(position);
	        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        
	        holder.category.setText(category.name);
	        int id; 
	        // Category 0 uses the generic icon; other ids map to drawables named "cat<id>_3".
	        // getIdentifier returns 0 when no such drawable exists.
	        if (category.id == 0){
	        	id= context.getResources().getIdentifier("i_category"+ "_3" , "drawable", context.getPackageName());
	        }else{
	        	id= context.getResources().getIdentifier("cat"+String.valueOf(category.id)+"_3" , "drawable", context.getPackageName());
	        }
	        holder.icon.setImageResource(id);;
	        	        
	        //fill in other fields       
	        String catEnabled;
	        
	        // The enabled state is stored per category as the strings "true"/"false", defaulting
	        // to enabled when nothing has been saved.
	        catEnabled = prefs.getString("catEnabled"+String.valueOf(category.id),"true");

	        if (catEnabled.equalsIgnoreCase("true")){
	        	holder.enabled.setChecked(true);
	        }else {
	        	holder.enabled.setChecked(false);
	        }
	        
	        // This runs a database query for every row that is bound, including recycled rows.
	        boolean catInuse = false;
	        catInuse = isCategoryInUse(category.id);
	        
	        // A category that still has reminders cannot be toggled, so reminders never end up in
	        // a disabled category.
	        if (catInuse){
	        	holder.enabled.setEnabled(false);
	        }else {
	        	holder.enabled.setEnabled(true);
	        }
	        
	        // Ids above 100 are user-renamable categories and get the edit icon; the same
	        // threshold gates the rename dialog below.
	        if (category.id < 101){
	        	holder.category.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
	        }else {
	        	holder.category.setCompoundDrawablesWithIntrinsicBounds(R.drawable.i_edit_1, 0, 0,0);	        }
	        
	        
	        holder.enabled.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		// The box has already toggled when onClick fires, so isChecked is the new
	        		// state to persist.
	        		if (enabledBox.isChecked()){
			        	prefs.edit()
			        	.putString("catEnabled"+String.valueOf(category.id),"true")
			        	.apply();	
			        	Toast.makeText(MyPreferences.this, R.string.msgCategoryEnabled, Toast.LENGTH_SHORT).show();
	        		}else {
	        			prefs.edit()
			        	.putString("catEnabled"+String.valueOf(category.id),"false")
			        	.apply();
	        			
	        			Toast.makeText(MyPreferences.this, R.string.msgCategoryDisabled, Toast.LENGTH_SHORT).show();
	        		}
	        	}
	        });
	        
	        holder.category.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Replace the name of the category by a custom category.
					if (category.id > 100){
					AlertDialog.Builder alert = new AlertDialog.Builder(MyPreferences.this);

					alert.setTitle(MyPreferences.this.getResources().getText(R.string.dialogModifyCatTitle));
					alert.setIcon(android.R.drawable.ic_dialog_alert);

					//Set an EditText view to get user input 
					final EditText input = new EditText(MyPreferences.this);
					input.setSingleLine(true);
					input.setInputType(InputType.TYPE_CLASS_TEXT);
					input.setPadding(15, 10, 15, 15);
					input.setTextSize(30);
					alert.setView(input);
					input.setText(category.name);
					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						Editable value = input.getText();
					  		String text;
					  		// An empty entry is ignored, leaving the stored and displayed name
					  		// unchanged.
					  		if (false == value.toString().equals("")){
					  			text = value.toString();
					  			
								// Stored under "customcat<id>"; the in-memory name and the row
								// text are updated too so the list shows the change without being
								// rebuilt.
								prefs.edit()
									.putString("customcat"+category.id,text)
									.apply();
								categoryView.setText(text);
								category.name = text;
						        Toast.makeText(MyPreferences.this, R.string.msgCategoryUpdated, Toast.LENGTH_SHORT).show();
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

	        return convertView;
	    }
	
	    class ViewHolder {
	        ImageView icon;
	        TextView category;
	        CheckBox enabled;
	    }
	}
}
