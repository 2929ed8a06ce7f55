/*
 * Shows the reminder list: the reminders table is queried with the current category filter, the
 * hide-expired preference and the date sort order, and the cursor is bound to a list whose rows
 * show time left, state colours and day or month headers. The activity owns one open database and
 * one cursor field. Every re-query assigns that field and passes it to the adapter's changeCursor,
 * which also resets the adapter's header cache. Adding and editing go through EditAlarmActivity
 * with request code 1 or 2, and onActivityResult writes the returned Reminder and schedules its
 * alarm broadcast. Backup and restore close the database and cursor, copy the database file to or
 * from a chosen storage directory, then reopen both.
 */
package com.telrodex.android.nsreminder.demo;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telrodex.android.license.ExpiryCheckTask;
import com.telrodex.android.license.ExpiryCheckTask.ExpiryCheckListener;
import com.telrodex.android.license.LicenseCheckTask;
import com.telrodex.android.license.LicenseCheckTask.LicenseCheckListener;
import com.telrodex.android.license.LicenseChecker;
import com.telrodex.android.license.ReminderSyncTask;
import com.telrodex.android.license.ReminderSyncTask.ReminderSyncListener;
import com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * CLASS  - SmemoryActivity - Main list of reminders
 */
public class SmemoryActivity extends AppCompatActivity {

	/**
	 * Shared by the activity and both list adapters. The adapters move this cursor to read the
	 * previous row when choosing headers, so it must always be the same cursor last passed to
	 * adapter.changeCursor.
	 */
	private Cursor cursor;
	/**
	 * Holds either ReminderCursorAdapter or ReminderCursorAdapterLegacy, chosen in onCreate from
	 * MyApp.sdkVersion.
	 */
	private CursorAdapter adapter;
	/**
	 * Opened in onCreate. Backup, restore and the DbxUserActivity launch close it first and then
	 * reopen it, so nothing may keep an older reference to it.
	 */
	private SQLiteDatabase database;
	/**
	 * Pairs with viewIds by index: TYPE goes with tType, MESSAGE with tMessage and DATE with
	 * tTime. Both adapters' bindView then fill these views themselves.
	 */
	private String[] columnNames = new String[] { ReminderColumns.TYPE, ReminderColumns.MESSAGE, ReminderColumns.DATE };
	private int[] viewIds = new int[] { R.id.tType, R.id.tMessage, R.id.tTime };
	/**
	 * List position of the applied category in the filter dialog, kept in step with
	 * filterCategoryId so the dialog opens with that row checked.
	 */
	private int filterIndex = 0;
	/**
	 * Choice tapped in the filter dialog but not yet applied. It is copied to filterIndex only
	 * when the save button is pressed, so closing the dialog any other way leaves the list
	 * unchanged.
	 */
	private int pendingFilterIndex = 0;
	/**
	 * Category id used by queryReminders. A value of 0 adds no category clause, so every category
	 * is listed.
	 */
	private int filterCategoryId = 0;
	private int pendingFilterCategoryId = 0;
	/**
	 * Always "ASC" or "DESC". The order menu item toggles it, and queryReminders appends it to the
	 * DATE sort.
	 */
	private String sortOrder = "ASC";
	/**
	 * Filled just before the storage chooser is built, so the item click listener can turn the
	 * chosen index back into a directory name.
	 */
	CharSequence[] sdCardNames;
	boolean filterEnabled = false;
	AlertDialog alertDialog;
	Dialog dialog;
	/**
	 * Default shared preferences, assigned in onCreate. backupReminderIfDue and the adapter's
	 * colour-blind check read it, so it must be set before the first row is bound.
	 */
	SharedPreferences preferences;
	ProgressDialog progressDialog;
	Toolbar toolbar;
	FloatingActionButton fab;

	/**
	 * Opens the database file "dbReminder" at schema version 2. The same file name is copied by
	 * backupToDirectory and restoreFromDirectory, so the two must stay in step.
	 */
	private final SQLiteOpenHelper dbHelper =  new SQLiteOpenHelper( this, "dbReminder", null, 2 ) {
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet. loadReminder, queryReminders
			// and the adapters read these columns through ReminderColumns constants, so renaming a
			// column here needs the matching constant changed too.
			db.execSQL("CREATE TABLE " + ReminderColumns.TABLE_NAME + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, category INTEGER, message TEXT, date FLOAT, expired INTEGER, repeat INTEGER, contactlk TEXT, contactid TEXT, hh_timer INTEGER, mm_timer INTEGER, alarm INTEGER, vibration INTEGER, insistent INTEGER, prealarm INTEGER, int_flag INTEGER, str_flag TEXT  )");
		}

		// Left empty, so opening a file with an older schema version keeps its existing table
		// unchanged while the helper records the new version.
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	};
	/**
	 * METHOD - loadReminder - Query Database with one id as criteria and return Reminder object
	 */
	public static Reminder loadReminder(int reminderId, SQLiteDatabase db) {
		// Builds a full Reminder from one row, or returns null. The id is concatenated into the
		// selection, so only integer ids are used.
		Reminder reminder = new Reminder();
		// Reads only the first row. _id is the primary key, so at most one row can match.
		Cursor cursor = db.query( ReminderColumns.TABLE_NAME, ReminderColumns.PROJECTION, "_id=" + reminderId, null, null, null, null );
		if (cursor.moveToNext()) {
			// The id is taken from the argument, not read from the cursor, and widened to long.
			reminder.id = (long) reminderId;
			reminder.message = cursor.getString(cursor.getColumnIndex(ReminderColumns.MESSAGE));
			reminder.date = cursor.getLong(cursor.getColumnIndex(ReminderColumns.DATE));
			reminder.expired = cursor.getInt(cursor.getColumnIndex(ReminderColumns.EXPIRED));
			reminder.repeat = cursor.getInt(cursor.getColumnIndex(ReminderColumns.REPEAT));
			reminder.type = cursor.getInt(cursor.getColumnIndex(ReminderColumns.TYPE));
			reminder.category = cursor.getInt(cursor.getColumnIndex(ReminderColumns.CATEGORY));
			reminder.lookupKey = cursor.getString(cursor.getColumnIndex(ReminderColumns.CONTACT_LOOKUP_KEY));
			reminder.contactId = cursor.getString(cursor.getColumnIndex(ReminderColumns.CONTACT_ID));
			reminder.hoursCountDown = cursor.getInt(cursor.getColumnIndex(ReminderColumns.HH_TIMER));
			reminder.minutesCountDown = cursor.getInt(cursor.getColumnIndex(ReminderColumns.MM_TIMER));
			reminder.alarm = cursor.getInt(cursor.getColumnIndex(ReminderColumns.ALARM));
			reminder.vibration = cursor.getInt(cursor.getColumnIndex(ReminderColumns.VIBRATION));
			reminder.insistent = cursor.getInt(cursor.getColumnIndex(ReminderColumns.INSISTENT));
			reminder.preAlarm = cursor.getInt(cursor.getColumnIndex(ReminderColumns.PREALARM));
			reminder.intFlag = cursor.getInt(cursor.getColumnIndex(ReminderColumns.INT_FLAG));
			reminder.strFlag = cursor.getString(cursor.getColumnIndex(ReminderColumns.STR_FLAG));
			// On success only the cursor is closed, so the caller's database stays open for
			// further queries.
			cursor.close();
			return reminder;
		} else {
			// On a miss the passed database is closed along with the cursor. A caller that keeps
			// using that database has to reopen it before its next query.
			cursor.close();
			db.close();
			return null;
		}
	}
	/**
	 * METHOD - formatDate - Provide multiple options for date format 
	 */
	public static String formatDate(Long timestamp, int formatStyle, Context context) {
		// Any formatStyle outside 1 to 5 falls through the switch and returns this empty string.
		String date = "";
		// Calendar set to the given timestamp
		Calendar calendar = Calendar.getInstance();
		// timestamp is unboxed here, so a null Long throws NullPointerException.
		calendar.setTimeInMillis(timestamp);
		switch (formatStyle) {
		case 1: // Full date: weekday, day, month and year
			SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
			SimpleDateFormat dayNumFormat = new SimpleDateFormat("dd ", Locale.getDefault());
			SimpleDateFormat monthFormat = new SimpleDateFormat("MMM ", Locale.getDefault());
			SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
			String sWeekDay = dayFormat.format(calendar.getTime());
			// Keeps the first three characters of the weekday name, upper-cases the first, and
			// appends a comma and space. The locale's abbreviation must have at least three
			// characters for substring(1, 3).
			String sDay = new String(sWeekDay.toString().substring(0, 1).toUpperCase(Locale.getDefault()) + sWeekDay.toString().substring(1, 3) + ", ");
			String sDayNum = dayNumFormat.format(calendar.getTime());
			String sMonth = monthFormat.format(calendar.getTime());
			// Same three-character capitalisation for the month. substring(1, 3) drops the
			// trailing space from the "MMM " pattern, so one space is added back before the year.
			sMonth = new String(sMonth.toString().substring(0, 1).toUpperCase(Locale.getDefault()) + sMonth.toString().substring(1, 3)) + " ";
			String sYear = yearFormat.format(calendar.getTime());
			// Result: weekday abbreviation with a comma, two-digit day, month abbreviation and
			// four-digit year, separated by single spaces.
			date = sDay + sDayNum + sMonth + sYear;
			break;
		case 2: // Time: 21:20 or 09:20p
			SimpleDateFormat timeFormat;
			// Uses HH (0-23) or hh (1-12) according to the device's 24-hour setting. With 12-hour
			// time, an AM/PM letter is appended below.
			if (DateFormat.is24HourFormat(context)) {
				timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
			} else {
				timeFormat = new SimpleDateFormat("hh:mm", Locale.getDefault());
			}
			SimpleDateFormat ampmFormat = new SimpleDateFormat("a", Locale.getDefault());
			String ampm = "";
			if (!DateFormat.is24HourFormat(context)) {
				// Keeps only the first character of the locale's AM/PM marker, lower-cased, so an
				// English PM becomes p right after the minutes.
				ampm = ampmFormat.format(calendar.getTime()).substring(0, 1).toLowerCase(Locale.getDefault());
			}
			date = timeFormat.format(calendar.getTime()) + ampm;
			break;
		case 3: // Short: day and month
			SimpleDateFormat dayNumFormat2 = new SimpleDateFormat("dd ", Locale.getDefault());
			SimpleDateFormat monthFormat2 = new SimpleDateFormat("MMM", Locale.getDefault());
			// sDayNum and sMonth were declared in case 1. All cases share one switch scope, and
			// they are assigned fresh here before use.
			sDayNum = dayNumFormat2.format(calendar.getTime());
			sMonth = monthFormat2.format(calendar.getTime());
			// No trailing space is added here, so the result is the two-digit day, a space and the
			// capitalised three-letter month.
			sMonth = new String(sMonth.toString().substring(0, 1).toUpperCase(Locale.getDefault()) + sMonth.toString().substring(1, 3));
			date = sDayNum + sMonth;
			break;
		case 4: // Short: Wed
			SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
			String sWeekday = weekdayFormat.format(calendar.getTime());
			// Three-character weekday with its first letter capitalised, shown in each list row's
			// weekday view.
			sWeekday = new String(sWeekday.toString().substring(0, 1).toUpperCase(Locale.getDefault()) + sWeekday.toString().substring(1, 3));
			date = sWeekday;
			break;
		case 5: // 24 Hours format: 21:20 
			SimpleDateFormat hhFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
			// Always 24-hour, whatever the device setting, unlike style 2.
			date = hhFormat.format(calendar.getTime()); 
			break;
		}
		return date;
	}
	/**
	 * METHOD - refreshCursor - Query the database and issue a new Cursor
	 */
	private void refreshCursor() {
		// Re-queries with the current filter, hide-expired setting and order. changeCursor closes
		// the previous cursor and, in both adapters, rebuilds the header cache for the new row
		// count.
		cursor = queryReminders();
		adapter.changeCursor(cursor);
		adapter.notifyDataSetChanged();
	}
	/**
	 * METHOD - verifyLicense - Verify if valid license and do follow-up action
	 * 			  - If not valid, display error
	 * 			  - If valid, sync and check for expiry
	 * 			  - If expired, display info and exit.
	 */
	public void verifyLicense(final Context context) {
		// Spin progress dialog
		progressDialog = new ProgressDialog(context);
		// The spinner cannot be cancelled by the user. Every outcome below (false result, error,
		// expiry result, or failure to start) therefore dismisses it before doing anything else.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setTitle(context.getResources().getString(R.string.trialVersion));
		progressDialog.setMessage(context.getResources().getString(R.string.msgWaitPlease));
		progressDialog.show();
		// The try covers only building and starting the task. Results arrive later through the
		// listener callbacks, which handle their own failures.
		try {
			// Try full license check
			LicenseCheckTask task = new LicenseCheckTask(new LicenseCheckListener() {
				@Override
				public void onResult(Boolean result) {
					// Only a true result goes on to sync and expiry checking. A false result shows
					// the license error.
					if (result) {
						// Valid license. Start sync task
						ReminderSyncTask reminderSyncTask = new ReminderSyncTask(SmemoryActivity.this, new ReminderSyncListener() {
							@Override
							public void onResult(Boolean result) {}
							@Override
							public void onError(Exception e) {}
						});
						// The sync result and any sync error are ignored. The progress dialog is
						// closed by the expiry check, not by the sync.
						reminderSyncTask.execute();
						// Check for license expiration
						ExpiryCheckTask expiryTask = new ExpiryCheckTask(SmemoryActivity.this, new ExpiryCheckListener() {
							// On the valid-license path, this listener is the one that closes the
							// progress dialog.
							@Override
							public void onResult(Boolean result) {
								// Close progress dialog inside parent activity
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								// true means the license has expired. ExpiredActivity is started
								// and this list finishes, and finish() also stores or clears the
								// category filter.
								if (result) {
									Intent intent1 = new Intent(SmemoryActivity.this, ExpiredActivity.class);
									startActivity(intent1);
									finish();
								}
							}
							@Override
							public void onError(Exception e) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								// A failure in the expiry check is reported the same way as an
								// invalid license.
								LicenseChecker.showLicenseError(SmemoryActivity.this);
							}
						});
						expiryTask.execute();
					} else {
						// Invalid license: the spinner is closed first so the error shown next is
						// not hidden behind it.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						LicenseChecker.showLicenseError(SmemoryActivity.this);
					}
				}
				@Override
				public void onError(Exception e) {
					// An error during the license check itself ends the flow with the license
					// error; no sync or expiry check runs.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					LicenseChecker.showLicenseError(SmemoryActivity.this);
				}
			});
			// Starts the check asynchronously; verifyLicense returns with the spinner still
			// showing.
			task.execute();
		} catch (Exception e1) {
			// If the check cannot be started
			if (progressDialog.isShowing()) {
				// Reached only if creating or starting the task throws. Closing the spinner here
				// keeps the non-cancelable dialog from staying on screen.
				progressDialog.dismiss();
			}
			LicenseChecker.showLicenseError(SmemoryActivity.this);
		}
	}
	/**
	 * METHOD - backupToDirectory - Copy the database to the selected sdcard dir
	 */
	public void backupToDirectory(String sdCardDirName) {
		// Any exception in the file work ends in the catch below, which shows its message.
		try {
			// Backups always go into a nsreminder subfolder of the chosen storage root.
			File sd = new File(sdCardDirName + "/nsreminder/");
			// mkdirs' result is not checked; the canWrite test below decides whether to copy.
			sd.mkdirs();
			// Folder of the live database file, built from the system data directory and this
			// package name.
			File data = new File(Environment.getDataDirectory().toString()+"/data/com.telrodex.android.nsreminder.demo/databases/");
			// When the folder cannot be written, the database stays open and only the failure
			// toast is shown.
			if (sd.canWrite()) {
				String currentDBPath = "dbReminder";
				String backupDBPath = "dbReminder";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);
				// If the live database file is missing, nothing is copied and no message is shown.
				if (currentDB.exists()) {
					// Close database before backup
					database.close();
					// The database and cursor are closed before copying, so the file is copied
					// with no open connection on it. The adapter still holds this closed cursor
					// until changeCursor below.
					cursor.close();
					try (FileChannel src = new FileInputStream(currentDB).getChannel();
							FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
						// Copies the whole file in one transfer from position 0. FileOutputStream
						// truncates the target on opening, so an older backup is fully replaced.
						dst.transferFrom(src, 0, src.size());
					} finally {
						// Reopen cursor and database after backup, also when the copy failed
						database = dbHelper.getWritableDatabase();
						// Reopening through dbHelper and re-querying gives the adapter a live
						// cursor again. changeCursor also rebuilds the header cache.
						cursor = queryReminders();
						adapter.changeCursor(cursor);
					}
					// The toast is made from R.string.msgRepeat and its text replaced at once, so
					// only the success message and the backup file path are shown.
					Toast toast = Toast.makeText(this, R.string.msgRepeat, Toast.LENGTH_LONG);
					toast.setText(getResources().getString(R.string.msgBackupOk) + "\n" + backupDB);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.msgRepeat, Toast.LENGTH_LONG);
				toast.setText(getResources().getString(R.string.msgBackupFailed));
				toast.show();
			}
		} catch (Exception e) {
			// Any failure, including one from the copy, is shown with the exception message on a
			// second line.
			Toast toast = Toast.makeText(this, R.string.msgRepeat, Toast.LENGTH_LONG);
			toast.setText(getResources().getString(R.string.msgBackupFailed) + "\n" + e.getMessage());
			toast.show();
		}
	}
	/**
	 * METHOD - isToday - Returns true if selected Calendar is on the current day
	 */
	public boolean isToday(Calendar cal) {
		// Compares day of month, month and year with the current date in the default time zone.
		// Time of day is ignored, so any moment of today matches.
		Date today = new Date();
		Calendar calToday = Calendar.getInstance();
		calToday.setTime(today);
		int tday = calToday.get(Calendar.DAY_OF_MONTH);
		int tmonth = calToday.get(Calendar.MONTH);
		int tyear = calToday.get(Calendar.YEAR);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);
		if ((tday == day) && (tmonth == month) && (tyear == year)) {
			return true;
		}
		return false;
	}
	/**
	 * METHOD - isSameMonth - Returns true if two different dates are in the same month and year
	 */
	public boolean isSameMonth(Calendar cal1, Calendar cal2) {
		// Only month and year are compared. The same month in different years does not match, and
		// neither does the day.
		int month1 = cal1.get(Calendar.MONTH);
		int year1 = cal1.get(Calendar.YEAR);
		int month2 = cal2.get(Calendar.MONTH);
		int year2 = cal2.get(Calendar.YEAR);
		if ((month1 == month2) && (year1 == year2)) {
			return true;
		}
		return false;
	}
	/**
	 * METHOD - restoreFromDirectory - Replace the database with the selected backup on sdcard dir
	 */
	public void restoreFromDirectory(final String sdCardDirName) {
		// Asks for confirmation first. Only the positive button touches files; the negative button
		// does nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msgRestoreDialogTitle);
		builder.setMessage(R.string.msgRestoreDialogMsg);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.bYes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						try {
							// The reverse of backupToDirectory: the backup under the chosen root's
							// nsreminder folder is copied over the live dbReminder file.
							File data = new File(Environment.getDataDirectory().toString() + "/data/com.telrodex.android.nsreminder.demo/databases/");
							File sd = new File(sdCardDirName + "/nsreminder/");
							File backupDB = new File(sd, "dbReminder");
							File currentDB = new File(data, "dbReminder");
							// When no backup file exists, the live database is left open and
							// untouched and a message says so.
							if (backupDB.exists()) {
								// Close database before replacing with backup one
								database.close();
								// The database and cursor are closed before overwriting, so no
								// open connection keeps using the old file.
								cursor.close();
								// The backup is copied beside the live file first, and only a
								// complete copy replaces it, so a failed copy loses nothing.
								File copyDB = new File(data, "dbReminder.restore");
								try {
									try (FileChannel src = new FileInputStream(backupDB).getChannel();
											FileChannel dst = new FileOutputStream(copyDB).getChannel()) {
										dst.transferFrom(src, 0, src.size());
									}
									if (!copyDB.renameTo(currentDB))
										throw new IOException("dbReminder could not be replaced");
								} finally {
									// Reopen cursor and database after restore, also when it failed
									database = dbHelper.getWritableDatabase();
									// Reopening after the copy makes the helper open the restored
									// file, and the re-query shows its reminders. No alarms are
									// scheduled or cancelled here.
									cursor = queryReminders();
									adapter.changeCursor(cursor);
								}
								Toast toast = Toast.makeText(SmemoryActivity.this, R.string.msgRepeat, Toast.LENGTH_LONG);
								toast.setText(getResources().getString(R.string.msgRestoreOk));
								toast.show();
							} else {
								Toast toast = Toast.makeText(SmemoryActivity.this, R.string.msgRepeat, Toast.LENGTH_LONG);
								toast.setText(getResources().getString(R.string.msgRestoreDbNotExist));
								toast.show();
							}
						} catch (Exception e) {
							// Failures are reported with the exception message.
							Toast toast = Toast.makeText(SmemoryActivity.this, R.string.msgRepeat, Toast.LENGTH_LONG);
							toast.setText(getResources().getString(R.string.msgRestoreFailed) + "\n" + e.getMessage());
							toast.show();
						}
					}
		});
		builder.setNegativeButton(R.string.bNo,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
		});
		builder.create();
		builder.show();
	}
	/**
	 * METHOD - isTomorrow - Returns true if selected Calendar is on the next day
	 */
	public boolean isTomorrow(Calendar cal) {
		// Same comparison as isToday, made against the current moment moved forward one day.
		Date today = new Date();
		Calendar calTomorrow = Calendar.getInstance();
		calTomorrow.setTime(today);
		// Adding to DAY_OF_YEAR rolls over month and year ends, so on the last day of a month,
		// tomorrow is day 1 of the next month.
		calTomorrow.add(Calendar.DAY_OF_YEAR, 1);
		int tday = calTomorrow.get(Calendar.DAY_OF_MONTH);
		int tmonth = calTomorrow.get(Calendar.MONTH);
		int tyear = calTomorrow.get(Calendar.YEAR);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);
		if ((tday == day) && (tmonth == month) && (tyear == year)) {
			return true;
		}
		return false;
	}
	/**
	 * METHOD - isPackageInstalled - Return boolean if a package is installed (available)
	 */
	public boolean isPackageInstalled(String packagename) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed;
			// that exception is the only way false is returned.
			pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	/**
	 * METHOD - finish - Save or clear the category filter before closing
	 */
	@Override
	public void finish() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		// Save or clear filter preference
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// When SaveFilter is on, the current category filter is stored; otherwise 0 is stored.
		// onCreate reads it back only when SaveFilter is on, so turning the setting on later
		// starts unfiltered.
		Boolean saveFilter = preferences.getBoolean("SaveFilter", false);
		if (saveFilter) {
			preferences.edit().putInt("FilterCategoryId", filterCategoryId).apply();
		} else {
			preferences.edit().putInt("FilterCategoryId", 0).apply();
		}
		// The filter is stored before super.finish, so both the normal close and the
		// expired-license paths keep it.
		super.finish();
	}
	/**
	 * METHOD - queryReminders - Return the cursor with the current criteria, ordered by alarm date
	 */
	public Cursor queryReminders() {
		// Read on every query, so changing hideExpired in settings takes effect at the next
		// onStart or onResume re-query.
		Boolean hideExpired = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("hideExpired", false);
		// The always-true _id > 0 start lets every optional clause begin with AND. Example: with
		// hideExpired on and filterCategoryId 3, the selection is ID > 0 AND EXPIRED <> 1 AND
		// CATEGORY = '3', using the ReminderColumns names.
		String selection = ReminderColumns.ID + " > 0 ";
		if (hideExpired) {
			selection += " AND " + ReminderColumns.EXPIRED + " <> 1 ";
		}
		// Sorted by alarm date alone, so rows with the same date come back in no fixed order.
		String sortBy = ReminderColumns.DATE+ " " + sortOrder;
		// A category id of 0 or below adds no clause. The id is written as a quoted literal, and
		// SQLite converts it to a number when comparing it with the INTEGER category column.
		if (filterCategoryId > 0) {
			selection += " AND " + ReminderColumns.CATEGORY + " = '" + filterCategoryId + "'";
		}
		// Returns a new cursor each time. Callers assign it to the cursor field and hand it to
		// changeCursor, which closes the old one.
		return database.query( ReminderColumns.TABLE_NAME, ReminderColumns.PROJECTION, selection, null, null, null, sortBy);
	}
	/**
	 * METHOD - openDropboxBackup - Open the Dropbox activity with the
	 * 			database closed, then reopen it
	 */	
	public void openDropboxBackup() {
		// The database and cursor are closed before DbxUserActivity starts.
		database.close();
		cursor.close();
		final Intent i = new Intent(this, DbxUserActivity.class);
		// startActivity returns at once, so the reopen and re-query below run while the new
		// activity is still starting. onStart and onResume re-query again when this list comes
		// back.
		startActivity(i);
		database = dbHelper.getWritableDatabase();
		cursor = queryReminders();
		adapter.changeCursor(cursor);
	}
	/**
	 * METHOD - backupReminderIfDue - Remind the user to back up data
	 * 			once every two weeks
	 */	
	public void backupReminderIfDue() {
		String lastBackup;
		// "x" means no backup date has ever been stored.
		lastBackup = preferences.getString("lastbackup", "x");
		Calendar calendar = Calendar.getInstance();
		// Truncating to midnight makes the interval count whole days from the start of the day.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Long now = calendar.getTimeInMillis();
		// The first call only stores today's midnight; no reminder is shown.
		if (lastBackup.equals("x")) {
			lastBackup = now.toString();
			preferences.edit().putString("lastbackup", String.valueOf(now)).apply();
		}
		// Check backup once every two weeks (14 * 24 * 3600 * 1000)
		if ( (now - Long.parseLong(lastBackup)) >= 1209600000L){
			MyApp.showToast(this, R.string.msgBackupData, Toast.LENGTH_LONG);
			MyApp.showToast(this, R.string.msgBackupData, Toast.LENGTH_LONG);
			preferences.edit().putString("lastbackup", String.valueOf(now)).apply();
		}
	}
	/**
	 * METHOD - process result when EditAlarmActivity closed
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays 0 unless requestCode is 1 or 2.
		Long databaseEntryId = 0L;
		// Only RESULT_OK writes anything. Any other result leaves the database, notifications and
		// alarms unchanged.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle1 = null;
			ContentValues values = new ContentValues();
			Reminder reminder1 = new Reminder();
			// The editor returns the Reminder as the parcelable "reminder" inside the bundle extra
			// "values".
			bundle1 = data.getBundleExtra("values");
			reminder1 = bundle1.getParcelable("reminder");
			// Every column except _id is written, so an update replaces all of the row's contents
			// with the edited reminder.
			values.put(ReminderColumns.MESSAGE, reminder1.message);
			values.put(ReminderColumns.DATE, reminder1.date);
			values.put(ReminderColumns.EXPIRED, reminder1.expired);
			values.put(ReminderColumns.REPEAT, reminder1.repeat);
			values.put(ReminderColumns.TYPE, reminder1.type);
			values.put(ReminderColumns.CATEGORY, reminder1.category);
			values.put(ReminderColumns.CONTACT_LOOKUP_KEY, reminder1.lookupKey);
			values.put(ReminderColumns.CONTACT_ID, reminder1.contactId);
			values.put(ReminderColumns.HH_TIMER, reminder1.hoursCountDown);
			values.put(ReminderColumns.MM_TIMER, reminder1.minutesCountDown);
			values.put(ReminderColumns.ALARM, reminder1.alarm);
			values.put(ReminderColumns.VIBRATION, reminder1.vibration);
			values.put(ReminderColumns.INSISTENT, reminder1.insistent);
			values.put(ReminderColumns.PREALARM, reminder1.preAlarm);
			values.put(ReminderColumns.INT_FLAG, reminder1.intFlag);
			values.put(ReminderColumns.STR_FLAG, reminder1.strFlag);
			// Asks the helper for the writable database again before writing, instead of relying
			// on the field's current state.
			database = dbHelper.getWritableDatabase();
			switch (requestCode) {
			// Request code 1 comes from the add button and the add menu items. insert returns the
			// new row id, which keys the alarm below.
			case 1:
				databaseEntryId = database.insert( ReminderColumns.TABLE_NAME, null, values );
				Toast.makeText(this, R.string.msgInsert, Toast.LENGTH_LONG).show();
				break;
			// Request code 2 comes from tapping a row or from the launch extras. The row keeps its
			// id.
			case 2:
				databaseEntryId = reminder1.id;
				database.update( ReminderColumns.TABLE_NAME, values, "_id=" + reminder1.id, null );
				Toast toast1 = Toast.makeText(this, R.string.msgUpdate, Toast.LENGTH_LONG);
				// Cancel the notification of this reminder that might be active
				NotificationManager mNotificationManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancels the notification whose id equals the reminder id, narrowed to int.
				mNotificationManager2.cancel(reminder1.id.intValue());
				toast1.show();
				break;
			default:
			}
			// Schedule the alarm intent for the broadcast receiver.
			Intent bcpIntent = new Intent( this, AlarmReceiver.class );
			// The receiver gets the row id as the long extra "id".
			bcpIntent.putExtra("id", databaseEntryId);
			// The row id is also the PendingIntent request code, so each reminder gets its own
			// PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of an existing one, so
			// editing a reminder reuses the same PendingIntent.
			PendingIntent bCpIntent = PendingIntent.getBroadcast(this, databaseEntryId.intValue(), bcpIntent, PendingIntent.FLAG_UPDATE_CURRENT );
			// The reminder's date is the trigger time passed to MyApp.scheduleAlarm.
			MyApp.scheduleAlarm(this, reminder1.date, bCpIntent);
			break;
		default:
		}
	}
	/**
	 * METHOD - onContextItemSelected - No context actions
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Reports every context item as handled, without doing anything.
		return true;
	}
	/**
	 * METHOD - onCreate - Activity created 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set language 
		Configuration config1 = getBaseContext().getResources().getConfiguration();
		MyApp.applyLocale(config1, getBaseContext());
		// Layout loading
		setContentView(R.layout.mainlist);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.nsreminder_dm);
		ListView list = (ListView) findViewById(R.id.mainList);
		fab = (FloatingActionButton) findViewById(R.id.fab);
		// The floating button first runs the two-week backup reminder check, then opens
		// EditAlarmActivity for a normal reminder (addType 1) with request code 1, so the result
		// is inserted.
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backupReminderIfDue();
				Bundle bundle = new Bundle();
				bundle.putInt("addType", 1);
				final Intent intent = new Intent(SmemoryActivity.this, EditAlarmActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
		// Create preferences object
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// With SaveFilter on, restores the stored category and finds its list position so the
		// filter dialog preselects it. The pending values start equal to the applied ones, so
		// saving the dialog unchanged keeps the same filter.
		Boolean saveFilter = preferences.getBoolean("SaveFilter", false);
		if (saveFilter) {
			filterCategoryId = preferences.getInt("FilterCategoryId", 0);
			pendingFilterCategoryId = filterCategoryId;
			Category cat = new Category();
			ArrayList<Category> listCat = cat.loadCategories(this, 1);
			filterIndex = cat.indexOfId(listCat, filterCategoryId);
			pendingFilterIndex = filterIndex;
		}
		// The database and cursor must exist before the adapter is built, because both adapter
		// constructors size their header cache from the cursor field.
		database = dbHelper.getWritableDatabase();
		cursor = queryReminders();
		// Assigns the array to ListVIew through a CursorAdapter.
		if (MyApp.sdkVersion >= 11) {
			adapter = new ReminderCursorAdapter( this, R.layout.rowlist, cursor, columnNames, viewIds, 1 );
		} else {
			adapter = new ReminderCursorAdapterLegacy( this, R.layout.rowlist, cursor, columnNames, viewIds );
		}
		list.setAdapter(adapter);
		list.setDivider(new ColorDrawable(0xFF4D4D4D));
		list.setDividerHeight(1);
		// The emptyList view is shown instead of the list when the cursor has no rows.
		list.setEmptyView(findViewById(R.id.emptyList));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears the state background bindView gave the tapped row.
				view.setBackgroundResource(0);
				// The list passes the row's _id as id; it is narrowed to int for loadReminder. A
				// null result opens nothing, and the database that loadReminder closed on the miss
				// is reopened.
				Reminder reminder = loadReminder((int)id, database);
				if (reminder != null) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("values", reminder);
					bundle.putInt("addType", reminder.type);
					final Intent intent = new Intent(SmemoryActivity.this, EditAlarmActivity.class);
					intent.putExtras(bundle);
					// Request code 2 makes onActivityResult update the row instead of inserting
					// one.
					startActivityForResult(intent, 2);
				} else {
					database = dbHelper.getWritableDatabase();
				}
			}
		});
		// When the activity is launched with an addType extra of 1 or 2, the whole launch bundle
		// is forwarded to the editor with request code 2, so the result is saved as an update.
		// A recreated activity (savedInstanceState set) has already forwarded it.
		if (savedInstanceState == null && getIntent().getExtras() != null) {
			final Bundle bundle = getIntent().getExtras();
			int addType = bundle.getInt("addType");
			switch (addType) {
			case 1:
			case 2:
				Intent i = new Intent(this, EditAlarmActivity.class);
				i.putExtras(bundle);
				startActivityForResult(i, 2);
				break;
			}
		}
		// Runs only when MyApp.isFullVersion is set. If LicenseChecker already reports expiry,
		// ExpiredActivity replaces the list and verifyLicense is not called.
		if (MyApp.isFullVersion) {
			toolbar.setSubtitle(R.string.trialVersion);
			if(!LicenseChecker.isExpired(this)) {
				verifyLicense(SmemoryActivity.this);
			} else {
				Intent i = new Intent(this, ExpiredActivity.class);
				startActivity(i);
				finish();
			} 
		}
	}
	/**
	 * METHOD - onCreateContextMenu - No context menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}
	/**
	 * METHOD - onCreateOptionsMenu - Define the menu layout
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem itemDownload = menu.findItem(R.id.action_main_download);
		// The download item is hidden unless MyApp.isFullVersion is set.
		if (!MyApp.isFullVersion) {
			itemDownload.setVisible(false);
		}
		return true;
	}
	/**
	 * METHOD - onDestroy - Kill the activity
	 */
	@Override
	protected void onDestroy() {
		// Releases the activity's cursor and database. The adapter holds the same cursor object.
		super.onDestroy();
		cursor.close();
		database.close();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key release, and the event is then also passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * METHOD - onOptionsItemSelected - Capture clicks and perform respective
	 * 		  - actions. 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// Both add items use request code 1 (insert). They differ only in addType: 1 for a normal
		// reminder, 2 for a timer.
		case R.id.action_main_add_normal:
			Bundle bundle = new Bundle();
			bundle.putInt("addType", 1);
			final Intent i1 = new Intent(SmemoryActivity.this, EditAlarmActivity.class);
			i1.putExtras(bundle);
			startActivityForResult(i1, 1);
			break;
		case R.id.action_main_add_timer:
			Bundle bundle2 = new Bundle();
			bundle2.putInt("addType", 2);
			final Intent i2 = new Intent(SmemoryActivity.this, EditAlarmActivity.class);
			i2.putExtras(bundle2);
			startActivityForResult(i2, 1);
			break;
		case R.id.action_main_filter:
			AlertDialog.Builder builderFilter = new AlertDialog.Builder(this);
			builderFilter.setTitle(R.string.lbFilterTitle);
			Category cat = new Category();
			// Categories are loaded fresh each time the dialog opens. filterIndex marks the
			// checked and highlighted row, and the pending choice starts from the applied filter.
			pendingFilterIndex = filterIndex;
			pendingFilterCategoryId = filterCategoryId;
			final ArrayList<Category> categoriesFilter = cat.loadCategories(this, 1);
			builderFilter.setSingleChoiceItems(new FilterAdapter(getBaseContext(), R.layout.rowspinner, categoriesFilter, filterIndex), filterIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogFilter, int item) {
					// Mark selected position
					AlertDialog alert = (AlertDialog) dialogFilter;
					// The dialog's list uses the FilterAdapter passed above, so the cast holds.
					// Its highlight moves to the tapped row.
					FilterAdapter fAdapter = (FilterAdapter) alert.getListView().getAdapter();
					fAdapter.setSelectedPosition(item);
					fAdapter.notifyDataSetChanged();
					// Maps the list position to a category id. Nothing is queried until the save
					// button is pressed.
					int id = new Category().idAtIndex(categoriesFilter, item);
					pendingFilterIndex = item;
					pendingFilterCategoryId = id;
				}
			});
			builderFilter.setPositiveButton(R.string.bSaveFilter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Applies the pending choice and re-queries. changeCursor also clears the
					// header cache, so headers are worked out again for the filtered rows.
					filterIndex = pendingFilterIndex;
					filterCategoryId = pendingFilterCategoryId;
					cursor = queryReminders();
					adapter.changeCursor(cursor);
				}
			});
			builderFilter.setNegativeButton(R.string.bRemoveFilter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Removing the filter sets id 0 and the first list position, then re-queries
					// with no category clause.
					filterIndex = 0;
					filterCategoryId = 0;
					cursor = queryReminders();
					adapter.changeCursor(cursor);
					dialog.cancel();
				}
			});
			builderFilter.create();
			builderFilter.show();
			break;
		case R.id.action_main_order:
			// Toggles between ascending and descending date order and re-queries at once; headers
			// are recomputed for the new order.
			if ("ASC".equals(sortOrder)) {
				sortOrder = "DESC";
			} else {
				sortOrder = "ASC";
			}
			cursor = queryReminders();
			adapter.changeCursor(cursor);
			break;
		case R.id.action_main_settings:
			Intent i3 = new Intent(this, SettingsActivity.class);
			startActivity(i3);
			break;
		case R.id.action_main_backup_DB:
			// Closes and reopens the database around DbxUserActivity; see openDropboxBackup.
			openDropboxBackup();
			break;
		case R.id.action_main_backup_SD:
			// The toast appears before the dialog. The dialog offers backup on its positive button
			// and restore on its negative button.
			MyApp.showToast(getBaseContext(), R.string.msgAvailableOnlyAndroidVerSD, Toast.LENGTH_LONG);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.menuBackupTitle_SD);
			builder.setCancelable(true);
			builder.setMessage(R.string.msgBackup);
			builder.setPositiveButton(R.string.bBackup, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					AlertDialog.Builder builderSub = new AlertDialog.Builder(SmemoryActivity.this);
					builderSub.setTitle(R.string.dialogSdcardTitle);
					HashSet<String> dirsSet = MyApp.getMountedStorageDirs(getBaseContext());
					// The storage roots come from a HashSet, so their order in the chooser is not
					// fixed. The array is kept in sdCardNames for the click listener.
					sdCardNames = dirsSet.toArray(new CharSequence[dirsSet.size()]);
					builderSub.setItems(sdCardNames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogSub, int id) {
							String sdCardDirName = sdCardNames[id].toString();
							// Copies the live database into the chosen root's nsreminder folder,
							// then closes the chooser.
							backupToDirectory(sdCardDirName);
							dialogSub.cancel();
						}
					});
					alertDialog = builderSub.create();
					alertDialog.show();
				}
			});
			builder.setNegativeButton(R.string.bRestore, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The restore chooser is offered only when MyApp.isFullVersion is false.
					// Otherwise a message about the full version is shown.
					if (!MyApp.isFullVersion) {
						AlertDialog.Builder builderSub2 = new AlertDialog.Builder(SmemoryActivity.this);
						builderSub2.setTitle(R.string.dialogSdcardTitle);
						HashSet<String> dirsSet = MyApp.getMountedStorageDirs(getBaseContext());
						sdCardNames = (CharSequence[]) dirsSet.toArray(new CharSequence[dirsSet.size()]);
						builderSub2.setItems(sdCardNames, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogSub2, int id) {
								String sdCardDirName = sdCardNames[id].toString();
								// restoreFromDirectory asks for confirmation before overwriting
								// anything.
								restoreFromDirectory(sdCardDirName);
								dialogSub2.cancel();
							}
						});
						alertDialog = builderSub2.create();
						alertDialog.show();
					} else {
						MyApp.showToast(SmemoryActivity.this, R.string.msgAvailableOnlyFullVersion, Toast.LENGTH_LONG);
					}
				}
			});
			builder.create();
			builder.show();
			break;
		case R.id.action_main_download:
			String linkSite = getResources().getString(R.string.fullVerLinkGoogleBrowser);
			// The web link is used by default. The store-app link is used when the package named
			// by MyApp.marketPackageName is installed.
			if (isPackageInstalled(MyApp.marketPackageName)) {
				linkSite = getResources().getString(R.string.fullVerLinkAppGoogle);
			}
			Intent iDown = new Intent(Intent.ACTION_VIEW, Uri.parse(linkSite));
			startActivity(iDown);
			break;
		case R.id.action_main_videoguide:
			Intent iTutorialVideo = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/playlist?list=EXAMPLE_PLAYLIST_ID"));
			startActivity(iTutorialVideo);
			break;
		case R.id.action_main_help:
			Intent iHelp = new Intent(this, ChangeLogActivity.class);
			startActivity(iHelp);
			break;
		case R.id.action_main_about:
			Intent i5 = new Intent(this, InfoActivity.class);
			startActivity(i5);
			break;
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}
	/**
	 * METHOD - onRestoreInstanceState - Recall last status when rotating screen,
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keys must match onSaveInstanceState. Pending dialog choices are not saved, so only the
		// applied filter and order survive a rotation.
		filterCategoryId = savedInstanceState.getInt("FilterCategoryId");
		filterIndex = savedInstanceState.getInt("FilterCategory");
		sortOrder = savedInstanceState.getString("Order");
		// Runs after onStart, so this re-query replaces onStart's with the restored filter and
		// order before onResume queries again.
		cursor = queryReminders();
		adapter.changeCursor(cursor);
	}
	/**
	 * METHOD - onResume - Activity in action 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Re-queries whenever the activity comes back to the front, picking up rows written while
		// it was hidden and the current hideExpired setting.
		refreshCursor();
	}
	/**
	 * METHOD - onSaveInstanceState - Save status of the object when rotating screen
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves only the applied filter and order; the cursor and the header cache are rebuilt
		// from them.
		super.onSaveInstanceState(savedInstanceState);
		// Save UI state changes to the savedInstanceState.
		savedInstanceState.putInt("FilterCategoryId", filterCategoryId);
		savedInstanceState.putInt("FilterCategory", filterIndex);
		savedInstanceState.putString("Order", sortOrder);
	}
	/**
	 * METHOD - onStart - Activity started
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Re-queries before the list becomes visible. onResume queries again right after, so a
		// normal return runs the query twice.
		refreshCursor();
	}
	/**
	 * METHOD - onStop - Activity stopped
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * CLASS - ReminderCursorAdapter - Populate data into listview from database 
	 */
	public class ReminderCursorAdapter extends SimpleCursorAdapter {
		private Context context;
		private int layoutRes;
		/**
		 * Colours chosen in bindView for the row being bound and applied to its text views at the
		 * end of the same call.
		 */
		public int textColor;
		public int subTextColor;
		/**
		 * Header decision per row position: 0 not yet worked out, 1 none, 2 Today, 3 Tomorrow, 4
		 * month and maybe year, 5 Today plus month, 6 Tomorrow plus month. It is sized to the row
		 * count and rebuilt on every changeCursor.
		 */
		private int[] dayDividerStates;
 
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public ReminderCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			this.context = context;
			this.layoutRes = layout;
			// Sized from the activity's cursor field, not the parameter c. onCreate assigns that
			// field just before building the adapter, so both have the same row count.
			dayDividerStates = cursor == null ? null : new int[cursor.getCount()];
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// bindView receives the cursor already positioned on the row to draw.
			int type = cursor.getInt(cursor.getColumnIndex(ReminderColumns.TYPE));
			String message = cursor.getString(cursor.getColumnIndex(ReminderColumns.MESSAGE));
			Long date = cursor.getLong(cursor.getColumnIndex(ReminderColumns.DATE));
			int expired = cursor.getInt(cursor.getColumnIndex(ReminderColumns.EXPIRED));
			int category = cursor.getInt(cursor.getColumnIndex(ReminderColumns.CATEGORY));
			int alarm = cursor.getInt(cursor.getColumnIndex(ReminderColumns.ALARM));
			int vibration = cursor.getInt(cursor.getColumnIndex(ReminderColumns.VIBRATION));
			int insistent = cursor.getInt(cursor.getColumnIndex(ReminderColumns.INSISTENT));
			int repeat = cursor.getInt(cursor.getColumnIndex(ReminderColumns.REPEAT));
			String lookupKey = cursor.getString(cursor.getColumnIndex(ReminderColumns.CONTACT_LOOKUP_KEY));
			// Fade icons depending on attribute settings
			ImageView iconAl = (ImageView) view.findViewById(R.id.iconAlarm);
			ImageView iconIn = (ImageView) view.findViewById(R.id.iconInsistent);
			ImageView iconVi = (ImageView) view.findViewById(R.id.iconVibrate);
			ImageView iconRe = (ImageView) view.findViewById(R.id.iconRepeating);
			ImageView iconCo = (ImageView) view.findViewById(R.id.iconCall);
			// A flag of 0 fades its icon to alpha 70; any other value shows it at the full 255.
			if (alarm == 0) {
				MyApp.setViewsAlpha(iconAl, null, 70);
			} else {
				MyApp.setViewsAlpha(iconAl, null, 255);
			}
			if (insistent == 0) {
				MyApp.setViewsAlpha(iconIn, null, 70);
			} else {
				MyApp.setViewsAlpha(iconIn, null, 255);
			}
			if (vibration == 0) {
				MyApp.setViewsAlpha(iconVi, null, 70);
			} else {
				MyApp.setViewsAlpha(iconVi, null, 255);
			}
			if (repeat == 0) {
				MyApp.setViewsAlpha(iconRe, null, 70);
			} else {
				MyApp.setViewsAlpha(iconRe, null, 255);
			}
			// An empty contact lookup key fades the call icon.
			if (lookupKey.equals("")) {
				MyApp.setViewsAlpha(iconCo, null, 70);
			} else {
				MyApp.setViewsAlpha(iconCo, null, 255);
			}
			// Date of this reminder
			Date calDate = new Date(date);
			Calendar calDateCurrent = Calendar.getInstance();
			calDateCurrent.setTime(calDate);
			// Current time, used to compute the time left
			Calendar calToday = Calendar.getInstance();
			calToday.setTimeInMillis(System.currentTimeMillis());
			String timeLeft = "";
			// expired 0 shows time left, 1 the expired label and 2 the postponed label. Any other
			// value leaves the text empty.
			switch (expired) {
			case 0:
				// Check timeLeft
				Long difference = (date - calToday.getTimeInMillis());
				Long days = difference / (24 * 60 * 60 * 1000);
				difference -= (days * (24 * 60 * 60 * 1000));
				Long hours = difference / (60 * 60 * 1000);
				difference -= (hours * (60 * 60 * 1000));
				Long minutes = difference / (60 * 1000);
				int dayLeft = (int) (0 + days);
				int hourLeft = (int) (0 + hours);
				int minuteLeft = (int) (0 + minutes);
				String dd = getResources().getString(R.string.lbAbbrevDays);
				String hh = getResources().getString(R.string.lbAbbrevHours);
				String mm = getResources().getString(R.string.lbAbbrevMinutes);
				String le = " " + getResources().getString(R.string.lbLeft);
				// Shows the largest non-zero unit and every smaller one, so 0 days, 2 hours and 5
				// minutes prints only hours and minutes. Under one minute shows the
				// less-than-a-minute text.
				if (dayLeft > 0) {
					timeLeft = dayLeft + dd + " " + hourLeft + hh + " " + minuteLeft + mm + le;
				} else {
					if (hourLeft > 0) {
						timeLeft = hourLeft + hh + " " + minuteLeft + mm + le;
					} else {
						if(minuteLeft > 0) {
							timeLeft = minuteLeft + mm + le;
						} else if (minuteLeft == 0) {
							timeLeft = getResources().getString(R.string.lbLess1Minute);
						}
					}
				}
				// Get background style based on remaining time
				if (date < calToday.getTimeInMillis()) {
					// A pending reminder whose time has passed is labelled and coloured as
					// postponed. This replaces the time-left text, which for a past time is empty
					// or the under-a-minute text.
					timeLeft = getResources().getString(R.string.lbPostponed);
					// The colour-blind preference swaps in a second palette for each state.
					if (preferences.getBoolean("prefColorBlind", false)) {
						textColor = ContextCompat.getColor(context, R.color.BlindPostponedFont01);
						subTextColor = ContextCompat.getColor(context, R.color.BlindPostponedFont02);
						view.setBackgroundResource(R.color.BlindPostponedBg);
					} else {
						textColor = ContextCompat.getColor(context, R.color.PostponedFont01);
						subTextColor = ContextCompat.getColor(context, R.color.PostponedFont02);
						view.setBackgroundResource(R.color.PostponedBg);
					}
				} else {
					if (preferences.getBoolean("prefColorBlind", false)) {
						textColor = ContextCompat.getColor(context, R.color.BlindNormalFont01);
						subTextColor = ContextCompat.getColor(context, R.color.BlindNormalFont02);
						view.setBackgroundResource(R.color.BlindNormalBg);
					} else {
						textColor = ContextCompat.getColor(context, R.color.NormalFont01);
						subTextColor = ContextCompat.getColor(context, R.color.NormalFont02);
						view.setBackgroundResource(R.color.NormalBg);
					}
				}
				break;
			case 1:
				// Expired alarms
				timeLeft = getResources().getString(R.string.lbExpired);
				if (preferences.getBoolean("prefColorBlind", false)) {
					view.setBackgroundResource(R.color.BlindExpiredBg);
					textColor = ContextCompat.getColor(context, R.color.BlindExpiredFont01);
					subTextColor = ContextCompat.getColor(context, R.color.BlindExpiredFont02);
				} else {
					view.setBackgroundResource(R.color.ExpiredBg);
					textColor = ContextCompat.getColor(context, R.color.ExpiredFont01);
					subTextColor = ContextCompat.getColor(context, R.color.ExpiredFont02);
				}
				break;
			case 2:
				timeLeft = getResources().getString(R.string.lbPostponed);
				if (preferences.getBoolean("prefColorBlind", false)) {
					view.setBackgroundResource(R.color.BlindPostponedBg);
					textColor = ContextCompat.getColor(context, R.color.BlindPostponedFont01);
					subTextColor = ContextCompat.getColor(context, R.color.BlindPostponedFont02);
				} else {
					view.setBackgroundResource(R.color.PostponedBg);
					textColor = ContextCompat.getColor(context, R.color.PostponedFont01);
					subTextColor = ContextCompat.getColor(context, R.color.PostponedFont02);
				}
				break;
			}
			// The position is read from the activity's cursor. It is the same object as the cursor
			// parameter, because changeCursor is only ever given that field.
			int position = SmemoryActivity.this.cursor.getPosition();
			boolean showSeparator = false;
			// Manual cache of calculated days to avoid long multiple processing
			switch (dayDividerStates[position]) {
			// Cached codes skip the date comparisons when a row is bound again while scrolling.
			case 1: // No separator
				showSeparator = false;
				break;
			case 2: // Today after other days
				showSeparator = true;
				break;
			case 3: // Tomorrow after other days
				showSeparator = true;
				break;
			case 4: // Other days, in other month or after first alarm 
				showSeparator = true;
				break;
			case 5: // Today, first alarm or new month
				showSeparator = true;
				break;
			case 6: // Tomorrow, first alarm or new month
				showSeparator = true;
				break;
			default: // Not yet processed
				// Position 0 always gets a header. Today and tomorrow rows also show the month;
				// any other day shows the month label.
				if (position == 0 ) {
					// Always show separator for first item
					showSeparator = true;
					if (isToday(calDateCurrent) ) {
						dayDividerStates[position] = 5;
					} else if (isTomorrow(calDateCurrent)) {
						dayDividerStates[position] = 6;
					} else {
						dayDividerStates[position] = 4;
					}
				} else if (isToday(calDateCurrent)) {
					// Today: check if show separator
					Cursor cursorPrevious = SmemoryActivity.this.cursor;
					// Moving the shared cursor also moves the cursor parameter, so the next line
					// reads the previous row's date. The position is restored at the end of the
					// branch so the adapter still sees the current row.
					cursorPrevious.moveToPosition(position - 1);
					Long timestampPrevious;
					timestampPrevious = cursor.getLong(cursor.getColumnIndex(ReminderColumns.DATE));
					Date calDatePrevious = new Date(timestampPrevious);
					Calendar calDatePreviousCurrent = Calendar.getInstance();
					calDatePreviousCurrent.setTime(calDatePrevious);
					// A today row after a non-today row gets the Today label. If the previous row
					// is in another month or year, the month is shown too (code 5). Consecutive
					// today rows get no header.
					if (isToday(calDateCurrent) && !isToday(calDatePreviousCurrent)) {
						showSeparator = true;
						dayDividerStates[position] = 2;
						if (!isSameMonth(calDatePreviousCurrent, calDateCurrent)) {
							showSeparator = true;
							dayDividerStates[position] = 5;
						}
					} else {
						showSeparator = false;
						dayDividerStates[position] = 1;
					}
					cursorPrevious.moveToPosition(position);
				} else if (isTomorrow(calDateCurrent)) {
					// Tomorrow: check if show separator
					Cursor cursorPrevious = SmemoryActivity.this.cursor;
					cursorPrevious.moveToPosition(position - 1);
					Long timestampPrevious;
					timestampPrevious = cursor.getLong(cursor.getColumnIndex(ReminderColumns.DATE));
					Date calDatePrevious = new Date(timestampPrevious);
					Calendar calDatePreviousCurrent = Calendar.getInstance();
					calDatePreviousCurrent.setTime(calDatePrevious);
					// Same rule as for today, with codes 3 and 6 and the Tomorrow label.
					if (isTomorrow(calDateCurrent) && !isTomorrow(calDatePreviousCurrent)) {
						showSeparator = true;
						dayDividerStates[position] = 3;
						if (!isSameMonth(calDatePreviousCurrent, calDateCurrent)) {
							showSeparator = true;
							dayDividerStates[position] = 6;
						}
					} else {
						showSeparator = false;
						dayDividerStates[position] = 1;
					}
					cursorPrevious.moveToPosition(position);
				} else if (!isToday(calDateCurrent) && !isTomorrow(calDateCurrent)) {
					// Other days: check if show separator
					Cursor cursorPrevious = SmemoryActivity.this.cursor;
					cursorPrevious.moveToPosition(position - 1);
					Long timestampPrevious;
					timestampPrevious = cursor.getLong(cursor.getColumnIndex(ReminderColumns.DATE));
					Date calDatePrevious = new Date(timestampPrevious);
					Calendar calDatePreviousCurrent = Calendar.getInstance();
					calDatePreviousCurrent.setTime(calDatePrevious);
					// Other days get a month label when the month or year changes, or right after
					// a today or tomorrow row, so the month heading comes back after those groups.
					if (!isSameMonth(calDatePreviousCurrent, calDateCurrent)) {
						showSeparator = true;
						dayDividerStates[position] = 4;
					} else {
						showSeparator = false;
						dayDividerStates[position] = 1;
						if (isToday(calDatePreviousCurrent) || isTomorrow(calDatePreviousCurrent)) {
							showSeparator = true;
							dayDividerStates[position] = 4;
						}
					}
					cursorPrevious.moveToPosition(position);
				}
			}
			TextView viewHeader1 = (TextView) view.findViewById(R.id.tDividerDay);
			TextView viewHeader2 = (TextView) view.findViewById(R.id.tDividerMonth);
			// Both headers are hidden first, because list rows are recycled and may still show a
			// previous row's header.
			viewHeader1.setVisibility(View.GONE);
			viewHeader2.setVisibility(View.GONE);
			// Four or more M letters produce the full month name.
			SimpleDateFormat monthFormat = new SimpleDateFormat("MMMMMMMMMMMMMM", Locale.getDefault());
			// The divider setting, on by default, can hide every header while the cache is still
			// filled.
			showSeparator = Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("divider", true))? showSeparator: false;
			if (showSeparator) {
				switch (dayDividerStates[position]) {
				case 2:
					viewHeader1.setVisibility(View.VISIBLE);
					viewHeader1.setText(R.string.lbToday);
					break;
				case 3:
					viewHeader1.setVisibility(View.VISIBLE);
					viewHeader1.setText(R.string.lbTomorrow);
					break;
				case 4:
					Date currDate5 = new Date();
					Calendar currCal5 = Calendar.getInstance();
					currCal5.setTime(currDate5);
					int currYear5 = currCal5.get(Calendar.YEAR);
					int cursorYear5 = calDateCurrent.get(Calendar.YEAR);
					// The year is added only when it differs from the current year; otherwise the
					// label ends with a space.
					String sYear5 = currYear5 != cursorYear5? String.valueOf(cursorYear5) : "";
					String sMonth5 = monthFormat.format(calDateCurrent.getTime());
					// Capitalises only the first letter of the full month name.
					sMonth5 = new String(sMonth5.toString().substring(0, 1).toUpperCase(Locale.getDefault()) + sMonth5.toString().substring(1));
					viewHeader2.setVisibility(View.VISIBLE);
					viewHeader2.setText(sMonth5 + " " + sYear5);
					break;
				case 5:
					viewHeader1.setVisibility(View.VISIBLE);
					viewHeader1.setText(R.string.lbToday);
					String sMonth6 = monthFormat.format(calDateCurrent.getTime());
					sMonth6 = new String(sMonth6.toString().substring(0, 1).toUpperCase(Locale.getDefault()) + sMonth6.toString().substring(1));
					viewHeader2.setVisibility(View.VISIBLE);
					viewHeader2.setText(sMonth6);
					break;
				case 6:
					viewHeader1.setVisibility(View.VISIBLE);
					viewHeader1.setText(R.string.lbTomorrow);
					String sMonth7 = monthFormat.format(calDateCurrent.getTime());
					sMonth7 = new String(sMonth7.toString().substring(0, 1).toUpperCase(Locale.getDefault()) + sMonth7.toString().substring(1));
					viewHeader2.setVisibility(View.VISIBLE);
					viewHeader2.setText(sMonth7);
					break;
				}
			}
			TextView textViewDayNum = (TextView) view.findViewById(R.id.tDayMonth);
			// formatDate styles 3, 4 and 2 supply day and month, weekday, and time.
			textViewDayNum.setText(formatDate(date, 3, getBaseContext()));
			textViewDayNum.setTextColor(textColor);
			TextView textViewWeekday = (TextView) view.findViewById(R.id.tWeekDay);
			textViewWeekday.setText(formatDate(date, 4, getBaseContext()));
			textViewWeekday.setTextColor(subTextColor);
			TextView textViewMessage = (TextView) view.findViewById(R.id.tMessage);
			textViewMessage.setText(message);
			textViewMessage.setTextColor(subTextColor);
			TextView textViewTimeLeft = (TextView) view.findViewById(R.id.tTime);
			// The time in brackets, followed by the time-left or state text.
			textViewTimeLeft.setText("[" + formatDate(date, 2, getBaseContext()) + "] " + timeLeft);
			textViewTimeLeft.setTextColor(textColor);
			ImageView imageViewType = (ImageView) view.findViewById(R.id.tType);
			// Only types 1 and 2 set icons. The category picture is found by name, so category 4
			// looks up drawable cat4_3; getIdentifier returns 0 when no such drawable exists.
			switch (type) {
			case 1:
				textViewTimeLeft.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getBaseContext(), R.drawable.i_normal_1), null, null, null);
				imageViewType.setImageResource(getResources().getIdentifier("cat"+category+"_3", "drawable", context.getPackageName()));
				break;
			case 2:
				textViewTimeLeft.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getBaseContext(), R.drawable.i_timer_1), null, null, null);
				imageViewType.setImageResource(getResources().getIdentifier("cat"+category+"_3", "drawable", context.getPackageName()));
				break;
			}
		}
		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			// A new cursor can differ in row count and order, so the cache is rebuilt empty and
			// every row is worked out again.
			dayDividerStates = cursor == null ? null : new int[cursor.getCount()];
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Make sure language is used correctly
			Configuration config = getBaseContext().getResources().getConfiguration();
			// newView only inflates the row layout; all data is set in bindView.
			MyApp.applyLocale(config, getBaseContext());
			return LayoutInflater.from(context).inflate(layoutRes, parent, false);
		}
	}
	/**
	 * CLASS - ReminderCursorAdapterLegacy - Populate data into listview from database 
	 * 			Note: in order to support android version < 3.0 honeycomb 
	 */
	public class ReminderCursorAdapterLegacy extends SimpleCursorAdapter {
		private Context context;
		private int layoutRes;
		private int[] dayDividerStates;

		/**
		 * Same row content and header logic as ReminderCursorAdapter, built through the
		 * constructor without flags for older platform levels. Rows use plain state backgrounds
		 * and keep the layout's text colours.
		 */
		public ReminderCursorAdapterLegacy(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			this.context = context;
			this.layoutRes = layout;
			// Sized from the activity's cursor field, as in ReminderCursorAdapter.
			dayDividerStates = cursor == null ? null : new int[cursor.getCount()];
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			int type = cursor.getInt(cursor.getColumnIndex(ReminderColumns.TYPE));
			String message = cursor.getString(cursor.getColumnIndex(ReminderColumns.MESSAGE));
			Long date = cursor.getLong(cursor.getColumnIndex(ReminderColumns.DATE));
			int expired = cursor.getInt(cursor.getColumnIndex(ReminderColumns.EXPIRED));
			int category = cursor.getInt(cursor.getColumnIndex(ReminderColumns.CATEGORY));
			int alarm = cursor.getInt(cursor.getColumnIndex(ReminderColumns.ALARM));
			int vibration = cursor.getInt(cursor.getColumnIndex(ReminderColumns.VIBRATION));
			int insistent = cursor.getInt(cursor.getColumnIndex(ReminderColumns.INSISTENT));
			int repeat = cursor.getInt(cursor.getColumnIndex(ReminderColumns.REPEAT));
			String lookupKey = cursor.getString(cursor.getColumnIndex(ReminderColumns.CONTACT_LOOKUP_KEY));
			// Fade icons depending on attribute settings
			ImageView iconAl = (ImageView) view.findViewById(R.id.iconAlarm);
			ImageView iconIn = (ImageView) view.findViewById(R.id.iconInsistent);
			ImageView iconVi = (ImageView) view.findViewById(R.id.iconVibrate);
			ImageView iconRe = (ImageView) view.findViewById(R.id.iconRepeating);
			ImageView iconCo = (ImageView) view.findViewById(R.id.iconCall);
			if (alarm == 0) {
				MyApp.setViewsAlpha(iconAl, null, 70);
			} else {
				MyApp.setViewsAlpha(iconAl, null, 255);
			}
			if (insistent == 0) {
				MyApp.setViewsAlpha(iconIn, null, 70);
			} else {
				MyApp.setViewsAlpha(iconIn, null, 255);
			}
			if (vibration == 0) {
				MyApp.setViewsAlpha(iconVi, null, 70);
			} else {
				MyApp.setViewsAlpha(iconVi, null, 255);
			}
			if (repeat == 0) {
				MyApp.setViewsAlpha(iconRe, null, 70);
			} else {
				MyApp.setViewsAlpha(iconRe, null, 255);
			}
			if (lookupKey.equals("")) {
				MyApp.setViewsAlpha(iconCo, null, 70);
			} else {
				MyApp.setViewsAlpha(iconCo, null, 255);
			}
			// Date of this reminder
			Date calDate = new Date(date);
			Calendar calDateCurrent = Calendar.getInstance();
			calDateCurrent.setTime(calDate);
			// Current time, used to compute the time left
			Calendar calToday = Calendar.getInstance();
			calToday.setTimeInMillis(System.currentTimeMillis());
			String timeLeft = "";
			switch (expired) {
			case 0:
				// Check timeLeft
				Long difference = (date - calToday.getTimeInMillis());
				Long days = difference / (24 * 60 * 60 * 1000);
				difference -= (days * (24 * 60 * 60 * 1000));
				Long hours = difference / (60 * 60 * 1000);
				difference -= (hours * (60 * 60 * 1000));
				Long minutes = difference / (60 * 1000);
				int dayLeft = (int) (0 + days);
				int hourLeft = (int) (0 + hours);
				int minuteLeft = (int) (0 + minutes);
				String dd = getResources().getString(R.string.lbAbbrevDays);
				String hh = getResources().getString(R.string.lbAbbrevHours);
				String mm = getResources().getString(R.string.lbAbbrevMinutes);
				String le = " " + getResources().getString(R.string.lbLeft);
				if (dayLeft > 0) {
					timeLeft = dayLeft + dd + " " + hourLeft + hh + " " + minuteLeft + mm + le;
				} else {
					if (hourLeft > 0) {
						timeLeft = hourLeft + hh + " " + minuteLeft + mm + le;
					} else {
						if(minuteLeft > 0) {
							timeLeft = minuteLeft + mm + le;
						} else if (minuteLeft == 0) {
							timeLeft = getResources().getString(R.string.lbLess1Minute);
						}
					}
				}
				// Get background style based on remaining time
				if (date < calToday.getTimeInMillis()) {
					// A past-due pending reminder is labelled postponed. Future pending rows get
					// the Black background below.
					timeLeft = getResources().getString(R.string.lbPostponed);
					view.setBackgroundResource(R.color.Postponed);
				} else {
					view.setBackgroundResource(R.color.Black);
				}
				break;
			case 1:
				// Expired alarms
				timeLeft = getResources().getString(R.string.lbExpired);
				// Expired rows get the Expired background; there is no colour-blind variant in
				// this adapter.
				view.setBackgroundResource(R.color.Expired);
				break;
			case 2:
				timeLeft = getResources().getString(R.string.lbPostponed);
				view.setBackgroundResource(R.color.Postponed);
				break;
			}
			int position = SmemoryActivity.this.cursor.getPosition();
			boolean separatorVisible = false;
			// Manual cache of calculated days to avoid long multiple processing
			switch (dayDividerStates[position]) {
			// Codes 1 to 6 mean the same as in ReminderCursorAdapter's dayDividerStates; 0 means
			// not yet worked out.
			case 1: // No separator
				separatorVisible = false;
				break;
			case 2: // Today after other days
				separatorVisible = true;
				break;
			case 3: // Tomorrow after other days
				separatorVisible = true;
				break;
			case 4: // Other days, in other month or after first alarm 
				separatorVisible = true;
				break;
			case 5: // Today, first alarm or new month
				separatorVisible = true;
				break;
			case 6: // Tomorrow, first alarm or new month
				separatorVisible = true;
				break;
			default: // Not yet processed
				if (position == 0 ) {
					// Always show separator for first item
					separatorVisible = true;
					if (isToday(calDateCurrent) ) {
						dayDividerStates[position] = 5;
					} else if (isTomorrow(calDateCurrent)) {
						dayDividerStates[position] = 6;
					} else {
						dayDividerStates[position] = 4;
					}
				} else if (isToday(calDateCurrent)) {
					// Today: check if show separator
					Cursor daysCursor = SmemoryActivity.this.cursor;
					// Moves the shared cursor so the cursor parameter reads the previous row's
					// date. The position is restored at the end of the branch.
					daysCursor.moveToPosition(position - 1);
					Long date2;
					date2 = cursor.getLong(cursor.getColumnIndex(ReminderColumns.DATE));
					Date calDate2 = new Date(date2);
					Calendar calDate2Cal = Calendar.getInstance();
					calDate2Cal.setTime(calDate2);
					// A today row after a non-today row gets Today; a month change also shows the
					// month (code 5).
					if (isToday(calDateCurrent) && !isToday(calDate2Cal)) {
						separatorVisible = true;
						dayDividerStates[position] = 2;
						if (!isSameMonth(calDate2Cal, calDateCurrent)) {
							separatorVisible = true;
							dayDividerStates[position] = 5;
						}
					} else {
						separatorVisible = false;
						dayDividerStates[position] = 1;
					}
					daysCursor.moveToPosition(position);
				} else if (isTomorrow(calDateCurrent)) {
					// Tomorrow: check if show separator
					Cursor daysCursor = SmemoryActivity.this.cursor;
					daysCursor.moveToPosition(position - 1);
					Long date2;
					date2 = cursor.getLong(cursor.getColumnIndex(ReminderColumns.DATE));
					Date calDate2 = new Date(date2);
					Calendar calDate2Cal = Calendar.getInstance();
					calDate2Cal.setTime(calDate2);
					// Same rule for tomorrow, with codes 3 and 6.
					if (isTomorrow(calDateCurrent) && !isTomorrow(calDate2Cal)) {
						separatorVisible = true;
						dayDividerStates[position] = 3;
						if (!isSameMonth(calDate2Cal, calDateCurrent)) {
							separatorVisible = true;
							dayDividerStates[position] = 6;
						}
					} else {
						separatorVisible = false;
						dayDividerStates[position] = 1;
					}
					daysCursor.moveToPosition(position);
				} else if (!isToday(calDateCurrent) && !isTomorrow(calDateCurrent)) {
					// Other days: check if show separator
					Cursor daysCursor = SmemoryActivity.this.cursor;
					daysCursor.moveToPosition(position - 1);
					Long date2;
					date2 = cursor.getLong(cursor.getColumnIndex(ReminderColumns.DATE));
					Date calDate2 = new Date(date2);
					Calendar calDate2Cal = Calendar.getInstance();
					calDate2Cal.setTime(calDate2);
					// A change of month or year, or the end of a today or tomorrow group, shows
					// the month label.
					if (!isSameMonth(calDate2Cal, calDateCurrent)) {
						separatorVisible = true;
						dayDividerStates[position] = 4;
					} else {
						separatorVisible = false;
						dayDividerStates[position] = 1;
						if (isToday(calDate2Cal) || isTomorrow(calDate2Cal)) {
							separatorVisible = true;
							dayDividerStates[position] = 4;
						}
					}
					daysCursor.moveToPosition(position);
				}
			}
			TextView viewHeader1 = (TextView) view.findViewById(R.id.tDividerDay);
			TextView viewHeader2 = (TextView) view.findViewById(R.id.tDividerMonth);
			// Headers are hidden first because rows are recycled.
			viewHeader1.setVisibility(View.GONE);
			viewHeader2.setVisibility(View.GONE);
			SimpleDateFormat monthFormat = new SimpleDateFormat("MMMMMMMMMMMMMM", Locale.getDefault());
			// The divider preference, on by default, can hide all headers.
			separatorVisible = Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("divider", true))? separatorVisible: false;
			if (separatorVisible) {
				switch (dayDividerStates[position]) {
				case 2:
					viewHeader1.setVisibility(View.VISIBLE);
					viewHeader1.setText(R.string.lbToday);
					break;
				case 3:
					viewHeader1.setVisibility(View.VISIBLE);
					viewHeader1.setText(R.string.lbTomorrow);
					break;
				case 4:
					Date currDate5 = new Date();
					Calendar currCal5 = Calendar.getInstance();
					currCal5.setTime(currDate5);
					int currYear5 = currCal5.get(Calendar.YEAR);
					int cursorYear5 = calDateCurrent.get(Calendar.YEAR);
					// The year is appended only when it is not the current year.
					String sYear5 = currYear5 != cursorYear5? String.valueOf(cursorYear5) : "";
					String sMonth5 = monthFormat.format(calDateCurrent.getTime());
					sMonth5 = new String(sMonth5.toString().substring(0, 1).toUpperCase(Locale.getDefault()) + sMonth5.toString().substring(1));
					viewHeader2.setVisibility(View.VISIBLE);
					viewHeader2.setText(sMonth5 + " " + sYear5);
					break;
				case 5:
					viewHeader1.setVisibility(View.VISIBLE);
					viewHeader1.setText(R.string.lbToday);
					String sMonth6 = monthFormat.format(calDateCurrent.getTime());
					sMonth6 = new String(sMonth6.toString().substring(0, 1).toUpperCase(Locale.getDefault()) + sMonth6.toString().substring(1));
					viewHeader2.setVisibility(View.VISIBLE);
					viewHeader2.setText(sMonth6);
					break;
				case 6:
					viewHeader1.setVisibility(View.VISIBLE);
					viewHeader1.setText(R.string.lbTomorrow);
					String sMonth7 = monthFormat.format(calDateCurrent.getTime());
					sMonth7 = new String(sMonth7.toString().substring(0, 1).toUpperCase(Locale.getDefault()) + sMonth7.toString().substring(1));
					viewHeader2.setVisibility(View.VISIBLE);
					viewHeader2.setText(sMonth7);
					break;
				}
			}
			TextView textViewDayNum = (TextView) view.findViewById(R.id.tDayMonth);
			textViewDayNum.setText(formatDate(date, 3, getBaseContext()));
			TextView textViewWeekday = (TextView) view.findViewById(R.id.tWeekDay);
			textViewWeekday.setText(formatDate(date, 4, getBaseContext()));		
			TextView textViewMessage = (TextView) view.findViewById(R.id.tMessage);
			textViewMessage.setText(message);
			TextView textViewTimeLeft = (TextView) view.findViewById(R.id.tTime);
			// The time in brackets, then the time-left or state text.
			textViewTimeLeft.setText("[" + formatDate(date, 2, getBaseContext()) + "] " + timeLeft);
			ImageView imageViewType = (ImageView) view.findViewById(R.id.tType);
			switch (type) {
			case 1:
				textViewTimeLeft.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getBaseContext(), R.drawable.i_normal_1), null, null, null);
				// The category drawable is looked up by name, as in ReminderCursorAdapter.
				imageViewType.setImageResource(getResources().getIdentifier("cat"+category+"_3", "drawable", context.getPackageName()));
				break;
			case 2:
				textViewTimeLeft.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getBaseContext(), R.drawable.i_timer_1), null, null, null);
				imageViewType.setImageResource(getResources().getIdentifier("cat"+category+"_3", "drawable", context.getPackageName()));
				break;
			}
		}
		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			// Rebuilt empty for the new cursor's row count.
			dayDividerStates = cursor == null ? null : new int[cursor.getCount()];
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Make sure language is used correctly
			Configuration config = getBaseContext().getResources().getConfiguration();
			MyApp.applyLocale(config, getBaseContext());
			// Inflation only; bindView fills the row.
			return LayoutInflater.from(context).inflate(layoutRes, parent, false);
		}
	}
	/**
	 * CLASS  - FilterAdapter - Custom adapter to highlight single choice dialog
	 */
	public class FilterAdapter extends ArrayAdapter<Category> {
		int layoutRes;
		Context context;
		ArrayList<Category> filters = null;
		int selectedIndex;
		/**
		 * Holds exactly one position after each setSelectedPosition call. getView highlights the
		 * row whose position is in this list.
		 */
		public ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

		/**
		 * The initial selection is filterIndex, so the applied category is highlighted when the
		 * dialog opens.
		 */
		public FilterAdapter(Context context, int layoutResourceId, ArrayList<Category> filters, int initialSelection) {
			super(context, layoutResourceId, filters);
			this.layoutRes = layoutResourceId;
			this.context = context;
			this.filters = filters;
			this.selectedIndex = initialSelection;
			setSelectedPosition(initialSelection);
		}
		/**
		 * Replaces the list instead of adding to it, so only one row is ever highlighted.
		 */
		public void setSelectedPosition(Integer pos){
			selectedPositions = new ArrayList<Integer>();
			selectedPositions.add(pos);
		}
		@Override
		public View getDropDownView(int position, View view, ViewGroup parent) {
			// Drop-down rows are drawn the same way as normal rows.
			return getView(position, view, parent);
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated only when none is given for reuse; the ViewHolder tag
			// keeps its child views.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
				holder = new ViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.tIcon);
				holder.label = (TextView) view.findViewById(R.id.tCategory);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The row at the selected position, new or reused, gets the yellow background and
			// selected state; others get white.
			if (selectedPositions.contains(position)) {
				view.setSelected(true);
				view.setPressed(true);
				view.setBackgroundResource(R.color.Yellow);
			} else {
				view.setSelected(false);
				view.setPressed(false);
				view.setBackgroundResource(R.color.White);
			}
			Category category = filters.get(position);
			holder.label.setText(category.name);
			int idIconPresentation = 0;
			// Id 0 is the no-filter entry, since queryReminders adds no clause for it, and uses
			// the generic icon. Other ids look up drawable cat<id>_3 by name, so id 2 becomes
			// cat2_3.
			if (category.id == 0) {
				idIconPresentation = context.getResources().getIdentifier("i_category_3", "drawable", context.getPackageName());
			} else {
				idIconPresentation = context.getResources().getIdentifier("cat"+category.id+"_3", "drawable", context.getPackageName());
			}
			holder.icon.setImageResource(idIconPresentation);
			return view;
		}
		/**
		 * Caches a row's icon and label views so findViewById runs only once per inflated view.
		 */
		class ViewHolder {
			ImageView icon;
			TextView label;
		}
	}
}
