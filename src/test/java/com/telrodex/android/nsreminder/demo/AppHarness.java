package com.telrodex.android.nsreminder.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** What the app's tests share: the device-like host, the list start and the reminder rows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    Application app;
    ActivityController<SmemoryActivity> listController;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceHost.linkDatabases(app);
        // background work of the AsyncTasks runs at once; their results still come on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the launcher activity: the list, behind the licence error that its start shows. */
    SmemoryActivity startList() {
        listController = Robolectric.buildActivity(SmemoryActivity.class).setup();
        return listController.get();
    }

    /**
     * Creates the reminders table through the alert screen's own helper, without the list's start,
     * whose licence refusal would stop the alarms.
     */
    void createDatabase() {
        Robolectric.buildActivity(SlidingDrawerActivity.class).create().destroy();
    }

    /** Inserts a reminder row: 1 h from now, type 1, category 1, sound and vibration on, unless given. */
    long insert(Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        values.put(ReminderColumns.TYPE, 1);
        values.put(ReminderColumns.CATEGORY, 1);
        values.put(ReminderColumns.MESSAGE, "Call the dentist");
        values.put(ReminderColumns.DATE, System.currentTimeMillis() + HOUR);
        values.put(ReminderColumns.EXPIRED, 0);
        values.put(ReminderColumns.REPEAT, 0);
        values.put(ReminderColumns.CONTACT_LOOKUP_KEY, "");
        values.put(ReminderColumns.CONTACT_ID, "");
        values.put(ReminderColumns.HH_TIMER, 0);
        values.put(ReminderColumns.MM_TIMER, 0);
        values.put(ReminderColumns.ALARM, 1);
        values.put(ReminderColumns.VIBRATION, 1);
        values.put(ReminderColumns.INSISTENT, 0);
        values.put(ReminderColumns.PREALARM, 0);
        values.put(ReminderColumns.INT_FLAG, 0);
        values.put(ReminderColumns.STR_FLAG, "");
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        SQLiteDatabase db = app.openOrCreateDatabase("dbReminder", 0, null);
        long id = db.insert(ReminderColumns.TABLE_NAME, null, values);
        db.close();
        return id;
    }

    /** The stored reminder, or null. */
    Reminder load(long id) {
        SQLiteDatabase db = app.openOrCreateDatabase("dbReminder", 0, null);
        Reminder reminder = SmemoryActivity.loadReminder((int) id, db);
        if (db.isOpen()) {
            db.close();
        }
        return reminder;
    }

    /** Re-queries the list, as coming back to it does, and returns the row views. */
    List<View> rows() {
        listController.pause().resume();
        ListView listView = listController.get().findViewById(R.id.mainList);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            rows.add(listView.getAdapter().getView(i, null, listView));
        }
        return rows;
    }

    /** Opens the editor that the list started, lets edit change it, saves, and hands the result back. */
    EditAlarmActivity saveInEditor(Activity list, Editing edit) {
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        EditAlarmActivity editor = Robolectric.buildActivity(EditAlarmActivity.class, handOver(started.intent)).setup().get();
        edit.change(editor);
        save(list, started.intent, editor);
        return editor;
    }

    /** Saves in the editor that the list started with the request intent, and hands the result back. */
    static void save(Activity list, Intent request, EditAlarmActivity editor) {
        editor.findViewById(R.id.bSave).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(list).receiveResult(request, shadowOf(editor).getResultCode(), handOver(shadowOf(editor).getResultIntent()));
    }

    /** Hands an intent from one activity to another as the system does: through a parcel. */
    static Intent handOver(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(Reminder.class.getClassLoader());
        return copy;
    }

    interface Editing {
        void change(EditAlarmActivity editor);
    }

    static AlertDialog latestAlert() {
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button; its listener runs on the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm scheduled for the reminder with this id. */
    ShadowAlarmManager.ScheduledAlarm alarmOf(long id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == (int) id) {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
                return alarm;
            }
        }
        return null;
    }

    void setPreference(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
