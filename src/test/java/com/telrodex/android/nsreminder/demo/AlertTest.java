/*
 * Robolectric tests for the alarm path and the alert screen, built on AppHarness's database, alarm
 * and dialog helpers. Each test creates the reminders table and inserts rows with chosen columns.
 * It then broadcasts to AlarmReceiver, boots, or opens SlidingDrawerActivity with a reminderId.
 * Afterwards it checks the stored expired and date columns, the scheduled alarm, the notification,
 * the toasts and the started activities. In these tests a fired reminder has expired 2, a handled
 * one has 1, and a pending or renewed one has 0.
 */
package com.telrodex.android.nsreminder.demo;

import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.ALARM;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.CATEGORY;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.CONTACT_ID;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.CONTACT_LOOKUP_KEY;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.DATE;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.EXPIRED;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.HH_TIMER;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.INSISTENT;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.MESSAGE;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.MM_TIMER;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.REPEAT;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.TYPE;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.VIBRATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Calendar;

/** A reminder's alarm firing, the boot, and the alert screen. */
public class AlertTest extends AppHarness {

    /**
     * Sends the broadcast AlarmManager would send, with the reminder id as a long extra. It then
     * idles the main looper so the receiver and anything it posts finish before the assertions.
     */
    private void fire(long id) {
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("id", id));
        ShadowLooper.idleMainLooper();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aFiredAlarmMarksTheReminderRenewsItNotifiesAndOpensTheAlertScreen() {
        createDatabase();
        // One minute in the past; the notification's when must equal this date, not the firing
        // time.
        long date = System.currentTimeMillis() - MINUTE;
        long id = insert(MESSAGE, "Take the pills", CATEGORY, 2, INSISTENT, 1, DATE, date);

        long before = System.currentTimeMillis();
        fire(id);

        assertEquals(2, (int) load(id).expired);
        // The renewal must come five minutes after the firing. Bounding it by before and the
        // current time absorbs the broadcast's own duration: with before at 1,000 and an end time
        // of 1,020, it must lie between 301,000 and 301,020.
        long renewal = alarmOf(id).triggerAtTime;
        assertTrue(renewal >= before + 5 * MINUTE && renewal <= System.currentTimeMillis() + 5 * MINUTE);
        Notification notification = shadowOf(notifications()).getNotification((int) id);
        assertEquals(app.getString(R.string.lbReminder) + " Work", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Take the pills", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.i_normal_3, notification.getSmallIcon().getResId());
        assertEquals(date, notification.when);
        // ALARM and VIBRATION keep the harness default of 1, so the default sound and a vibration
        // pattern are expected; INSISTENT 1 must set FLAG_INSISTENT.
        assertEquals(Uri.parse("content://settings/system/notification_sound"), notification.sound);
        assertNotNull(notification.vibrate);
        assertTrue((notification.flags & Notification.FLAG_INSISTENT) != 0);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(SlidingDrawerActivity.class.getName(), alert.getComponent().getClassName());
        // The alarm path sends temporary 1, unlike openAlert below, which sends 0 as the
        // notification does.
        assertEquals((int) id, alert.getIntExtra("reminderId", 0));
        assertEquals(1, alert.getIntExtra("temporary", 0));
    }

    @Test
    public void theAlarmFollowsTheReminderOptionsAndTheRenewSetting() {
        createDatabase();
        long id = insert(TYPE, 2, ALARM, 0, VIBRATION, 0);
        // With renewNotify2 "0" no renewal alarm is set, and with displaySliding false no alert
        // screen is started.
        setPreference("renewNotify2", "0");
        setPreference("displaySliding", false);

        fire(id);

        assertNull(alarmOf(id));
        Notification notification = shadowOf(notifications()).getNotification((int) id);
        assertEquals(R.drawable.i_countdown_3, notification.getSmallIcon().getResId());
        assertNull(notification.sound);
        assertNull(notification.vibrate);
        assertEquals(0, notification.flags & Notification.FLAG_INSISTENT);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anAlarmForAMissingReminderDoesNothing() {
        createDatabase();
        // The fresh table has no row 99, so the receiver must leave no alarm, notification or
        // activity behind.
        fire(99);

        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootSetsTheAlarmsOfRemindersNotDoneAgain() {
        createDatabase();
        long future = System.currentTimeMillis() + DAY;
        long pending = insert(DATE, future);
        // Both overdue and done keep the harness default date, an hour ahead, unless given one.
        // The fired, overdue row must be rescheduled at least a minute after the boot rather than
        // at its past date. The done row (expired 1) must get no alarm.
        long overdue = insert(DATE, System.currentTimeMillis() - DAY, EXPIRED, 2);
        long done = insert(EXPIRED, 1);
        // Clearing here means every alarm checked below was set by the boot broadcast.
        alarms().getScheduledAlarms().clear();

        long before = System.currentTimeMillis();
        // setPackage limits the boot action to this app's package.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();

        assertEquals(future, alarmOf(pending).triggerAtTime);
        assertTrue(alarmOf(overdue).triggerAtTime >= before + MINUTE);
        assertNull(alarmOf(done));
        // The rescheduled PendingIntent must carry the id as a long extra, the same shape fire
        // sends.
        assertEquals(overdue, shadowOf(alarmOf(overdue).operation).getSavedIntent().getLongExtra("id", 0));
    }

    /** Opens the alert screen for a fired reminder, as the notification does. */
    private SlidingDrawerActivity openAlert(long id) {
        // reminderId goes as an int, so ids are assumed to fit in one.
        Intent intent = new Intent(app, SlidingDrawerActivity.class).putExtra("reminderId", (int) id).putExtra("temporary", 0);
        return Robolectric.buildActivity(SlidingDrawerActivity.class, intent).setup().get();
    }

    @Test
    public void okMarksAOneShotReminderDone() {
        createDatabase();
        long id = insert(MESSAGE, "Water the plants", CATEGORY, 3, EXPIRED, 2);
        // A notification posted under the reminder id lets the test check that OK cancels it.
        notifications().notify((int) id, new Notification());
        SlidingDrawerActivity alert = openAlert(id);
        assertEquals("Water the plants", ((TextView) alert.findViewById(R.id.tNotifyMessage)).getText().toString());
        // Category 3 shows as Family, and the harness's empty contact keeps the call button gone.
        assertEquals("Family", ((TextView) alert.findViewById(R.id.tCategory)).getText().toString());
        assertEquals(View.GONE, alert.findViewById(R.id.bCall).getVisibility());

        alert.findViewById(R.id.bOk).performClick();

        assertEquals(1, (int) load(id).expired);
        assertNull(alarmOf(id));
        assertNull(shadowOf(notifications()).getNotification((int) id));
        assertTrue(alert.isFinishing());
    }

    @Test
    public void okMovesARepeatingReminderToItsNextDate() {
        createDatabase();
        Calendar date = Calendar.getInstance();
        // One hour in the past, so each repeat's next date is computed from a date already passed.
        date.add(Calendar.HOUR_OF_DAY, -1);
        long day = insert(EXPIRED, 2, REPEAT, 1, DATE, date.getTimeInMillis());
        long month = insert(EXPIRED, 2, REPEAT, 4, DATE, date.getTimeInMillis());
        long hour = insert(EXPIRED, 2, REPEAT, 11, DATE, date.getTimeInMillis());
        // As exercised here, repeat 1 adds a day, 4 a month and 11 an hour. A type 2 reminder with
        // a 1 h 30 min timer is instead moved to 90 minutes after the click.
        long timer = insert(EXPIRED, 2, REPEAT, 1, TYPE, 2, HH_TIMER, 1, MM_TIMER, 30, DATE, date.getTimeInMillis());

        for (long id : new long[] {day, month, hour, timer}) {
            openAlert(id).findViewById(R.id.bOk).performClick();
        }

        // Expected dates use Calendar, so a month adds its real length, for example 31 days from a
        // date in January.
        Calendar next = (Calendar) date.clone();
        next.add(Calendar.DAY_OF_YEAR, 1);
        assertNextDate(day, next.getTimeInMillis());
        next = (Calendar) date.clone();
        next.add(Calendar.MONTH, 1);
        assertNextDate(month, next.getTimeInMillis());
        assertNextDate(hour, date.getTimeInMillis() + HOUR);
        // fromNow is how far the stored date falls short of now plus 90 minutes. A click at
        // 12:00:00 stores 13:30:00, so checking at 12:00:02 gives 2,000 ms, which lies in the
        // required range of 0 to a minute.
        long fromNow = System.currentTimeMillis() + 90 * MINUTE - load(timer).date;
        assertTrue(fromNow >= 0 && fromNow < MINUTE);
        // Only the latest toast is read; it comes from the timer's OK and begins with the repeat
        // message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.msgRepeat)));
    }

    private void assertNextDate(long id, long date) {
        Reminder reminder = load(id);
        // A renewed repeating reminder returns to expired 0, and the row and its alarm hold the
        // same new date.
        assertEquals(0, (int) reminder.expired);
        assertEquals(date, (long) reminder.date);
        assertEquals(date, alarmOf(id).triggerAtTime);
    }

    @Test
    public void postponingWithThePickersRefusesZeroAndKeepsTheDefault() {
        createDatabase();
        long id = insert(EXPIRED, 2);
        SlidingDrawerActivity alert = openAlert(id);

        alert.findViewById(R.id.bDelay).performClick();
        Dialog postpone = ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out, so a positive width shows each picker is displayed.
        ShadowLooper.idleMainLooper();
        for (int picker : new int[] {R.id.npDays, R.id.npHours, R.id.npMinutes}) {
            assertTrue(postpone.findViewById(picker).getWidth() > 0);
        }
        // Minutes turned to 0, with the other pickers as they start, must be refused: the dialog
        // stays open and the row stays at expired 2.
        turn(postpone.findViewById(R.id.npMinutes), 0);
        postpone.findViewById(R.id.btnPostpone).performClick();
        assertTrue(postpone.isShowing());
        assertEquals(2, (int) load(id).expired);

        turn(postpone.findViewById(R.id.npHours), 2);
        turn(postpone.findViewById(R.id.npMinutes), 30);
        ((CheckBox) postpone.findViewById(R.id.cbPostponeDefault)).setChecked(true);
        long before = System.currentTimeMillis();
        postpone.findViewById(R.id.btnPostpone).performClick();

        assertEquals(0, (int) load(id).expired);
        long at = alarmOf(id).triggerAtTime;
        // 2 h 30 min is 9,000,000 ms, so the alarm must lie between before plus 9,000,000 and the
        // current time plus 9,000,000.
        assertTrue(at >= before + 2 * HOUR + 30 * MINUTE && at <= System.currentTimeMillis() + 2 * HOUR + 30 * MINUTE);
        // The toast lists days, hours and minutes even when days is 0.
        assertEquals(app.getString(R.string.msgDelay) + " 0d 2h 30min", ShadowToast.getTextOfLatestToast());
        assertEquals(2, android.preference.PreferenceManager.getDefaultSharedPreferences(app).getInt("npHoursValue", 0));
        assertTrue(alert.isFinishing());
    }

    /** Turns a number picker as a finger does, so its listener hears it. */
    private static void turn(NumberPicker picker, int value) {
        // NumberPicker.setValue calls setValueInternal with notify false; calling it with true is
        // what makes the change listener run.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    @Test
    public void postponingFromTheListUsesTheChosenMinutes() {
        createDatabase();
        long id = insert(EXPIRED, 2);
        // With renewDialog true the postpone button shows a list instead of the pickers; as the
        // toast shows, item 1 is 10 minutes.
        setPreference("renewDialog", true);
        SlidingDrawerActivity alert = openAlert(id);

        alert.findViewById(R.id.bDelay).performClick();
        long before = System.currentTimeMillis();
        shadowOf(latestAlert()).clickOnItem(1);

        assertEquals(0, (int) load(id).expired);
        assertTrue(alarmOf(id).triggerAtTime >= before + 10 * MINUTE);
        assertEquals(app.getString(R.string.msgDelay) + " 10 minutes", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editOpensTheReminderInTheEditorThroughTheList() {
        createDatabase();
        long id = insert(MESSAGE, "Renew the passport", EXPIRED, 2);
        SlidingDrawerActivity alert = openAlert(id);

        alert.findViewById(R.id.bEdit).performClick();

        // Editing counts as handling the alert: the row becomes expired 1 before the list opens
        // it.
        assertEquals(1, (int) load(id).expired);
        Intent list = shadowOf(alert).getNextStartedActivity();
        assertEquals(SmemoryActivity.class.getName(), list.getComponent().getClassName());
        // The list is launched with the intent the alert screen sent and must start the editor for
        // that reminder by itself.
        ActivityController<SmemoryActivity> relaunched = Robolectric.buildActivity(SmemoryActivity.class, list).setup();
        Intent editor = shadowOf(relaunched.get()).getNextStartedActivityForResult().intent;
        assertEquals(EditAlarmActivity.class.getName(), editor.getComponent().getClassName());
        EditAlarmActivity edit = Robolectric.buildActivity(EditAlarmActivity.class, editor).setup().get();
        assertEquals("Renew the passport", ((TextView) edit.findViewById(R.id.etMessage)).getText().toString());

        // recreate runs the list again with the same intent; no second editor may start, so the
        // request is handled only once.
        shadowOf(app).clearNextStartedActivities();
        relaunched.recreate();
        assertNull(shadowOf(relaunched.get()).getNextStartedActivityForResult());
    }

    @Test
    public void deleteAsksThenRemovesTheReminder() {
        createDatabase();
        long id = insert(EXPIRED, 2);
        SlidingDrawerActivity alert = openAlert(id);

        alert.findViewById(R.id.bDelete).performClick();
        // The positive button of the confirmation deletes; press idles the looper so its listener
        // runs.
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);

        assertNull(load(id));
        assertEquals(app.getString(R.string.msgDelete), ShadowToast.getTextOfLatestToast());
        assertTrue(alert.isFinishing());
    }

    @Test
    public void callPhonesTheReminderContact() {
        createDatabase();
        // A lookup key of digit_number makes the contact id be dialled as a tel: number, as the
        // call intent below shows.
        long id = insert(EXPIRED, 2, CONTACT_LOOKUP_KEY, "digit_number", CONTACT_ID, "555123");
        SlidingDrawerActivity alert = openAlert(id);
        assertEquals(View.VISIBLE, alert.findViewById(R.id.bCall).getVisibility());

        alert.findViewById(R.id.bCall).performClick();

        Intent call = shadowOf(alert).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals(Uri.parse("tel:555123"), call.getData());
        // Calling also marks the reminder done.
        assertEquals(1, (int) load(id).expired);
    }

    @Test
    public void theAlertScreenClosesForAReminderThatHasNotFiredOrIsGone() {
        createDatabase();
        long id = insert(EXPIRED, 0);

        // Row id's expired 0 means it has not fired, and id 42 does not exist; either way the
        // screen must finish at once.
        assertTrue(openAlert(id).isFinishing());
        assertTrue(openAlert(42).isFinishing());

        Intent fromTheAlarm = new Intent(app, SlidingDrawerActivity.class).putExtra("reminderId", 42).putExtra("temporary", 1);
        SlidingDrawerActivity gone = Robolectric.buildActivity(SlidingDrawerActivity.class, fromTheAlarm).setup().get();
        assertTrue(gone.isFinishing());
        // Opened from the alarm path with temporary 1, the screen may take a keyguard lock; if it
        // did, the lock must be enabled again once it finishes.
        assertTrue(gone.keyguardLock == null || shadowOf(gone.keyguardLock).isEnabled());
    }
}
