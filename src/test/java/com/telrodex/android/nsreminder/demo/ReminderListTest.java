/*
 * Exercises the main reminder list, SmemoryActivity, as a user would. It covers the start-up trial
 * and licence dialogs, and adding, editing and deleting reminders through EditAlarmActivity. It
 * also covers the category filter, the order menu, and backup and restore to storage. Editor flows
 * go through the inherited saveInEditor with an Editing callback that fills the editor's fields.
 * Afterwards each test reads the saved row with load, the scheduled alarm with alarmOf and the
 * rendered list with rows. The temporary folder provides paths under plain files, which is how the
 * failure test makes backup and restore fail.
 */
package com.telrodex.android.nsreminder.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telrodex.android.license.LicenseChecker;
import com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ReminderListTest extends AppHarness {

    /**
     * Fresh for each test; a file in it serves as a parent path, so a storage folder beneath it
     * can never be created.
     */
    @Rule
    public TemporaryFolder folders = new TemporaryFolder();

    @Test
    public void startShowsTheListBehindTheTrialAndLicenceChecks() {
        SmemoryActivity list = startList();

        // Start-up leaves langSelected at "en", the value the language test below restores when it
        // finishes.
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app).getString("langSelected", ""));
        assertEquals(app.getString(R.string.trialVersion), list.getSupportActionBar().getSubtitle());
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyList).getVisibility());
        // The first dialog shown is the wait spinner, already dismissed when read; the latest
        // dialog is the licence error that blocks the app.
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(app.getString(R.string.msgWaitPlease), shadowOf(spinner).getMessage());
        assertFalse(spinner.isShowing());
        AlertDialog error = latestAlert();
        assertEquals(app.getString(R.string.msgLicenseError), shadowOf(error).getMessage());
        assertTrue(LicenseChecker.isBlocked(app));

        // Confirming the licence error finishes the list.
        press(error, DialogInterface.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
    }

    @Test
    public void theSavedLanguageIsAppliedAtTheStart() {
        setPreference("langSelected", "fr");
        // onCreate is called again by hand so the application applies langSelected; the finally
        // block puts "en" back and reruns it, because Locale.getDefault() is process-wide and
        // would otherwise leak into later tests.
        app.onCreate();
        try {
            assertEquals("fr", Locale.getDefault().getLanguage());
            assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
        } finally {
            setPreference("langSelected", "en");
            app.onCreate();
        }
    }

    @Test
    public void addingACalendarReminderSavesItSchedulesItAndListsIt() {
        SmemoryActivity list = startList();
        // Only the date part is used; the time is set to 10:30:00.000 afterwards for the
        // comparison.
        final Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        // The floating button opens the editor for a new calendar reminder, which is stored as
        // type 1.
        list.findViewById(R.id.fab).performClick();
        saveInEditor(list, new Editing() {
            public void change(EditAlarmActivity editor) {
                ((EditText) editor.findViewById(R.id.etMessage)).setText("Buy milk");
                editor.findViewById(R.id.bDate).performClick();
                DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
                date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
                press(date, DialogInterface.BUTTON_POSITIVE);
                editor.findViewById(R.id.bTime).performClick();
                TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
                // 10:30 later appears in the row as "[10:30a] ".
                time.updateTime(10, 30);
                press(time, DialogInterface.BUTTON_POSITIVE);
                ((Spinner) editor.findViewById(R.id.bRepeat)).setSelection(1);
            }
        });

        assertEquals(app.getString(R.string.msgInsert), ShadowToast.getTextOfLatestToast());
        // The list starts empty, so the first save gets id 1; category defaults to 1, and repeat
        // stores spinner position 1.
        Reminder saved = load(1);
        assertEquals("Buy milk", saved.message);
        assertEquals(1, (int) saved.type);
        assertEquals(1, (int) saved.category);
        assertEquals(1, (int) saved.repeat);
        assertEquals(0, (int) saved.expired);
        // The picked date and time with seconds and millis zeroed is both the stored date and the
        // alarm's trigger.
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 30);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTimeInMillis(), (long) saved.date);
        assertEquals(tomorrow.getTimeInMillis(), alarmOf(1).triggerAtTime);

        View row = rows().get(0);
        assertEquals("Buy milk", ((TextView) row.findViewById(R.id.tMessage)).getText().toString());
        String time = ((TextView) row.findViewById(R.id.tTime)).getText().toString();
        // The row starts with the bracketed time and ends with the time-left wording; the exact
        // remainder depends on when the test runs.
        assertTrue(time, time.startsWith("[10:30a] ") && time.endsWith(" left"));
        assertEquals(app.getString(R.string.lbTomorrow), ((TextView) row.findViewById(R.id.tDividerDay)).getText().toString());
        assertEquals(app.getColor(R.color.NormalFont01), ((TextView) row.findViewById(R.id.tTime)).getCurrentTextColor());
    }

    @Test
    public void addingATimerWithNoMessageSavesTheDefaultTextAndCountsFromSave() {
        SmemoryActivity list = startList();

        // The timer entry opens the editor with the date button disabled, because the countdown
        // sets the time.
        shadowOf(list).clickMenuItem(R.id.action_main_add_timer);
        // before is taken ahead of saving so the stored date can be bounded: save time plus 1 h 30
        // min falls between before + 90 min and now + 90 min.
        long before = System.currentTimeMillis();
        saveInEditor(list, new Editing() {
            public void change(EditAlarmActivity editor) {
                assertFalse(editor.findViewById(R.id.bDate).isEnabled());
                editor.findViewById(R.id.bCountdown).performClick();
                TimePickerDialog countdown = (TimePickerDialog) ShadowDialog.getLatestDialog();
                countdown.updateTime(1, 30);
                press(countdown, DialogInterface.BUTTON_POSITIVE);
            }
        });

        Reminder saved = load(1);
        // An empty message is saved as lbEmptyMsg; timers have type 2 and keep the countdown's
        // hours and minutes.
        assertEquals(app.getString(R.string.lbEmptyMsg), saved.message);
        assertEquals(2, (int) saved.type);
        assertEquals(1, (int) saved.hoursCountDown);
        assertEquals(30, (int) saved.minutesCountDown);
        assertTrue(saved.date >= before + 90 * MINUTE && saved.date <= System.currentTimeMillis() + 90 * MINUTE);
        assertEquals((long) saved.date, alarmOf(1).triggerAtTime);
    }

    @Test
    public void editingAReminderBringsBackItsFieldsUpdatesItAndReschedules() {
        SmemoryActivity list = startList();
        // Three days ahead, including milliseconds; after saving, the stored date is checked as
        // date / MINUTE * MINUTE, so 12:00:45.123 must come back as 12:00:00.000.
        long date = System.currentTimeMillis() + 3 * DAY;
        long id = insert(ReminderColumns.MESSAGE, "Pay rent", ReminderColumns.CATEGORY, 2, ReminderColumns.REPEAT, 4,
                ReminderColumns.DATE, date, ReminderColumns.ALARM, 0, ReminderColumns.INSISTENT, 1,
                ReminderColumns.CONTACT_LOOKUP_KEY, "digit_number", ReminderColumns.CONTACT_ID, "555123");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted under the reminder's id; saving the edit must cancel it.
        notifications.notify((int) id, new android.app.Notification());
        // rows() is called before clicking, so position 0 is the inserted reminder.
        rows();

        ListView listView = list.findViewById(R.id.mainList);
        // An item click carrying the row's id opens the editor for that reminder.
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, id);
        saveInEditor(list, new Editing() {
            public void change(EditAlarmActivity editor) {
                assertEquals("Pay rent", ((EditText) editor.findViewById(R.id.etMessage)).getText().toString());
                Spinner category = editor.findViewById(R.id.bCategory);
                // The editor restores the stored fields: category 2, repeat position 4, alarm off
                // and insistent on, and the stored contact enables the call button.
                assertEquals(2, ((Category) category.getSelectedItem()).id);
                assertEquals(4, ((Spinner) editor.findViewById(R.id.bRepeat)).getSelectedItemPosition());
                assertFalse(((ToggleButton) editor.findViewById(R.id.tbAlarm)).isChecked());
                assertTrue(((ToggleButton) editor.findViewById(R.id.tbInsistent)).isChecked());
                assertTrue(((ToggleButton) editor.findViewById(R.id.tbVibration)).isChecked());
                assertTrue(editor.findViewById(R.id.bCallContact).isEnabled());
                assertTrue(editor.findViewById(R.id.bDelete).isEnabled());
                ((EditText) editor.findViewById(R.id.etMessage)).setText("Pay the rent");
            }
        });

        assertEquals(app.getString(R.string.msgUpdate), ShadowToast.getTextOfLatestToast());
        Reminder saved = load(id);
        assertEquals("Pay the rent", saved.message);
        assertEquals(2, (int) saved.category);
        // Fields the edit did not touch, such as category and contact id, survive the update.
        assertEquals("555123", saved.contactId);
        assertEquals(date / MINUTE * MINUTE, (long) saved.date);
        assertNull(shadowOf(notifications).getNotification((int) id));
        assertEquals((long) saved.date, alarmOf(id).triggerAtTime);
        // The update replaces the row rather than adding one.
        assertEquals(1, rows().size());
    }

    @Test
    public void deletingFromTheEditorAsksThenRemovesTheReminderAndItsAlarm() {
        SmemoryActivity list = startList();
        long id = insert();
        ListView listView = list.findViewById(R.id.mainList);
        rows();
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, id);
        // The editor is started for a result; the test builds it from that Intent and delivers
        // result 0 back to the list before deleting.
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        EditAlarmActivity editor = org.robolectric.Robolectric.buildActivity(EditAlarmActivity.class, started).setup().get();
        shadowOf(list).receiveResult(started, 0, null);

        editor.findViewById(R.id.bDelete).performClick();
        AlertDialog confirm = latestAlert();
        assertEquals(app.getString(R.string.msgAreYouSure), shadowOf(confirm).getMessage());
        // Confirming deletes the row, shows msgDelete and closes the editor.
        press(confirm, DialogInterface.BUTTON_POSITIVE);

        assertNull(load(id));
        assertEquals(app.getString(R.string.msgDelete), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        assertEquals(0, rows().size());

        // Clicking the deleted id again opens no editor, and a later insert still shows, so the
        // list keeps working after the delete.
        listView.performItemClick(new View(app), 0, id);
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        insert();
        assertEquals(1, rows().size());
    }

    @Test
    public void theFilterShowsOneCategoryUntilItIsRemoved() {
        SmemoryActivity list = startList();
        insert(ReminderColumns.MESSAGE, "personal", ReminderColumns.CATEGORY, 1);
        insert(ReminderColumns.MESSAGE, "work", ReminderColumns.CATEGORY, 2);
        rows();

        shadowOf(list).clickMenuItem(R.id.action_main_filter);
        AlertDialog filter = latestAlert();
        // The position of category id 2 in the dialog, found with indexOfId rather than fixed.
        int work = new Category().indexOfId(new Category().loadCategories(app, 1), 2);
        shadowOf(filter).clickOnItem(work);
        press(filter, DialogInterface.BUTTON_POSITIVE);
        ListView listView = list.findViewById(R.id.mainList);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("work", messageAt(listView, 0));

        // The negative button removes the filter and both rows return; confirming afterwards with
        // nothing chosen keeps both.
        shadowOf(list).clickMenuItem(R.id.action_main_filter);
        press(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, listView.getAdapter().getCount());

        shadowOf(list).clickMenuItem(R.id.action_main_filter);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, listView.getAdapter().getCount());
    }

    @Test
    public void theOrderMenuTurnsTheDateOrderAround() {
        SmemoryActivity list = startList();
        // The later reminder is inserted first, so the default order must come from the date, not
        // from insertion order.
        insert(ReminderColumns.MESSAGE, "later", ReminderColumns.DATE, System.currentTimeMillis() + 2 * DAY);
        insert(ReminderColumns.MESSAGE, "sooner", ReminderColumns.DATE, System.currentTimeMillis() + DAY);
        rows();
        ListView listView = list.findViewById(R.id.mainList);
        assertEquals("sooner", messageAt(listView, 0));

        // The order menu reverses the list, and the adapter shows the new order at once.
        shadowOf(list).clickMenuItem(R.id.action_main_order);
        assertEquals("later", messageAt(listView, 0));
    }

    @Test
    public void backupToStorageCopiesTheDatabaseAndRestoreIsForTheFullVersion() throws Exception {
        SmemoryActivity list = startList();
        insert();

        // The storage backup shows a notice toast, then a dialog; its positive button leads to a
        // second list, where picking item 0 performs the backup.
        shadowOf(list).clickMenuItem(R.id.action_main_backup_SD);
        assertEquals(app.getString(R.string.msgAvailableOnlyAndroidVerSD), ShadowToast.getTextOfLatestToast());
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(latestAlert()).clickOnItem(0);

        // The copy lands in nsreminder/dbReminder under external storage and must match the
        // database byte for byte.
        File backup = new File(Environment.getExternalStorageDirectory(), "nsreminder/dbReminder");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.msgBackupOk)));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(app.getDatabasePath("dbReminder").toPath()), Files.readAllBytes(backup.toPath())));
        assertEquals(1, rows().size());

        shadowOf(list).clickMenuItem(R.id.action_main_backup_SD);
        // The negative choice in the first dialog answers only with the full-version notice.
        press(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.msgAvailableOnlyFullVersion), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBackupOrRestoreThatFailsSaysSoAndKeepsTheListWorking() throws Exception {
        SmemoryActivity list = startList();
        File notAFolder = folders.newFile("storage.txt");
        // External storage is set under a plain file, so the backup folder cannot be created.
        ShadowEnvironment.setExternalStorageDirectory(new File(notAFolder, "sdcard").toPath());

        // The failure is reported by toast, and the list still renders, here with no rows.
        list.backupToDirectory(Environment.getExternalStorageDirectory().getPath());

        assertEquals(app.getString(R.string.msgBackupFailed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().size());

        insert();
        File storage = folders.newFolder("sdcard");
        // With nsreminder/dbReminder made a directory, the copied file has nowhere to go, so the
        // backup fails even though the folder exists; the restore then finds a directory where the
        // copy should be.
        assertTrue(new File(storage, "nsreminder/dbReminder").mkdirs());
        list.backupToDirectory(storage.getPath());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.msgBackupFailed)));
        assertEquals(1, rows().size());
        list.restoreFromDirectory(storage.getPath());
        // Restore asks for confirmation first; pressing positive starts it.
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.msgRestoreFailed)));
        // The one reminder is still listed, so the failed restore left the database in place.
        assertEquals(1, rows().size());
    }

    /**
     * Builds the row at position straight from the adapter with no recycled view and returns its
     * message text.
     */
    static String messageAt(ListView listView, int position) {
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(R.id.tMessage)).getText().toString();
    }
}
