/*
 * Shows a fired reminder in a full-screen activity that can appear over the lock screen, with a
 * sliding drawer of actions: acknowledge, postpone, edit, delete and call. onCreate loads the row
 * named by the "reminderId" extra from the local SQLite table and shows it only when its expired
 * column is 2; otherwise the activity closes at once. Most actions first write EXPIRED=1 and
 * cancel the row's pending alarm broadcast and notification through updateAndCancelAlarm. They may
 * then write a new date or EXPIRED=0 and re-arm through MyApp.scheduleAlarm, before closeAndFinish
 * closes the drawer and database. A Handler drives three timers: an inactivity close that restarts
 * on every user interaction, a shorter dismissal for "temporary" launches whose drawer is never
 * opened, and a delayed clearing of the screen-wake window flags.
 */
package com.telrodex.android.nsreminder.demo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class SlidingDrawerActivity extends Activity implements
	View.OnClickListener
{
	ImageButton			delayButton, deleteButton, editButton, okButton, slideButton, callButton;
	ImageView			logoView;
	TextView			daysText, hoursMinutesText;
	SharedPreferences	preferences;
	Dialog				postponeDialog;
	CheckBox			defaultCheckBox;
	/**
	 * The postpone amount chosen in the picker dialog. It is seeded from preferences, changed by
	 * the pickers and read by the Postpone button.
	 */
	int					postponeDays, postponeHours, postponeMinutes;
	/**
	 * Opened once in onCreate and closed by closeAndFinish. The delete path and onActivityResult
	 * reopen it through dbHelper before they write.
	 */
	private SQLiteOpenHelper	dbHelper;
	private SQLiteDatabase		database;

	/**
	 * Created on the first call to setKeyguardEnabled and then reused, so reenableKeyguard acts on
	 * the same lock that disableKeyguard used.
	 */
	KeyguardManager.KeyguardLock keyguardLock;

	SlidingDrawer	drawer;

	int	reminderId;
	/**
	 * Holds EXPIRED=1 and is written by every action through updateAndCancelAlarm. Both postpone
	 * paths then flip this same object to EXPIRED=0.
	 */
	ContentValues	reminderValues;
	Reminder	reminder;
	/**
	 * Dismissal delay for temporary launches whose drawer is left closed. It is shorter than the
	 * 60 s inactivity close below.
	 */
	private final int			  drawerTimeoutMillis			= 30000;
	private final int			  interactionTimeoutMillis		= 60000;

	/**
	 * Both tasks have the same body but are separate objects. This lets onDrawerOpened cancel only
	 * the dismissal and onUserInteraction restart only the inactivity close.
	 */
	private Runnable			  autoCloseTask;
	private Runnable			  dismissTask;
	/**
	 * Created during construction on the UI thread, so posted tasks run on that thread and may
	 * touch views and the window.
	 */
	private Handler				  handler						= new Handler();

	/**
	 * Posted 30 s after the drawer opens, so the screen can again turn off and lock after the
	 * reminder has been seen.
	 */
	private Runnable clearFlagsTask = new Runnable()
	{
		@Override
		public void run()
		{
			clearWindowFlags();
		}
	};

	/**
	 * Left empty so the Back key cannot close a reminder before it is handled. onKeyUp also routes
	 * Back here.
	 */
	@Override
	public void onBackPressed()
	{
		/* Nothing, to disable */
	}

	public void acquireScreenWakeFlags()
	{
		// Passing the same bits as value and mask sets exactly these three flags and leaves all
		// other window flags unchanged.
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_SHOW_WHEN_LOCKED, LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_SHOW_WHEN_LOCKED);

	}

	/**
	 * Used by the edit and call actions just before they start another activity. It adds
	 * FLAG_DISMISS_KEYGUARD and fullscreen on top of the wake flags.
	 */
	private void enableLockScreenFlags()
	{
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_DISMISS_KEYGUARD, LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_DISMISS_KEYGUARD);
	}
	
	
	@Override
	protected void onNewIntent(Intent intent)
	{

		// A new launch that reaches this instance closes the current reminder, releasing its
		// drawer and database. It then restarts with the new intent, so the new reminder id goes
		// through onCreate.
		this.closeAndFinish();
		startActivity(intent);
	}

	/**
	 * Computes the next occurrence after a reminder is handled. Type 1 adds a fixed step chosen by
	 * the repeat code: 1, 7 or 14 days; 1, 2, 3, 4 or 6 months; 1 or 2 years; or 1, 2, 4, 6, 8 or
	 * 12 hours. Type 2 with repeat 1 restarts the countdown from now. Repeat 0 marks the reminder
	 * expired. An unlisted type or code leaves expired as loaded (2 when called from this screen),
	 * so nothing is rescheduled.
	 */
	public void rescheduleRepeating(Reminder reminderTemp)
	{
		ContentValues reminderValuesTemp = new ContentValues();
		// Calendar steps count from the stored date, not from now. A 09:00 reminder with repeat 2
		// that is acknowledged at 09:20 therefore next fires at 09:00 seven days later.
		Calendar alarmTime = Calendar.getInstance();

		alarmTime.setTimeInMillis(reminderTemp.date);

		switch (reminderTemp.type)
		{
			case 1: // calendar
				switch (reminderTemp.repeat)
				{
					case 0:
						reminderTemp.expired = 1;
						break;
					case 1:
						alarmTime.add(Calendar.DAY_OF_YEAR, 1);
						reminderTemp.expired = 0;
						break;
					case 2:
						alarmTime.add(Calendar.DAY_OF_YEAR, 7);
						reminderTemp.expired = 0;
						break;
					case 3:
						alarmTime.add(Calendar.DAY_OF_YEAR, 14);
						reminderTemp.expired = 0;
						break;
					case 4:
						alarmTime.add(Calendar.MONTH, 1);
						reminderTemp.expired = 0;
						break;
					case 5:
						alarmTime.add(Calendar.MONTH, 2);
						reminderTemp.expired = 0;
						break;
					case 6:
						alarmTime.add(Calendar.MONTH, 3);
						reminderTemp.expired = 0;
						break;
					case 7:
						alarmTime.add(Calendar.MONTH, 4);
						reminderTemp.expired = 0;
						break;
					case 8:
						alarmTime.add(Calendar.MONTH, 6);
						reminderTemp.expired = 0;
						break;
					case 9:
						alarmTime.add(Calendar.YEAR, 1);
						reminderTemp.expired = 0;
						break;
					case 10:
						alarmTime.add(Calendar.YEAR, 2);
						reminderTemp.expired = 0;
						break;
					case 11:
						alarmTime.add(Calendar.HOUR_OF_DAY, 1);
						reminderTemp.expired = 0;
						break;
					case 12:
						alarmTime.add(Calendar.HOUR_OF_DAY, 2);
						reminderTemp.expired = 0;
						break;
					case 13:
						alarmTime.add(Calendar.HOUR_OF_DAY, 4);
						reminderTemp.expired = 0;
						break;
					case 14:
						alarmTime.add(Calendar.HOUR_OF_DAY, 6);
						reminderTemp.expired = 0;
						break;
					case 15:
						alarmTime.add(Calendar.HOUR_OF_DAY, 8);
						reminderTemp.expired = 0;
						break;
					case 16:
						alarmTime.add(Calendar.HOUR_OF_DAY, 12);
						reminderTemp.expired = 0;
						break;
				}
				break;
			case 2: // timer
				switch (reminderTemp.repeat)
				{
					case 0:
						reminderTemp.expired = 1;
						break;
					case 1:
						// Timer repeats count from the moment of acknowledgement. A 1 h 30 min
						// countdown handled at 10:05 next fires at 11:35.
						alarmTime = Calendar.getInstance();
						alarmTime.add(Calendar.HOUR_OF_DAY, reminderTemp.hoursCountDown);
						alarmTime.add(Calendar.MINUTE, reminderTemp.minutesCountDown);
						reminderTemp.expired = 0;
						break;
				}
				break;
		}

		// Only a re-armed reminder gets its date column rewritten. A one-shot reminder keeps the
		// EXPIRED=1 that updateAndCancelAlarm wrote just before.
		if (reminderTemp.expired == 0)
		{
			reminderTemp.date = alarmTime.getTimeInMillis();
			reminderValuesTemp.put(Reminder.ReminderColumns.DATE, reminderTemp.date);
			reminderValuesTemp.put(Reminder.ReminderColumns.EXPIRED, reminderTemp.expired);
			database.update(Reminder.ReminderColumns.TABLE_NAME, reminderValuesTemp, "_id=" + reminderTemp.id, null);

			Intent alarmIntent = new Intent(this, AlarmReceiver.class);

			alarmIntent.putExtra("id", reminderTemp.id);

			// The reminder id as request code, with the same receiver class, yields the same
			// PendingIntent that updateAndCancelAlarm cancels. FLAG_UPDATE_CURRENT then replaces
			// its extras.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, reminderTemp.id.intValue(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			MyApp.scheduleAlarm(this, reminderTemp.date, pendingIntent);

			Toast toast = Toast.makeText(this, R.string.msgRepeat, Toast.LENGTH_LONG);

			toast.setText(getResources().getString(R.string.msgRepeat) + "\n" + SmemoryActivity.formatDate(reminderTemp.date, 1, getBaseContext()) + " (" + SmemoryActivity.formatDate(reminderTemp.date, 2, getBaseContext()) + ")");
			toast.show();
			database.close();
		}

	}

	/**
	 * Order matters: the drawer is closed, the database released, and then finish also dismisses
	 * any open dialog. After this call the database field must be reopened through dbHelper before
	 * any further use.
	 */
	private void closeAndFinish()
	{
		drawer.close();
		database.close();
		finish();
	}

	/**
	 * Passing false hides the keyguard while this screen is up. Passing true restores it, which
	 * happens when the drawer opens and in both timeout tasks.
	 */
	public void setKeyguardEnabled(boolean enabled)
	{

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguardLock == null)
		{
			keyguardLock = keyguardManager.newKeyguardLock("keyguard");
		}

		if (enabled)
		{
			keyguardLock.reenableKeyguard();
		}
		else
		{
			keyguardLock.disableKeyguard();
		}

	}

	public void clearWindowFlags()
	{
		// Also removes FLAG_DISMISS_KEYGUARD, which enableLockScreenFlags may have set, but leaves
		// FLAG_FULLSCREEN in place.
		getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_DISMISS_KEYGUARD);

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The locale is applied before the layout is inflated below.
		MyApp.applyLocale(getBaseContext().getResources().getConfiguration(), getBaseContext());

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The "screenLandscape" preference fixes the orientation; when it is absent the screen
		// stays in portrait.
		Boolean screenLandscape = preferences.getBoolean("screenLandscape", false);

		if (screenLandscape)
		{

			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}


		setContentView(R.layout.slidingdrawer);

		// An edit screen still reachable through that static field is finished when a reminder is
		// shown.
		if (EditAlarmActivity.activity != null)
		{
			EditAlarmActivity.activity.finish();
		} 

		// This is the default title icon; timer reminders (type 2) swap it below.
		int iLayout = R.drawable.i_normal_1;

		slideButton = (ImageButton) findViewById(R.id.slideButton);
		drawer = (SlidingDrawer) findViewById(R.id.SlidingDrawer);
		okButton = (ImageButton) findViewById(R.id.bOk);
		delayButton = (ImageButton) findViewById(R.id.bDelay);
		editButton = (ImageButton) findViewById(R.id.bEdit);
		deleteButton = (ImageButton) findViewById(R.id.bDelete);

		callButton = (ImageButton) findViewById(R.id.bCall);

		logoView = (ImageView) findViewById(R.id.iLogo);
		Animation animFadein = AnimationUtils.loadAnimation(this, R.anim.tween);

		// Start animating the image
		logoView.startAnimation(animFadein);

		// The table is created only when the "dbReminder" file does not exist yet. onUpgrade does
		// nothing, so a database from an older version keeps its existing schema.
		dbHelper = new SQLiteOpenHelper(this, "dbReminder", null, 2)
		{

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
			}

			@Override
			public void onCreate(SQLiteDatabase db)
			{
				db.execSQL("CREATE TABLE " + Reminder.ReminderColumns.TABLE_NAME +
					" ( _id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, category INTEGER, message TEXT, date FLOAT, expired INTEGER, repeat INTEGER, contactlk TEXT, contactid TEXT, hh_timer INTEGER, mm_timer INTEGER, alarm INTEGER, vibration INTEGER, insistent INTEGER, prealarm INTEGER, int_flag INTEGER, str_flag TEXT  )");
			}

		};

		database = dbHelper.getWritableDatabase();

		// Stays 0 when there are no extras. Bundle.getInt also returns 0 for a missing key, so
		// only an explicit 1 counts as a temporary launch.
		int temporary = 0;

		if (getIntent().getExtras() != null)
		{

			Bundle extras = getIntent().getExtras();
			reminderId = extras.getInt("reminderId");
			temporary = extras.getInt("temporary");

			reminder = SmemoryActivity.loadReminder(reminderId, database);

			// Only a row in state 2 is shown. A missing row or any other state closes the screen,
			// so a reminder that has already been handled is not shown twice.
			if (reminder != null && reminder.expired == 2)
			{
				reminderValues = new ContentValues();
				reminderValues.put(Reminder.ReminderColumns.EXPIRED, 1);
			 
				// Without a contact the call button is hidden
				if (reminder.contactId.equals(""))
				{
					callButton.setVisibility(View.GONE);

				}
				else
				{
					// The drawer's own LayoutParams object is modified and then also assigned to
					// its content view.
					View aParent = drawer.getContent();
					ViewGroup.LayoutParams layoutParams = drawer.getLayoutParams();
					// Convert the dps to pixels, based on density scale
					int mHeight = (int) (220 * this.getResources().getDisplayMetrics().density + 0.5);

					// With a density of 1.5, 220 dp gives 330.5, which truncates to 330 px. With
					// 2.0 it gives 440 px.
					layoutParams.height = mHeight;
					aParent.setLayoutParams(layoutParams);
 
					callButton.setVisibility(View.VISIBLE);
				}

				TextView remindertTitle = (TextView) findViewById(R.id.tTitle);
				// The title is the date formatted in style 1, followed by style 2 in parentheses.
				remindertTitle.setText(SmemoryActivity.formatDate(reminder.date, 1, this.getBaseContext()) + " (" + SmemoryActivity.formatDate(reminder.date, 2, this.getBaseContext()) + ")");

				switch (reminder.type)
				{
					case 2:
						iLayout = R.drawable.i_timer_1;
						break;
				}

				remindertTitle.setCompoundDrawablesWithIntrinsicBounds(iLayout, 0, 0, 0);

				TextView lastAlarmCategory = (TextView) findViewById(R.id.tCategory);
				Category c = new Category();
				lastAlarmCategory.setText(c.findNameById(c.loadCategories(this, 0), reminder.category));

				int idCategory = reminder.category;

				// The icon is looked up by name, so category 4 uses drawable "cat4_3".
				// getIdentifier returns 0 when no such drawable exists, which leaves the category
				// without an icon.
				lastAlarmCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, getResources().getIdentifier("cat" + idCategory + "_3", "drawable", getPackageName()), 0);

				TextView lastAlarmMessage = (TextView) findViewById(R.id.tNotifyMessage);
				lastAlarmMessage.setText(reminder.message);

				ImageView reminderLogo = (ImageView) findViewById(R.id.iLogo);


				// ********************************
				// Action Ok Button
				// ********************************
				okButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{

						// The row is marked handled and its alarm cancelled before
						// rescheduleRepeating runs. In the other order, EXPIRED=1 would overwrite
						// the re-armed row and the cancel would remove the alarm just scheduled.
						updateAndCancelAlarm(reminderId, reminderValues);

						rescheduleRepeating(reminder);

						closeAndFinish();

					}
				});

				// ********************************
				// Action Delay Button
				// ********************************
				delayButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// When "renewDialog" is true the fixed list of choices is always used.
						// Otherwise the picker dialog is used where NumberPicker exists.
						boolean renewPostponeDialog = preferences.getBoolean("renewDialog", false);
						if (renewPostponeDialog)
						{
							showPostponeChoices();
						}
						// NumberPicker needs API level 11
						else if (MyApp.sdkVersion >= 11)
						{
							showPostponeDialog();
						}
						else
						{
							showPostponeChoices();
						}

					}
				});

				// ********************************
				// Action Edit Button
				// ********************************
				editButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{

						// The reminder is marked handled and its alarm cancelled before editing
						// starts. The editor gets the reminder as "values" and its type as
						// "addType", and CLEAR_TOP clears any activities above an existing
						// instance of it.
						enableLockScreenFlags();
						updateAndCancelAlarm(reminderId, reminderValues);

						Bundle mBundle = new Bundle();
						mBundle.putParcelable("values", reminder);

						int intentType = reminder.type;
						mBundle.putInt("addType", intentType);

						Intent intent = new Intent(SlidingDrawerActivity.this, SmemoryActivity.class);
						intent.putExtras(mBundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						closeAndFinish();
					}
				});

				// ********************************
				// Action Delete Button
				// ********************************
				deleteButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Asks for confirmation first. Yes marks the row handled, cancels its
						// alarm and notification, reopens the database through the helper, deletes
						// the row and closes the screen.
						AlertDialog alertDialog = new AlertDialog.Builder(SlidingDrawerActivity.this).create();
						alertDialog.setTitle(R.string.msgDeleteReminder);
						alertDialog.setMessage(getResources().getString(R.string.msgAreYouSure));
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.bYes), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								updateAndCancelAlarm(reminderId, reminderValues);

								database = dbHelper.getWritableDatabase();
								database.delete(Reminder.ReminderColumns.TABLE_NAME, "_id=" + reminder.id, null);

								Toast.makeText(SlidingDrawerActivity.this, R.string.msgDelete, Toast.LENGTH_LONG).show();

								closeAndFinish();

							}
						});
						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.bNo), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Nothing
							}
						});
						// Kept in a field so that finish() can dismiss the dialog if it is still
						// showing when the screen closes.
						SlidingDrawerActivity.this.alertDialog = alertDialog;
						SlidingDrawerActivity.this.alertDialog.show();
					}
				});

				callButton.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						Uri callUri;

						enableLockScreenFlags();
						updateAndCancelAlarm(reminderId, reminderValues);
						// Handles the reminder like the OK action, including any repeat, before
						// leaving for the dialer or contacts app.
						rescheduleRepeating(reminder);

						// The "digit_number" lookup key means contactId holds a plain phone
						// number, which is opened as a tel: URI. Any other key is combined with
						// contactId into a contacts lookup URI that opens the contact.
						if (reminder.lookupKey.equals("digit_number"))
						{
							Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + reminder.contactId));
							startActivity(callIntent);
						}
						else
						{
							callUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, reminder.lookupKey + "/" + reminder.contactId);

							Intent callIntent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
							callIntent.setData(callUri);

							startActivity(callIntent);
						}
						closeAndFinish();
					}
				});

			}

			else
			{
				// Leaving here skips the timers and drawer listeners set up below.
				database.close();
				finish();
				return;
			}

		}

		if (temporary == 1)
		{

			// A temporary launch hides the keyguard until the drawer is opened or a timeout fires.
			setKeyguardEnabled(false);
			
			
		}

			this.autoCloseTask = new Runnable()
			{
				public void run()
				{
					setKeyguardEnabled(true);
					closeAndFinish();
					SlidingDrawerActivity.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				}
			};
			dismissTask = new Runnable()
			{
				public void run()
				{
					setKeyguardEnabled(true);
					closeAndFinish();
					SlidingDrawerActivity.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				}
			};
			// The inactivity close is armed for every launch that reaches this point. A temporary
			// launch also gets the 30 s dismissal, while any other launch opens the drawer right
			// away, which runs the open listener below.
			handler.postDelayed(autoCloseTask, interactionTimeoutMillis);

			if (temporary == 1)
			{
				handler.postDelayed(dismissTask, drawerTimeoutMillis);
			}
			else
			{
				drawer.animateOpen();
			}

		

		drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener()
		{
			@Override
			public void onDrawerOpened()
			{

				slideButton.setImageResource(R.drawable.i_down_4);

				// Opening the drawer cancels the temporary dismissal and restores the keyguard,
				// then keeps the screen on and visible over the lock screen for 30 s. The 60 s
				// inactivity close stays armed.
				handler.removeCallbacks(dismissTask);

				setKeyguardEnabled(true);

				acquireScreenWakeFlags();

				handler.postDelayed(clearFlagsTask, 30000);

			}
		});

		drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener()
		{
			@Override
			public void onDrawerClosed()
			{
				// Only the handle icon changes on close; no timer is touched.
				slideButton.setImageResource(R.drawable.i_up_4);

			}
		});

	}

	/**
	 * Builds the picker dialog, seeded from the "npDaysValue", "npHoursValue" and "npMinutesValue"
	 * preferences (defaults 0 d, 0 h, 15 min). Days range from 0 to 30, hours from 0 to 23 and
	 * minutes up to 59, with no wrap-around. Each change updates its field and the labels.
	 */
	public void showPostponeDialog()
	{
		// custom dialog
		postponeDialog = new Dialog(this);
		postponeDialog.setTitle(R.string.PostponeTitle);

		postponeDialog.setContentView(R.layout.postpone_dialog);

		daysText = (TextView) postponeDialog.findViewById(R.id.tDaysToPostpone);

		hoursMinutesText = (TextView) postponeDialog.findViewById(R.id.tHoursMinutesToPostpone);

		defaultCheckBox = (CheckBox) postponeDialog.findViewById(R.id.cbPostponeDefault);

		defaultCheckBox.setChecked(false);

		postponeDays = preferences.getInt("npDaysValue", 0);
		postponeHours = preferences.getInt("npHoursValue", 0);
		postponeMinutes = preferences.getInt("npMinutesValue", 15);

		updatePostponeLabels();

		Button postponeButton = (Button) postponeDialog.findViewById(R.id.btnPostpone);
		Button cancelButton = (Button) postponeDialog.findViewById(R.id.btnCancel);

		daysText.setFocusable(true);
		daysText.setFocusableInTouchMode(true);
		// Focus is moved to the days label on open and again on Postpone.
		daysText.requestFocus();

		/* setto i valori per i spinner */

		NumberPicker npPostponeDays = (NumberPicker) postponeDialog.findViewById(R.id.npDays);
		NumberPicker npPostponeHours = (NumberPicker) postponeDialog.findViewById(R.id.npHours);
		NumberPicker npPostponeMinutes = (NumberPicker) postponeDialog.findViewById(R.id.npMinutes);

		npPostponeDays.setMinValue(0);
		npPostponeDays.setMaxValue(30);

		npPostponeDays.setValue(postponeDays);

		npPostponeDays.setWrapSelectorWheel(false);

		npPostponeDays.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				postponeDays = newVal;
				updatePostponeLabels();
			}
		});

		npPostponeHours.setMinValue(0);
		npPostponeHours.setMaxValue(23);

		npPostponeHours.setValue(postponeHours);

		npPostponeHours.setWrapSelectorWheel(false);

		npPostponeHours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				postponeHours = newVal;
				updatePostponeLabels();
			}
		});

		npPostponeMinutes.setMaxValue(0);
		npPostponeMinutes.setMaxValue(59);

		npPostponeMinutes.setValue(postponeMinutes);

		npPostponeMinutes.setWrapSelectorWheel(false);

		npPostponeMinutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				postponeMinutes = newVal;
				updatePostponeLabels();
			}
		});

		postponeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				daysText.requestFocus();

				// A total of zero does nothing and leaves the dialog open. All three values are
				// non-negative, so the sum is zero only when each one is zero.
				if (postponeDays + postponeHours + postponeMinutes == 0)
				{
					return;

				}

				// When the box is checked, the chosen amount becomes the default for the next time
				// this dialog opens.
				if (defaultCheckBox.isChecked())
				{
					preferences.edit().putInt("npDaysValue", postponeDays).apply();
					preferences.edit().putInt("npHoursValue", postponeHours).apply();
					preferences.edit().putInt("npMinutesValue", postponeMinutes).apply();
				}

				updateAndCancelAlarm(reminderId, reminderValues);

				// For example, 1 d 2 h 30 min gives 1440 + 120 + 30 = 1590 minutes from now.
				int minutesTotal = postponeDays * 24 * 60 + postponeHours * 60 + postponeMinutes;

				Calendar alarmTimeTemp = Calendar.getInstance();

				alarmTimeTemp.add(Calendar.MINUTE, minutesTotal);

				// reminderValues holds only the expired column, so the row is re-armed with
				// EXPIRED=0 while its stored date stays the old one. Only the alarm moves to the
				// new time.
				reminderValues.put(Reminder.ReminderColumns.EXPIRED, 0);
				database.update(Reminder.ReminderColumns.TABLE_NAME, reminderValues, "_id=" + reminder.id, null);
				//set new time now+minutesTotal

				Intent alarmIntent = new Intent(SlidingDrawerActivity.this, AlarmReceiver.class);
				alarmIntent.putExtra("id", reminder.id);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(SlidingDrawerActivity.this, reminder.id.intValue(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				MyApp.scheduleAlarm(SlidingDrawerActivity.this, alarmTimeTemp.getTimeInMillis(), pendingIntent);

				Toast toast = Toast.makeText(SlidingDrawerActivity.this, R.string.msgDelay, Toast.LENGTH_LONG);

				toast.setText(getResources().getString(R.string.msgDelay) + " " + daysText.getText() + hoursMinutesText.getText());
				toast.show();

				closeAndFinish();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				postponeDialog.dismiss();
			}
		});

		postponeDialog.show();
	}

	/**
	 * The days label stands alone, while the hours text is placed in front of the minutes. For 1 d
	 * 2 h 30 min, daysText gets "1" plus the day abbreviation, and hoursMinutesText gets "2" plus
	 * the hour abbreviation, then "30" plus the minute abbreviation. The pickers never produce
	 * negative values, so every branch shown here is taken.
	 */
	public void updatePostponeLabels()
	{
		String daysLabel = "";
		String hoursLabel = "";
		String minutesLabel = "";

		if (postponeDays >= 0)
			daysLabel = postponeDays + getResources().getString(R.string.lbAbbrevDays) + " ";
		if (postponeHours >= 0)
			hoursLabel = postponeHours + getResources().getString(R.string.lbAbbrevHours) + " ";
		if (postponeMinutes >= 0)
			minutesLabel = hoursLabel + postponeMinutes + getResources().getString(R.string.lbAbbrevMinutes);
		else
			minutesLabel = hoursLabel;

		daysText.setText(daysLabel);
		hoursMinutesText.setText(minutesLabel);

	}

	/**
	 * A plain list for postponing. The tapped index selects both the label and the minutes, so
	 * PostponingLabel and PostponingValues must have the same length and order.
	 */
	public void showPostponeChoices()
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.lbMinutesToPostpone);
		builder.setItems(R.array.PostponingLabel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				updateAndCancelAlarm(reminderId, reminderValues);

				int[] postponeValues = getResources().getIntArray(R.array.PostponingValues);
				String[] postponeChoices = getResources().getStringArray(R.array.PostponingLabel);
				String selected = postponeChoices[item];
				int minutesToPostpone = postponeValues[item];

				Calendar alarmTimeTemp = Calendar.getInstance();
				alarmTimeTemp.add(Calendar.MINUTE, minutesToPostpone);

				reminderValues.put(Reminder.ReminderColumns.EXPIRED, 0);
				database.update(Reminder.ReminderColumns.TABLE_NAME, reminderValues, "_id=" + reminder.id, null);
				//set new time now+minutesToPostpone

				Intent alarmIntent = new Intent(SlidingDrawerActivity.this, AlarmReceiver.class);
				alarmIntent.putExtra("id", reminder.id);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(SlidingDrawerActivity.this, reminder.id.intValue(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				MyApp.scheduleAlarm(SlidingDrawerActivity.this, alarmTimeTemp.getTimeInMillis(), pendingIntent);

				Toast toast = Toast.makeText(SlidingDrawerActivity.this, R.string.msgDelay, Toast.LENGTH_LONG);

				toast.setText(getResources().getString(R.string.msgDelay) + " " + selected);
				toast.show();

				closeAndFinish();
			}
		});

		// Stored in the shared field so that finish() dismisses the list if the screen closes
		// while it is open.
		alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Writes the given values to the row. It then rebuilds a PendingIntent that matches the
	 * scheduled one (same receiver, request code equal to the id; extras are not compared) to
	 * cancel the alarm. The reminder id also serves as the notification id to remove.
	 */
	private void updateAndCancelAlarm(int reminderIdTemp, ContentValues reminderValuesTemp)
	{
		database.update(Reminder.ReminderColumns.TABLE_NAME, reminderValuesTemp, "_id=" + reminderIdTemp, null);

		Intent alarmIntent = new Intent(this, AlarmReceiver.class);

		alarmIntent.putExtra("id", reminderIdTemp);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, reminderIdTemp, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(reminderIdTemp);

	}

	@Override
	public void onUserInteraction()
	{
		// Removing the task before posting it again keeps at most one inactivity close pending.
		// Every touch or key therefore restarts the full 60 s.
		handler.removeCallbacks(autoCloseTask);
		handler.postDelayed(autoCloseTask, interactionTimeoutMillis);

	}

	/**
	 * Holds the last AlertDialog shown, either the delete confirmation or the postpone list, so
	 * that finish() can close it.
	 */
	android.app.AlertDialog	alertDialog;

	@Override
	public void finish()
	{
		// Open dialogs are dismissed before the activity finishes, since a dialog left showing
		// over a finished activity is reported as a leaked window.
		if ((alertDialog != null) && alertDialog.isShowing())
		{
			alertDialog.dismiss();
		}
		if ((postponeDialog != null) && postponeDialog.isShowing())
		{
			postponeDialog.dismiss();
		}
		super.finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only RESULT_OK stores anything: the "reminder" parcelable inside the "values" bundle is
		// copied column by column. Request code 1 inserts a new row, 2 updates the row with
		// result.id, and then an alarm is set for result.date. Any other result only closes the
		// screen.
		switch (resultCode)
		{
			case RESULT_OK:
				Bundle extras = intent.getBundleExtra("values");

				Reminder result = extras.getParcelable("reminder");

				ContentValues values = new ContentValues();
				values.put(Reminder.ReminderColumns.MESSAGE, result.message);
				values.put(Reminder.ReminderColumns.DATE, result.date);
				values.put(Reminder.ReminderColumns.EXPIRED, result.expired);
				values.put(Reminder.ReminderColumns.REPEAT, result.repeat);
				values.put(Reminder.ReminderColumns.TYPE, result.type);
				values.put(Reminder.ReminderColumns.CATEGORY, result.category);
				values.put(Reminder.ReminderColumns.CONTACT_ID, result.contactId);
				values.put(Reminder.ReminderColumns.CONTACT_LOOKUP_KEY, result.lookupKey);
				values.put(Reminder.ReminderColumns.HH_TIMER, result.hoursCountDown);
				values.put(Reminder.ReminderColumns.MM_TIMER, result.minutesCountDown);
				values.put(Reminder.ReminderColumns.ALARM, result.alarm);
				values.put(Reminder.ReminderColumns.PREALARM, result.preAlarm);
				values.put(Reminder.ReminderColumns.VIBRATION, result.vibration);
				values.put(Reminder.ReminderColumns.INSISTENT, result.insistent);
				values.put(Reminder.ReminderColumns.INT_FLAG, result.intFlag);
				values.put(Reminder.ReminderColumns.STR_FLAG, result.strFlag);

				database = dbHelper.getWritableDatabase();

				// Stays 0 for an unknown request code, so the alarm below is then keyed to id 0.
				Long idReminder = (long) 0;

				switch (requestCode)
				{
					case 1:
						idReminder = database.insert(Reminder.ReminderColumns.TABLE_NAME, null, values);
						Toast.makeText(this, R.string.msgInsert, Toast.LENGTH_LONG).show();

						this.closeAndFinish();

						break;
					case 2:
						idReminder = result.id;

						database.update(Reminder.ReminderColumns.TABLE_NAME, values, "_id=" + result.id, null);

						Toast.makeText(this, R.string.msgUpdate, Toast.LENGTH_LONG).show();

						this.closeAndFinish();

						break;
					default:
						this.closeAndFinish();
						break;
				}

				// Scheduling does not use the database, so it still works after closeAndFinish has
				// closed it above.
				Intent alarmIntent = new Intent(this, AlarmReceiver.class);

				alarmIntent.putExtra("id", idReminder);

				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, idReminder.intValue(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				MyApp.scheduleAlarm(this, result.date, pendingIntent);

		}
		this.closeAndFinish();
	}

	/**
	 * The class implements the interface, but this handler is empty; each button has its own
	 * listener set in onCreate.
	 */
	@Override
	public void onClick(View arg0) {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // Releasing Back is logged and sent to the empty onBackPressed, then passed to the default
	    // handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        Log.i("EVO", "onBackPressed");
	        onBackPressed();
	    }
	    return super.onKeyUp(keyCode, event);
	}
	
	
}
