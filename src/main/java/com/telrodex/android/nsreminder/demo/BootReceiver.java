/*
 * Runs on BOOT_COMPLETED and re-arms the alarms that the system drops at reboot. It reads every
 * reminder whose status is not 1 from dbReminder and schedules an AlarmReceiver broadcast for each
 * one. Each broadcast uses the reminder id as its request code, the same form AlarmReceiver uses
 * when it renews. Each alarm fires at the stored time, or one minute from now if that is later. An
 * SQLiteException ends the pass silently, leaving later rows unscheduled.
 */
package com.telrodex.android.nsreminder.demo;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {
    private SQLiteDatabase database;
    private Cursor cursor;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The null check must come first, because calling equals on a missing action would throw.
        if (intent.getAction() == null)
            return;

        if (!intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
            return;

        try {
            database = context.openOrCreateDatabase("dbReminder",
                    0, null);
            // Rows with any status other than 1 are kept, including those AlarmReceiver marked 2
            // when they fired.
            cursor = database.query(Reminder.ReminderColumns.TABLE_NAME,
                    Reminder.ReminderColumns.PROJECTION, Reminder.ReminderColumns.EXPIRED
                            + " <> 1",
                    null, null, null, null);

            // loop through cursor and reschedule each reminder
            cursor.moveToFirst();
            // On an empty result, moveToFirst finds no row and isAfterLast is already true, so the
            // loop body never runs.
            while (!cursor.isAfterLast()) {
                // using the cursor get the information that we need
                Reminder Rem = new Reminder();
                
                Rem.id = cursor.getLong(cursor.getColumnIndex(Reminder.ReminderColumns.ID));
                Rem.message = cursor.getString(cursor.getColumnIndex(Reminder.ReminderColumns.MESSAGE));
                Rem.date = cursor.getLong(cursor.getColumnIndex(Reminder.ReminderColumns.DATE));
                Rem.expired = cursor.getInt(cursor.getColumnIndex(Reminder.ReminderColumns.EXPIRED));
                Rem.repeat = cursor.getInt(cursor.getColumnIndex(Reminder.ReminderColumns.REPEAT));
                Rem.type = cursor.getInt(cursor.getColumnIndex(Reminder.ReminderColumns.TYPE));
               
                Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                alarmIntent.putExtra("id", Rem.id);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context, Rem.id.intValue(), alarmIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                Calendar tomorrow = Calendar.getInstance();
                tomorrow.getTime();
                // Example: booting at 08:00:30 gives a rep_date of 08:01:30. A reminder stored for
                // 09:00 keeps 09:00, while one stored for 07:00 fires at 08:01:30, so overdue
                // reminders go off just after boot.
                tomorrow.add(Calendar.MINUTE, 1);

                // Fire no earlier than one minute from now
                Long rep_date = tomorrow.getTimeInMillis();
                if (rep_date <= Rem.date) {
                    rep_date = Rem.date;
                }
                
                MyApp.scheduleAlarm(
                        context,
                        rep_date,
                        pendingIntent);

                cursor.moveToNext();
            }
            if (cursor != null)
                cursor.close();// end using this cursor
            if (database != null)
                database.close();
        } catch (SQLiteException e) {
        }
    }
}
