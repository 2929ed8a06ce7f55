/*
 * Handles a fired reminder alarm. It reads the reminder named by the intent's "id" extra from the
 * dbReminder database, sets its status column to 2 and closes the database. It then re-arms the
 * same broadcast after the user's renew interval, so each firing schedules the next. Next it
 * builds a notification whose icon, sound and vibration follow the reminder's own fields, and
 * posts it under the reminder id while a timed wake lock turns the screen on. In the demo build it
 * can also open SlidingDrawerActivity directly. If no reminder is found, it returns before any
 * rescheduling or notifying.
 */
package com.telrodex.android.nsreminder.demo;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.telrodex.android.license.LicenseChecker;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Timeout passed to acquire(), so the wake lock releases itself after 20000 ms even though
     * this class never calls release().
     */
    private final int wakeLockDurationMs = 20000;// 20 seconds, used for the wakelock
    boolean active = false;

    @Override
    @SuppressLint("Wakelock")
    public void onReceive(final Context context, Intent intent) {
        // Only the full build checks the license; a blocked license returns before the database is
        // touched, so nothing is updated, rescheduled or shown.
        if (MyApp.isFullVersion)
            if (LicenseChecker.isBlocked(context))
                return;
        
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The locale must be applied before any string resource is read, so the notification title
        // uses the user's chosen language.
        MyApp.applyLocale(context.getResources().getConfiguration(), context);
        // A missing extra yields 0, which is then looked up like any other id.
        final Long id = intent.getLongExtra("id", 0);// lay id tu Intent truyen vao
        
        
        SQLiteDatabase db;
        db = context.openOrCreateDatabase("dbReminder",
                0, null);// Mo database, chuan bi update trang thai reminder trong db        
        Reminder Rem = new Reminder();
        Rem = SmemoryActivity.loadReminder(id.intValue(), db);
        
        // A null reminder takes the else branch: the database is closed and the receiver stops, so
        // the alarm is neither renewed nor shown.
        if (Rem != null){
            ContentValues v = new ContentValues();
            v.put(Reminder.ReminderColumns.EXPIRED, 2);// Neu vao day
                                                      // la alarm da
                                                      // fired!
            db.update(Reminder.ReminderColumns.TABLE_NAME, v, "_id="
                    + Rem.id, null);// Update status trong bang
        }
        else {
            if (db != null)
                db.close();// Dong database            
            return;
        }

        if (db != null)
            db.close();// Dong database

        // Neu co trong db, thi gui notification (thong bao) ra ngoai man hinh
        int id_drawble = R.drawable.i_normal_3;

        // The preference holds an index into the RenewValues string array as a string, defaulting
        // to "1"; the index must lie within that array.
        String str_renew = pref.getString("renewNotify2", "1");
        int renewInt = Integer.parseInt(str_renew);

        // Renew interval in minutes, taken from the RenewValues array
        Long delay = 60000L
                * Integer.parseInt(context.getResources().getStringArray(
                        R.array.RenewValues)[renewInt]);
        
        // Fire the same alarm again after the renew interval
        Intent myIntent = intent;
        // Reusing the incoming intent keeps the "id" extra. Using the reminder id as request code
        // with FLAG_UPDATE_CURRENT matches the PendingIntent BootReceiver builds for the same
        // reminder, so one alarm slot per reminder is replaced rather than duplicated.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                id.intValue(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // An entry of "0" gives a zero delay, which turns renewal off for this firing.
        if (delay > 0)
            MyApp.scheduleAlarm(
                    context,
                    System.currentTimeMillis() + delay,
                    pendingIntent);
        
        // Type 2 selects the countdown icon; type 1 and every other value use the normal icon.
        switch (Rem.type) {
            case 1:
                id_drawble = R.drawable.i_normal_3;
                break;
            case 2:
                id_drawble = R.drawable.i_countdown_3;
                break;
            default:
                id_drawble = R.drawable.i_normal_3;
        }

        Category cate = new Category();
        ArrayList arrCats = cate.loadCategories(context, 0);
        // The title is the lbReminder label followed by the name of the reminder's category, found
        // by its id in the loaded category list.
        String body = context.getResources().getString(
                R.string.lbReminder) +" "+ cate.findNameById(arrCats, Rem.category.intValue());

        PowerManager mgr;
        mgr = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // Acquire a WakeLock
        PowerManager.WakeLock wakeLock;
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and ON_AFTER_RELEASE
        // keeps it lit briefly once the 20 s timeout ends.
        wakeLock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
        
        wakeLock.acquire(wakeLockDurationMs);

        Intent notifyIntent;

        notifyIntent = new Intent();

        notifyIntent.setClassName("com.telrodex.android.nsreminder.demo",
                "com.telrodex.android.nsreminder.demo.SlidingDrawerActivity");
        notifyIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // These extras tell SlidingDrawerActivity which reminder to show; this intent is the one
        // opened from the notification, with "temporary" set to 0.
        Bundle bundle = new Bundle();
        bundle.putInt("reminderId", id.intValue());
        bundle.putInt("temporary", 0);
        notifyIntent.putExtras(bundle);
        // Intent matching for PendingIntents compares the action but not the extras. Because every
        // notification uses request code 0, the per-reminder action keeps one reminder's
        // PendingIntent from being reused for another.
        notifyIntent.setAction(id.toString());

        String RingtonePath = pref.getString("ringtone",
                "content://settings/system/notification_sound");
        PendingIntent mainIntent = PendingIntent.getActivity(context, 0,
                notifyIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        long[] vibrateArr = { 0, 1000, 300, 1000, 300, 1000, 300, 1000, 300 };
        Uri defaultSoundUri = null;
        // The sound URI stays null unless the reminder's sound field is 1.
        if (Rem.alarm.intValue() == 1)
            defaultSoundUri = Uri.parse(RingtonePath);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(body);
        mBuilder.setContentText(Rem.message);
        mBuilder.setSmallIcon(id_drawble);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), id_drawble));
        mBuilder.setWhen(Rem.date.longValue());
        mBuilder.setSound(defaultSoundUri);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(mainIntent);
        if (Rem.vibration.intValue() == 1)
            mBuilder.setVibrate(vibrateArr);
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;// cannot be cleared by the user
        
        if (Rem.insistent.intValue() == 1)
            notification.flags |= Notification.FLAG_INSISTENT;
        
        // Posting under the reminder id means a renewed firing replaces that reminder's previous
        // notification instead of adding another.
        notificationManager.notify(id.intValue(), notification);
        
        // Show SliderActivity
        Boolean displaySliding = Boolean.valueOf(pref.getBoolean("displaySliding", true));
        // The direct launch needs both the demo build and the displaySliding preference, which
        // defaults to true.
        if(displaySliding && MyApp.isDemoVersion) {
            Intent intent4sliding = new Intent();
            intent4sliding.setClassName("com.telrodex.android.nsreminder.demo",
                    "com.telrodex.android.nsreminder.demo.SlidingDrawerActivity");
            
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver
            // context, not from an activity.
            intent4sliding.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // putExtras copied the bundle's values into notifyIntent earlier, so changing
            // "temporary" to 1 here affects only this direct launch.
            bundle.putInt("temporary", 1);
            intent4sliding.putExtras(bundle);

            intent4sliding.setAction(id.toString());
            context.startActivity(intent4sliding);
            
        }

    }
}
