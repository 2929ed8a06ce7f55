/*
 * A form for creating or editing one reminder. Type 1 reminders fire at a chosen date and time;
 * type 2 reminders fire after a countdown starting from now. The form is filled from a Reminder
 * passed in the launching intent's extras, or from defaults in shared preferences. The fields are
 * the single state that the pickers, toggles and contact dialogs write into, and updateViews
 * re-renders the read-only texts and button states from them after each change. Save returns the
 * edited Reminder to the caller as an activity result. Delete removes the stored row and cancels
 * its scheduled broadcast and notification itself.
 */
package com.telrodex.android.nsreminder.demo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Expects the extras "addType" (1 or 2) and an optional parcelable "values"; on save it returns
 * RESULT_OK with a Bundle under "values" holding the Reminder under "reminder".
 */
public class EditAlarmActivity extends Activity {
	
	//An static instance of the actual activity, for future reference from other activities
	public static Activity activity;
	
	/**
	 * Date and time parts for type 1 reminders; month is zero-based, as Calendar.MONTH returns it.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minutes;
	/**
	 * Countdown offset for type 2 reminders, added to the current time when Save is pressed.
	 */
	private int hoursCountDown;
	private int minutesCountDown;
	/**
	 * Position in the repeat spinner, not an id; the spinner's items depend on addType and
	 * MyApp.isDemoVersion.
	 */
	private int repeat;
	/**
	 * Always reset to 0 in onCreate, so a saved reminder is stored as not expired.
	 */
	private int expired;
	/**
	 * 1 for a fixed date and time, 2 for a countdown; chooses the repeat list, the visible views
	 * and how the saved date is computed.
	 */
	private int addType;
	/**
	 * onCreate fills this with a category id, while onSaveInstanceState overwrites it with the
	 * spinner position, which onRestoreInstanceState passes straight to setSelection.
	 */
	private int category;
	/**
	 * Toggle states kept as 0 or 1 so they can be copied into the Reminder and the saved state as
	 * ints.
	 */
	private int alarm;
	private int preAlarm;
	private int vibration;
	private int insistent;
	/**
	 * Copied from the incoming reminder and written back unchanged; nothing in this activity edits
	 * them.
	 */
	private int intFlag;
	private String strFlag;
	/**
	 * Contact anchor: both empty means no contact; lookupKey "digit_number" means contactId holds
	 * a phone number rather than a contacts row id.
	 */
	private String lookupKey = "";
	private String contactId = "";
	/**
	 * Filled by updateViews from the contacts provider; it is saved and restored but not copied
	 * into the Reminder.
	 */
	private String contactName = "";
	
	
	/**
	 * The reminder being edited; id is null until it has been stored, which updateViews and
	 * confirmDelete use to enable deletion.
	 */
	public Reminder reminder;
	/**
	 * Holds the most recent contact-type or delete-confirmation dialog.
	 */
	AlertDialog dialog;
	/**
	 * Opened when the call log list is shown and closed after the user picks a row from it.
	 */
	Cursor callLogCursor;
	SimpleCursorAdapter callLogAdapter;
	
	
	
	/**
	 * Runs after onCreate, so these values replace the ones onCreate loaded from the intent or
	 * preferences.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		year = savedInstanceState.getInt("cYear");
		month = savedInstanceState.getInt("cMonth");
		day = savedInstanceState.getInt("cDay");
		hour = savedInstanceState.getInt("cHour");
		minutes = savedInstanceState.getInt("cMinutes");
		hoursCountDown = savedInstanceState.getInt("cHoursCountDown");
		minutesCountDown = savedInstanceState.getInt("cMinutesCountDown");
		repeat = savedInstanceState.getInt("cRepeat");
		((Spinner) findViewById(R.id.bRepeat)).setSelection(repeat);
		expired = savedInstanceState.getInt("cExpired");
		addType = savedInstanceState.getInt("type");
		category = savedInstanceState.getInt("cCategory");
		((Spinner) findViewById(R.id.bCategory)).setSelection(category);
		lookupKey = savedInstanceState.getString("cLookupKey");
		contactId = savedInstanceState.getString("cID");
		contactName = savedInstanceState.getString("cContactName");
		((EditText) findViewById(R.id.etMessage)).setText(savedInstanceState.getString("cMessage"));
		alarm = savedInstanceState.getInt("cAlarm");
		preAlarm = savedInstanceState.getInt("cPreAlarm");
		vibration = savedInstanceState.getInt("cVibration");
		insistent = savedInstanceState.getInt("cInsistent");
		intFlag = savedInstanceState.getInt("cIntFlag");
		strFlag = savedInstanceState.getString("cStrFlag");
		
		ToggleButton tbAlarm = (ToggleButton) findViewById(R.id.tbAlarm);
		ToggleButton tbiNSISTENT = (ToggleButton) findViewById(R.id.tbInsistent);
		ToggleButton tbVibration = (ToggleButton) findViewById(R.id.tbVibration);
		// setChecked fires the toggle listeners attached in onCreate, which set the same flags
		// again; the explicit fields above already match.
		if(alarm == 1) {
			tbAlarm.setChecked(true);
		} else {
			tbAlarm.setChecked(false);
		}
		if(insistent == 1) {
			tbiNSISTENT.setChecked(true);
		} else {
			tbiNSISTENT.setChecked(false);
		}
		if(vibration == 1) {
			tbVibration.setChecked(true);
		} else {
			tbVibration.setChecked(false);
		}
		
		// Redraws date, time, countdown and contact buttons from the restored fields, and may
		// re-query the contact name.
		updateViews();
	}

	//Saves current activity's state
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("cYear", year);
		outState.putInt("cMonth", month);
		outState.putInt("cDay", day);
		outState.putInt("cHour", hour);
		outState.putInt("cMinutes", minutes);
		outState.putInt("cHoursCountDown", hoursCountDown);
		outState.putInt("cMinutesCountDown", minutesCountDown);
		// Neither spinner updates a field when its selection changes, so the current positions are
		// read here before saving.
		repeat = ((Spinner) findViewById(R.id.bRepeat)).getSelectedItemPosition();
		outState.putInt("cRepeat", repeat);
		outState.putInt("cExpired", expired);
		outState.putInt("type", addType);
		category = ((Spinner) findViewById(R.id.bCategory)).getSelectedItemPosition();
		outState.putInt("cCategory", category);
		outState.putString("cLookupKey", lookupKey);
		outState.putString("cID", contactId);
		outState.putString("cContactName", contactName);
		outState.putString("cMessage", ((EditText) findViewById(R.id.etMessage)).getText().toString());
		outState.putInt("cPreAlarm", preAlarm);
		outState.putInt("cIntFlag", intFlag);
		outState.putString("cStrFlag", strFlag);
		
		ToggleButton tbAlarm = (ToggleButton) findViewById(R.id.tbAlarm);
		ToggleButton tbiNSISTENT = (ToggleButton) findViewById(R.id.tbInsistent);
		ToggleButton tbVibration = (ToggleButton) findViewById(R.id.tbVibration);
		// The toggles are read directly so the saved flags match what is visible.
		if(tbAlarm.isChecked()) {
			alarm = 1;
		} else {
			alarm = 0;
		}
		if(tbiNSISTENT.isChecked()) {
			insistent = 1;
		} else {
			insistent = 0;
		}
		if(tbVibration.isChecked()) {
			vibration = 1;
		} else {
			vibration = 0;
		}
		outState.putInt("cAlarm", alarm);
		outState.putInt("cVibration", vibration);
		outState.putInt("cInsistent", insistent);
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The locale is applied before setContentView so the inflated layout and formatted strings
		// use it.
		MyApp.applyLocale(this.getBaseContext().getResources().getConfiguration(), this.getBaseContext());
		setContentView(R.layout.editalarm);
		
		//Keep a static reference to this activity
		activity = this;
		TextView tCalendar = (TextView) findViewById(R.id.tCalendar);
		// Shows today's date, formatted with format code 1 as the date text fields are.
		tCalendar.setText(SmemoryActivity.formatDate(System.currentTimeMillis(), 1, getBaseContext()));
		
		//We obtain the references to interface objects...
		final TextView tDate = (TextView) findViewById(R.id.txtDate);
		final TextView tTime = (TextView) findViewById(R.id.txtTime);
		final TextView tCountDown = (TextView) findViewById(R.id.txtCountDown);
		final ImageButton bDatePicker = (ImageButton) findViewById(R.id.bDate);
		final ImageButton bTimePicker = (ImageButton) findViewById(R.id.bTime);
		final ImageButton bCountDown = (ImageButton) findViewById(R.id.bCountdown);
		final ImageButton bSelectContact = (ImageButton) findViewById(R.id.bSelectContact);
		final ImageButton bRemoveContact = (ImageButton) findViewById(R.id.bRemoveContact);
		final ImageButton bCallContact = (ImageButton) findViewById(R.id.bCallContact);
		final ImageButton bSave = (ImageButton) findViewById(R.id.bSave);
		ImageButton bCancel = (ImageButton) findViewById(R.id.bCancel);
		final ImageButton bDelete = (ImageButton) findViewById(R.id.bDelete);
		final Spinner sRepeat = (Spinner) findViewById(R.id.bRepeat);
		final Spinner sCategory = (Spinner) findViewById(R.id.bCategory);
				
		final ToggleButton tbAlarm = (ToggleButton) findViewById(R.id.tbAlarm);
		final ToggleButton tbiNSISTENT = (ToggleButton) findViewById(R.id.tbInsistent);
		final ToggleButton tbVibration = (ToggleButton) findViewById(R.id.tbVibration);	
		
		// Keeps the soft keyboard hidden until the user taps the message field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//We obtain the data bundle and type of reminder
		Bundle data = getIntent().getExtras();
		// getExtras must not be null here; the caller has to supply addType.
		addType = data.getInt("addType");
		// A missing "values" parcelable means a new reminder is being created.
		reminder = (Reminder) data.getParcelable("values");
		
		//We need to load the correct type of repeat items
		loadRepeatTypes(addType);
		
		
		//Category Handler
		final Category oCategory = new Category();
		//We extract the categories
		final ArrayList<Category> arrayCategories = oCategory.loadCategories(this, 0);
		sCategory.setAdapter(new CategoryAdapter(getBaseContext(), R.layout.rowspinner, arrayCategories));
		// Only records the chosen position in the adapter so its rows can be highlighted; the
		// category field is read on save.
		sCategory.setOnItemSelectedListener(new OnItemSelectedListener() {
		 
			@Override
			public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
				CategoryAdapter adapterCategory = (CategoryAdapter) sCategory.getAdapter();
				adapterCategory.setSelectedPosition(position);
				 
			}
		 
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		    
		});
		
		//If we are editing an alarm, we must update the values and repeat dropdown
		if (reminder != null) 
		{
			Date dt = new Date(reminder.date);
			// For a countdown, the remaining time from now is turned back into hours and minutes;
			// the date fields keep their default zeros, as their views are hidden for type 2.
			if (addType==2) {
				// Get our calendar object
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				// A reminder whose date has already passed shows a zero countdown.
				if(calendar.getTimeInMillis() > reminder.date) {
					hoursCountDown = 0; minutesCountDown = 0;
				} else {
					// Example: 5,400,000 ms left gives hours = 1, leaving 1,800,000 ms, so minutes
					// = 30; leftover seconds are dropped by integer division.
					Long diff =  (reminder.date - calendar.getTimeInMillis());
					Long minutes = 0L;
					Long hours =  diff / (60 * 60 * 1000); 
					diff = diff - (hours * 60 * 60 * 1000);
					minutes = diff / (60 * 1000);
					
					//Initialize countdown variables
					hoursCountDown = 0 + hours.intValue(); minutesCountDown = 0 + minutes.intValue();
				}
			} else {
				//Get an instance of calendar and set its time (using reminder's timestamp)
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dt);
				
				//Save day, month, year
				day = calendar.get(Calendar.DAY_OF_MONTH);
				month = calendar.get(Calendar.MONTH);
				year = calendar.get(Calendar.YEAR);
				//Save time in hours and minutes
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minutes = calendar.get(Calendar.MINUTE);
			}	
			EditText eMessage = (EditText) findViewById(R.id.etMessage);
			eMessage.setText(reminder.message);
			
			//Update category
			category = reminder.category;
			 // Converts the stored category id into its list index for the spinner.
			 sCategory.setSelection(oCategory.indexOfId(arrayCategories, category));
			
			//Update contact
			lookupKey = reminder.lookupKey; 
			contactId = reminder.contactId; 
			
			//Update repeat selection
			repeat = reminder.repeat; sRepeat.setSelection(reminder.repeat);
			//Alarm expired
			expired = 0;
			//We copy other data
			preAlarm = reminder.preAlarm;
			intFlag = reminder.intFlag;
			strFlag = reminder.strFlag;
			
			// The toggle listeners are attached near the end of onCreate, so setChecked here fires
			// none of them and each flag is set explicitly.
			if(reminder.alarm == 1) {
				tbAlarm.setChecked(true);
				alarm = 1;
			} else {
				tbAlarm.setChecked(false);
				alarm = 0;
			}
			if(reminder.insistent == 1) {
				tbiNSISTENT.setChecked(true);
				insistent = 1;
			} else {
				tbiNSISTENT.setChecked(false);
				insistent = 0;
			}
			if(reminder.vibration == 1) {
				tbVibration.setChecked(true);
				vibration = 1;
			} else {
				tbVibration.setChecked(false);
				vibration = 0;
			}
		}
		else
		{
			//Initialize new reminder object
			reminder = new Reminder();
			
			//Get an instance of calendar and set its time
			Calendar calendar = Calendar.getInstance();
			//Save day, month, year
			day = calendar.get(Calendar.DAY_OF_MONTH);
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
			
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Default hour and minute are stored as strings; Integer.parseInt throws
			// NumberFormatException if either is not a whole number.
			String phDefault = sharedPrefs.getString("hhDefault", "9");
			String pmDefault = sharedPrefs.getString("mmDefault", "0");
			
			//Save time in hours and minutes
			hour = Integer.parseInt(phDefault);
			minutes = Integer.parseInt(pmDefault);

			
			//Initialize countdown variables
			hoursCountDown = 0; minutesCountDown = 0;
			// New reminders start in category id 1, mapped to its list index for the spinner.
			category = 1;
			sCategory.setSelection(oCategory.indexOfId(arrayCategories, category));
			
			//Initialize repeat
			repeat = 0;
			//Alarm expired
			expired = 0;
			//We copy other data
			preAlarm = 0;
			intFlag = 0;
			strFlag = "";
			
			//Initialize other data from the preferences
			boolean specDefaultAlarm = sharedPrefs.getBoolean("alarm", true);
			boolean specDefaultInsistent = sharedPrefs.getBoolean("insistent", false);
			boolean specDefaultVibration = sharedPrefs.getBoolean("vibration", true);
			
			if(specDefaultAlarm) {
				tbAlarm.setChecked(true); 
				alarm = 1;
			} else {
				tbAlarm.setChecked(false);
				alarm = 0;
			}
			
			if(specDefaultInsistent) {
				tbiNSISTENT.setChecked(true);
				insistent = 1;
			} else {
				tbiNSISTENT.setChecked(false);
				insistent = 0;
			}
			
			if(specDefaultVibration) {
				tbVibration.setChecked(true);
				vibration = 1;
			} else {
				tbVibration.setChecked(false);
				vibration = 0;
			}

		}
			
		//We update the dummy text views (used to show date, time and countdown selection)
		updateViews();
		
		//We enable or disable some components depending on type of reminder
		switch (addType) 
		{	
			case 1:
				setButtonEnabled(bDatePicker, true);
				setButtonEnabled(bTimePicker, true);
				setButtonEnabled(bCountDown, false);
				tDate.setVisibility(View.VISIBLE);
				tTime.setVisibility(View.VISIBLE);
				tCountDown.setVisibility(View.GONE);
				setButtonEnabled(bSelectContact, true);
				// The call and remove buttons need a contact; selecting one is always possible.
				if(!contactId.equals("")) {
					setButtonEnabled(bCallContact, true);
					setButtonEnabled(bRemoveContact, true);
				} else {
					setButtonEnabled(bCallContact, false);
					setButtonEnabled(bRemoveContact, false);
				}
				break;
			case 2:
				setButtonEnabled(bDatePicker, false);
				setButtonEnabled(bTimePicker, false);
				setButtonEnabled(bCountDown, true);
				tDate.setVisibility(View.GONE);
				tTime.setVisibility(View.GONE);
				tCountDown.setVisibility(View.VISIBLE);
				setButtonEnabled(bSelectContact, true);
				if(!contactId.equals("")) {
					setButtonEnabled(bCallContact, true);
					setButtonEnabled(bRemoveContact, true);
				} else {
					setButtonEnabled(bCallContact, false);
					setButtonEnabled(bRemoveContact, false);
				}
				break;
		}	
		//OnClick listener for Ok button (alarm save)
		bSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Bundle data = new Bundle();
				Intent mIntent = new Intent();
				
				Boolean optionFull = false;
				
				//We set the calendar with alarm's date
				Calendar myCalendar = Calendar.getInstance();
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, month);
				myCalendar.set(Calendar.DAY_OF_MONTH, day);
				myCalendar.set(Calendar.HOUR_OF_DAY, hour);
				myCalendar.set(Calendar.MINUTE, minutes);
				myCalendar.set(Calendar.SECOND, 0);
				myCalendar.set(Calendar.MILLISECOND, 0);
				//We put alarm's calendar date in long variable for future use
				Long mCalendar = myCalendar.getTimeInMillis();
				
				// The countdown runs from the moment Save is pressed: 1 h 30 m set at 10:00 gives
				// 11:30.
				myCalendar = Calendar.getInstance();
				myCalendar.setTimeInMillis(System.currentTimeMillis());
				myCalendar.add(Calendar.HOUR, hoursCountDown);
				myCalendar.add(Calendar.MINUTE, minutesCountDown);
				//We put alarm's 'countdown' date in long variable for future use
				Long mCountDown = myCalendar.getTimeInMillis();
				
				//If this is a new alarm...
				if (reminder.id == null) reminder.id = 0L;
				
				//We store the data that we have collected from activity's controls...
				EditText eMessage = (EditText) findViewById(R.id.etMessage);
				// An empty message is replaced by a localized placeholder text.
				if(eMessage.getText().toString().equals("")) {
					reminder.message = getResources().getString(R.string.lbEmptyMsg);
				} else {
					reminder.message = eMessage.getText().toString();
				}
				
				// Only one of the two computed times is stored; the countdown fields are zeroed
				// for type 1 so they carry nothing stale.
				if (addType == 2) {
					reminder.date = mCountDown;
					//We store the 'countdown' data...
					reminder.hoursCountDown = hoursCountDown;
					reminder.minutesCountDown = minutesCountDown;
				} else {
					reminder.date = mCalendar;
					reminder.hoursCountDown = 0;
					reminder.minutesCountDown = 0;
				}
				 
				reminder.expired = expired;
				//We get selected item for repeat selection spinner...
				final Spinner sRepeat = (Spinner) findViewById(R.id.bRepeat);
				reminder.repeat = sRepeat.getSelectedItemPosition();
				reminder.type = addType;
				
				//We get selected item for category selection spinner...
				final Spinner sCategory = (Spinner) findViewById(R.id.bCategory);
				// The category id is looked up by the selected item's display text, so two
				// categories with the same name would resolve to whichever findIdByName finds.
				String catName = sCategory.getSelectedItem().toString();
				reminder.category = oCategory.findIdByName(arrayCategories, catName);
				
				reminder.contactId = contactId;
				reminder.lookupKey = lookupKey;
				reminder.alarm = alarm;
				reminder.preAlarm = preAlarm;
				reminder.vibration = vibration;
				reminder.insistent = insistent;
				reminder.intFlag = intFlag;
				reminder.strFlag = strFlag;
				
				
				//Every repeat option is allowed when the flag is set...
				if(MyApp.isDemoVersion) {
					//We allow the insertion of this kind of reminders...
				} else {
					//Otherwise only some repeat options are allowed
					if(addType == 2) {
						//Only the first repeat option allowed
						if(sRepeat.getSelectedItemPosition() != 0) optionFull = true;
					} else {
						if((sRepeat.getSelectedItemPosition() != 0) && (sRepeat.getSelectedItemPosition() != 1) &&
						(sRepeat.getSelectedItemPosition() != 4) && (sRepeat.getSelectedItemPosition() != 9) &&
						(sRepeat.getSelectedItemPosition() != 11)) optionFull = true;
					}
				}
				
				//If everything is ok, we can proceed with data...
				if(optionFull == false) {
					// The reminder is wrapped in its own Bundle under "reminder", which goes into
					// the result intent under "values".
					data.putParcelable("reminder", reminder);
					mIntent.putExtra("values", data);
					setResult(RESULT_OK, mIntent);
					//Close alarm creation screen
					finish();
				} else {
					//We display the full version activity
					Intent intent = new Intent(getBaseContext(), FullVersionActivity.class);
					//We signal that this is a 'upgrade' option
					intent.putExtra("OptionFull", true);
					startActivity(intent);
				}
			}
		});
		
		//OnClick listener for Cancel button (close alarm edition)
		bCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		//OnclicckListener for Remove button 
		bRemoveContact.setOnClickListener(new OnClickListener() {
			// Clears the whole contact anchor; selecting a new contact stays possible.
			public void onClick(View v) {
				lookupKey = ""; 
				contactId = "";
				contactName = "";
				ImageButton bSelectContact = (ImageButton) findViewById(R.id.bSelectContact);
				ImageButton bRemoveContact = (ImageButton) findViewById(R.id.bRemoveContact);
				ImageButton bCallContact = (ImageButton) findViewById(R.id.bCallContact);
				setButtonEnabled(bSelectContact, true);
				setButtonEnabled(bRemoveContact, false);
				setButtonEnabled(bCallContact, false);
				Toast.makeText(EditAlarmActivity.this, R.string.msgContactRemoved, Toast.LENGTH_SHORT).show();
			}
		});
		
		//OnClick listener for Delete button (delete actual alarm)
		bDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				confirmDelete();
			}
		});
		
		
		//OnClick listener for SelectContact button (for opening contacts list)
		bSelectContact.setOnClickListener(new OnClickListener() {
			// Offers three ways to attach a contact: pick a contact, pick from the call log, or
			// type a number.
			public void onClick(View v ) {
				
				AlertDialog.Builder b = new AlertDialog.Builder(EditAlarmActivity.this);
				b.setTitle(R.string.dialogContactsTypesTitle);
				b.setItems(R.array.dialogContactsTypes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The list index is shifted by one so the cases read 1 to 3 in the order
						// of the dialogContactsTypes items.
						int mWhich = which + 1;
						Log.i("EditAlarmActivity", "WHICH: " + mWhich);
						switch(mWhich) {
							case 1: {
								//We display regular contacts list
								Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
								// Request code 1 is the one onActivityResult handles.
								startActivityForResult(intent, 1);					
								break;
							}
							case 2:
								//We display call logs list
								if(MyApp.isDemoVersion) {
									Intent callIntent = new Intent();
									callIntent.setData(CallLog.Calls.CONTENT_URI);
									// Takes call log rows whose number is longer than two
									// characters, newest first.
									callLogCursor = getContentResolver().query(callIntent.getData(), new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME}, "length(" + CallLog.Calls.NUMBER + ") > 2", null, CallLog.Calls.DATE + " DESC");
									// The constructor with a flags argument exists only from API
									// 11, so older systems use the older one.
									if(MyApp.sdkVersion >= 11) {
										callLogAdapter = new SimpleCursorAdapter(EditAlarmActivity.this, R.layout.calllogs, callLogCursor, new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER}, new int[]{android.R.id.text1, android.R.id.text2}, Adapter.NO_SELECTION);
									} else {
										callLogAdapter = new SimpleCursorAdapter(EditAlarmActivity.this, R.layout.calllogs, callLogCursor, new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER}, new int[]{android.R.id.text1, android.R.id.text2});
									}
									AlertDialog.Builder b = new AlertDialog.Builder(EditAlarmActivity.this);
									b.setTitle(R.string.dialogCallLogsTitle);
									b.setAdapter(callLogAdapter, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// The dialog's row index equals the cursor position,
											// so the picked row's number is read from there and
											// stored with the "digit_number" marker.
											callLogCursor.moveToPosition(which);
											contactId = callLogCursor.getString(callLogCursor.getColumnIndex(CallLog.Calls.NUMBER));
											lookupKey = "digit_number";
											callLogCursor.close();
											
											Toast.makeText(EditAlarmActivity.this, R.string.msgContactAdded, Toast.LENGTH_SHORT).show();
											updateViews();
										}
									});
									b.create().show();
								} else {
									//We display Full version message
									Intent intent = new Intent(getBaseContext(), FullVersionActivity.class);
									intent.putExtra("OptionFull", true);
									startActivity(intent);
								}
								break;
							case 3:
								//We display number input contact dialog
								if(MyApp.isDemoVersion) {
									showNumberInputDialog();
								} else {
									//We display Full version message
									Intent intent = new Intent(getBaseContext(), FullVersionActivity.class);
									intent.putExtra("OptionFull", true);
									startActivity(intent);
								}
								break;
						}
					}
				});
				// Kept in the dialog field, which also holds the delete confirmation once it has
				// been shown.
				dialog = b.create();
				dialog.show();
			}
		});
		
		
		//OnClick listener for launching a call to contact's number
		bCallContact.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//We decide the way to go depending on anchoring system
				if(lookupKey.equals("digit_number")) {
					Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + contactId));
					startActivity(callIntent);
				} else {
					Uri lookupUri = Contacts.CONTENT_LOOKUP_URI;
					lookupUri = Uri.withAppendedPath(lookupUri, lookupKey + "/" + contactId);
					Intent contactview = new Intent(Intent.ACTION_VIEW, Contacts.CONTENT_URI);
					contactview.setData(lookupUri);
					startActivity(contactview);
				}
			}
		});
		
		//OnClick listener for DatePicker button (shows DatePickerDialog)
		bDatePicker.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDatePicker();
			}
		});
		
		//OnClick listener for TimePicker button (shows TimePickerDialog)
		bTimePicker.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showTimePicker();
			}
		});
		
		//OnClick listener for CountDown button (shows CountDownDialog)
		bCountDown.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showCountdownDialog();
			}
		});
		
		// Keeps the int flags in step with the toggles as the user changes them.
		tbAlarm.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked) {
					alarm = 1;
				} else {
					alarm = 0;
				}
			}
		});
		
		tbiNSISTENT.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked) {
					insistent = 1;
				} else {
					insistent = 0;
				}
			}
		});
		
		tbVibration.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked) {
					vibration = 1;
				} else {
					vibration = 0;
				}
			}
		});

		
	}
	//Shows a dialog to type a phone number
	public void showNumberInputDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(getResources().getText(R.string.dialogDigitTitle));
		b.setIcon(android.R.drawable.ic_dialog_dialer);
		final EditText input = new EditText(this);
		input.setSingleLine(true);
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		input.setPadding( 15, 10, 15, 15);
		input.setTextSize(30);
		b.setView(input);
		// When the current contact is already a typed number, the field starts with it so it can
		// be edited.
		if(lookupKey.equals("digit_number")) input.setText(contactId);
		b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Editable value = input.getText();
				// An empty entry leaves the current contact unchanged.
				if(!value.toString().equals("")) {
					String digitNumber = value.toString();
					contactId = digitNumber;
					lookupKey = "digit_number";
					Toast.makeText(EditAlarmActivity.this, R.string.msgContactAdded, Toast.LENGTH_SHORT).show();
					updateViews();
				}
			}
		});
		b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		b.show();
	}


	//Loads REPEAT SPINNER values depending on reminder type
	private void loadRepeatTypes(int type) {
		
		final Spinner sRepeat = (Spinner) findViewById(R.id.bRepeat); 
		ArrayAdapter<String> adapter;
		switch (type) 
		{	
			case 1:
				if(MyApp.isDemoVersion) {
					adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.RepeatTypes));
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sRepeat.setAdapter(adapter);
				} else {
					adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.RepeatTypes_lt));
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sRepeat.setAdapter(adapter);
				}
				break;
			case 2:
				if(MyApp.isDemoVersion) {
					adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.RepeatTypes2));
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sRepeat.setAdapter(adapter);
				} else {
					adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.RepeatTypes2_lt));
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sRepeat.setAdapter(adapter);
				}
				break;
		}			
	}
	
	//Enables or disables buttons (if option is blocked, image will be semi-transparent)
	private void setButtonEnabled(ImageButton button, Boolean option) {
		if(option == true) {
			MyApp.setViewsAlpha(null, button, 255);
			button.setEnabled(true);
		} else {
			MyApp.setViewsAlpha(null, button, 70);
			button.setEnabled(false);
		}
	}
	
	//Updates dummy TextViews (which are not interactive) used as 'substitutes' for TimePickerDialog widget
	private void updateViews() {
		//TITLE
		String[] mTypes = getResources().getStringArray(R.array.ReminderTypes);
		TextView tTypeTitle = (TextView) findViewById(R.id.tTypeTitle);
		// The types array is indexed by addType directly, so types 1 and 2 take items 1 and 2.
		tTypeTitle.setText(mTypes[addType]);
		switch(addType) {
			case 1: 
				tTypeTitle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getBaseContext(), R.drawable.i_normal_1), null, null, null);
				break;
			case 2: 
				tTypeTitle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getBaseContext(), R.drawable.i_timer_1), null, null, null);
				break;
			default:
				tTypeTitle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getBaseContext(), R.drawable.i_normal_1), null, null, null); 
				break;
		}
		
		//Formats date and time variables to be compatible with EditText fields
		Calendar myCalendar = Calendar.getInstance();
		myCalendar.set(Calendar.YEAR, year);
		myCalendar.set(Calendar.MONTH, month);
		myCalendar.set(Calendar.DAY_OF_MONTH, day);
		myCalendar.set(Calendar.HOUR_OF_DAY, hour);
		myCalendar.set(Calendar.MINUTE, minutes);
		String dateText = SmemoryActivity.formatDate(myCalendar.getTimeInMillis(), 1, getBaseContext());
		String timeText = SmemoryActivity.formatDate(myCalendar.getTimeInMillis(), 2, getBaseContext());
		
		TextView eDate = (TextView) findViewById(R.id.txtDate);
		eDate.setText(dateText);
		
		TextView eTime = (TextView) findViewById(R.id.txtTime);
		eTime.setText(timeText);
		
		//We update countdown text
		Calendar countdownCalendar = Calendar.getInstance();
		countdownCalendar.set(Calendar.HOUR_OF_DAY, hoursCountDown);
		countdownCalendar.set(Calendar.MINUTE, minutesCountDown);
		String countdownText = SmemoryActivity.formatDate(countdownCalendar.getTimeInMillis(), 5, getBaseContext());
		
		TextView eCountDown = (TextView) findViewById(R.id.txtCountDown);
		eCountDown.setText(countdownText);
		
		//We update the contact buttons if necessary
		ImageButton bCallContact = (ImageButton) findViewById(R.id.bCallContact);
		ImageButton bRemoveContact = (ImageButton) findViewById(R.id.bRemoveContact);
		// A numeric contact enables the buttons at once; a contacts entry is first looked up to
		// get its display name.
		if(!contactId.equals("")) {
			//We decide the way to go depending on anchoring system
			if(lookupKey.equals("digit_number")) {
				setButtonEnabled(bCallContact, true);
				setButtonEnabled(bRemoveContact, true);
			} else {
				Uri lookupUri = Contacts.CONTENT_LOOKUP_URI;
			    lookupUri = Uri.withAppendedPath(lookupUri, lookupKey + "/" + contactId);
				Cursor nameCursor = getContentResolver().query(lookupUri, null, null, null, null);
				// If the contact no longer resolves, the buttons keep the state they already had.
				if (nameCursor.getCount() > 0) {
					nameCursor.moveToFirst();
					contactName = nameCursor.getString(nameCursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
					setButtonEnabled(bCallContact, true);
					setButtonEnabled(bRemoveContact, true);
				}
				nameCursor.close();
			}
		} else {
			setButtonEnabled(bCallContact, false);
			setButtonEnabled(bRemoveContact, false);
		}
		
		//Updates delete alarm button
		ImageButton bDelete = (ImageButton) findViewById(R.id.bDelete);
		// Deleting is offered only for a reminder that has been stored, which is when its id is
		// non-null.
		if(reminder.id != null) {
			setButtonEnabled(bDelete, true);
		} else {
			setButtonEnabled(bDelete, false);
		}
	}
	
	//Shows TimePickerDialog and updates variables that store time parameters
	 public void showTimePicker() {
		 //Shows a TimePickerDialog to set the time for the alarm
		 new TimePickerDialog(this,
		  new TimePickerDialog.OnTimeSetListener() {
		   @Override
		   public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			   hour = selectedHour;
			   minutes = selectedMinute;
			   updateViews();
		   }
		  }, hour, minutes, DateFormat.is24HourFormat(getBaseContext())).show();
	}
	 
	//Shows CounteDownSelector and updates variables that store 'countdown' parameters
	public void showCountdownDialog() {
		 // Starts from the current countdown; the chosen values are saved only when the dialog's
		 // set button is pressed.
		 new CountdownTimePickerDialog(this,
		  new TimePickerDialog.OnTimeSetListener() {
		   @Override
		   public void onTimeSet(TimePicker view, int selectedHours, int selectedMinutes) {
			   hoursCountDown = selectedHours;
			   minutesCountDown = selectedMinutes;
			   updateViews();
		   }
		  }, hoursCountDown, minutesCountDown, DateFormat.is24HourFormat(getBaseContext())).show();
	}
	
	//Countdown custom TimePicker class
	//On time changed, updates slightly the title bar
	public class CountdownTimePickerDialog extends TimePickerDialog {

		public CountdownTimePickerDialog(Context context,
				OnTimeSetListener listener, int hourOfDay, int minute,
				boolean is24HourView) {
			super(context, listener, hourOfDay, minute, is24HourView);
		}
		
		@Override
		public void onTimeChanged(TimePicker arg0, int arg1, int arg2) {
			super.onTimeChanged(arg0, arg1, arg2);
			//We modify the default title bar to show the selected time as HH:MM
			String hourString = "";
			String minuteString = "";
			// Values under 10 get a leading zero: 1 and 5 give the title "01:05".
			if(arg1 < 10) {
				hourString = "0";
			}
			hourString += arg1;
			
			if(arg2 < 10) {
				minuteString = "0";
			}
			minuteString += arg2;
			
			this.setTitle(hourString + ":" + minuteString);
		}
	}
	
	 //Custom DatePickerDialog class
	 //On date changed, updates slightly the title bar
	 class TitledDatePickerDialog extends DatePickerDialog {

		
		 public TitledDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			// The title is set at construction, then each time the date changes.
			updateTitle(year, monthOfYear, dayOfMonth);
		    }

		 private void updateTitle(int year, int month, int day) {
		    	 Calendar calendar = Calendar.getInstance();
		    	 calendar.set(Calendar.YEAR, year);
		    	 calendar.set(Calendar.MONTH, month);
		    	 calendar.set(Calendar.DAY_OF_MONTH, day);
		    	 setTitle(SmemoryActivity.formatDate(calendar.getTimeInMillis(), 1, getBaseContext()));
		     }
		 
		 @Override
		 public void onDateChanged(DatePicker view, int year, int month, int day) {
		    	  updateTitle(year, month, day);
		      }
		     
	 }
	 
	//Launches DatePickerDialog widget
	public void showDatePicker() {
		// The picked year, month and day replace the fields, and updateViews redraws the date
		// text.
		new TitledDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int yearS, int monthOfYearS, int dayOfMonthS) {
				year = yearS;
				month = monthOfYearS;
				day = dayOfMonthS;
				updateViews();
			}
		}, year, month, day).show();
	}
	
	
	//Asks if we want to remove a certain alarm
	public void confirmDelete() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setIcon(android.R.drawable.ic_dialog_alert);
		b.setTitle(R.string.msgDeleteReminder);
		b.setMessage(R.string.msgAreYouSure);
		
		b.setPositiveButton(R.string.bYes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Without an id there is no stored row, so pressing Yes does nothing.
				if(reminder.id != null) {
					SQLiteDatabase db;
					// Opens the same private database the reminders are stored in and deletes the
					// row whose _id is the reminder's id.
					db = openOrCreateDatabase("dbReminder", MODE_PRIVATE, null);
					db.delete(Reminder.ReminderColumns.TABLE_NAME, "_id=" + reminder.id, null);
					Toast.makeText(EditAlarmActivity.this, R.string.msgDelete, Toast.LENGTH_LONG).show();
					//Build the same intent used to schedule the alarm, so it can be cancelled
					Intent intent = new Intent(EditAlarmActivity.this, AlarmReceiver.class);
					intent.putExtra("id", reminder.id);
	 			    // PendingIntent matches by request code and intent target, not extras, so the
	 			    // id as request code finds the scheduled one; FLAG_UPDATE_CURRENT reuses it.
	 			    PendingIntent sender = PendingIntent.getBroadcast(EditAlarmActivity.this, reminder.id.intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	 			    //Clears any pending alarm for future invocation
				    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				    am.cancel(sender);
				    NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// The notification id is the reminder id as an int, as with the request code
					// above.
					mNotificationManager.cancel(reminder.id.intValue());
					db.close();
					finish();
				}
			}
		});
		b.setNegativeButton(R.string.bNo, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog = b.create();
		dialog.show();
	}
	
	//Manages results from the Contact Picker 
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if (reqCode == 1) {
			if(resultCode != RESULT_OK) return;
			if(data == null) return;
			Uri uri = data.getData();
			
			if(uri != null) {
				Cursor c = null;
				try {
					// Reads the lookup key and row id of the picked contact, the pair updateViews
					// and the call button combine into a lookup URI.
					c = getContentResolver().query(uri , new String[] {Contacts.LOOKUP_KEY, Contacts._ID }, null, null, null);
					if (c != null && c.moveToFirst()) {
						lookupKey = c.getString(c.getColumnIndexOrThrow(Contacts.LOOKUP_KEY));
						contactId = c.getString(c.getColumnIndexOrThrow(Contacts._ID));
						
						updateViews();
						
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}		
			}	
		}
	}
	
	
	
	//Performs the Custom adapter actions
	public class CategoryAdapter extends ArrayAdapter<Category> {
		Context context; 
		int layoutResId; 
		ArrayList<Category> items = null;
		public ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
	 
		public CategoryAdapter(Context context, int layoutResourceId, ArrayList<Category> items) {
			super(context, layoutResourceId, items);
			this.layoutResId = layoutResourceId;
			this.context = context;
			this.items = items;
		}
		//Remembers the selected position
		public void setSelectedPosition(Integer position) {
			// The list is replaced on each selection, so it holds at most one position.
			selectedPositions= new ArrayList<Integer>();
			selectedPositions.add(position);
		}
	 
		/**
		 * Dropdown rows use the same view as the closed spinner, including the highlight.
		 */
		public View getDropDownView(int position, View convertView,ViewGroup parent) {
			return getView(position, convertView, parent);
		}
	 
		//Recycled rows get a highlighted background when their position is the selected one
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			CategoryHolder holder = null;
	 
			// A new row is inflated and its views cached in a holder; the highlight below is
			// applied only to recycled rows, so a fresh row keeps the layout's background.
			if (row == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				row = inflater.inflate(layoutResId, parent, false);
				holder = new CategoryHolder();
				holder.icon = (ImageView) row.findViewById(R.id.tIcon);
				holder.categoryName = (TextView) row.findViewById(R.id.tCategory);
				row.setTag(holder);
			} else {
				holder = (CategoryHolder) row.getTag();
				if (selectedPositions.contains(position)) {
					row.setSelected(true);
					row.setPressed(true);
					row.setBackgroundColor(ContextCompat.getColor(context, R.color.Yellow));
				} else {
					row.setSelected(false);
					row.setPressed(false);
					row.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
				}
			}
	 
			Category item = items.get(position);
			holder.categoryName.setText(item.name);
			// The icon is found by resource name built from the id: category id 4 gives the
			// drawable "cat4_3"; getIdentifier returns 0 when no such drawable exists.
			int resID = context.getResources().getIdentifier("cat" + item.id + "_3", "drawable", context.getPackageName());
			holder.icon.setImageResource(resID);
	 
			return row;
		}
	 
	/**
	 * Caches the row's views so recycled rows skip findViewById.
	 */
	class CategoryHolder {
			TextView categoryName;
			ImageView icon;
		}
     }
}
