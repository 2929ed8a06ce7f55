/*
 * Tests SettingsActivity and MyPreferences. Each settings row opens a dialog, a time picker or the
 * system ringtone picker; the test answers it and checks both the value in the default
 * SharedPreferences and the text the row then shows. Other tests check that the chosen language
 * reaches the list screen and that a category in use cannot be disabled. They also check that
 * MyPreferences reschedules reminder alarms when the renew period changes while it is open,
 * reading them through ShadowAlarmManager. Database and preference fixtures come from AppHarness.
 */
package com.telrodex.android.nsreminder.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and the preferences screen. */
public class SettingsTest extends AppHarness {

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowAndStoreLanguageRingtoneRenewAndDefaultTime() {
        // Set before the screen is built so that it reads 12-hour mode at creation; that is why
        // the default time shows as "09:00 am".
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.prefTitle), settings.getSupportActionBar().getSubtitle());
        assertEquals("English", text(settings, R.id.tLanguageValue));
        assertEquals("5 minutes", text(settings, R.id.tRenewValue));
        assertEquals("09:00 am", text(settings, R.id.tDefaultTimeValue));

        settings.findViewById(R.id.LanguageLayout).performClick();
        // The second language entry is Italian: it is stored as the code "it" and shown by its own
        // name.
        shadowOf(latestAlert()).clickOnItem(1);
        assertEquals("it", prefs().getString("langSelected", ""));
        assertEquals("Italiano", text(settings, R.id.tLanguageValue));

        settings.findViewById(R.id.RenewNotifyLayout).performClick();
        // The first renew entry stores "0" under renewNotify2 and is shown as "Never".
        shadowOf(latestAlert()).clickOnItem(0);
        assertEquals("0", prefs().getString("renewNotify2", ""));
        assertEquals("Never", text(settings, R.id.tRenewValue));

        settings.findViewById(R.id.DefaultTimeLayout).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour and minute are stored as separate unpadded strings, "7" and "45", while the row
        // shows them padded: "07:45 am".
        time.updateTime(7, 45);
        press(time, DialogInterface.BUTTON_POSITIVE);
        assertEquals("7", prefs().getString("hhDefault", ""));
        assertEquals("45", prefs().getString("mmDefault", ""));
        assertEquals("07:45 am", text(settings, R.id.tDefaultTimeValue));

        settings.findViewById(R.id.RingtoneLayout).performClick();
        // The ringtone row starts the system picker for a result. The test plays the picker's part
        // by delivering RESULT_OK with a media Uri, and the screen stores that Uri's string form.
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/12");
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), prefs().getString("ringtone", ""));
    }

    @Test
    public void theChosenLanguageTranslatesTheList() {
        // The language picked here stays in the preferences, so the list started next is built in
        // Italian.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.LanguageLayout).performClick();
        shadowOf(latestAlert()).clickOnItem(1);

        SmemoryActivity list = startList();
        assertEquals("Versione di prova", list.getSupportActionBar().getSubtitle());
        assertEquals("Ancora nessun promemoria. Tocca Aggiungi per crearne uno.", text(list, R.id.emptyList));
    }

    @Test
    public void theTenSwitchesStoreTheirSettingAndSoundGoesWithInsistent() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // ids, keys and defaults are parallel arrays: entry i of each describes the same switch,
        // so they must keep the same order and length.
        int[] ids = {R.id.swAlarm, R.id.swInsistent, R.id.swVibration, R.id.swDivider, R.id.swHideExpired,
                R.id.swSaveFilter, R.id.swSliding, R.id.swLandScape, R.id.swRenewDialog, R.id.swColorBlind};
        String[] keys = {"alarm", "insistent", "vibration", "divider", "hideExpired",
                "SaveFilter", "displaySliding", "screenLandscape", "renewDialog", "prefColorBlind"};
        boolean[] defaults = {true, false, true, true, false, false, true, false, false, false};
        for (int i = 0; i < ids.length; i++) {
            SwitchCompat toggle = settings.findViewById(ids[i]);
            // The key is passed as the assertion message, so a failure names the switch it
            // concerns.
            assertEquals(keys[i], defaults[i], toggle.isChecked());
            toggle.performClick();
            // getBoolean falls back to the default, so this passes only if the click really wrote
            // the flipped value.
            assertEquals(keys[i], !defaults[i], prefs().getBoolean(keys[i], defaults[i]));
        }
        // alarm went off first, then insistent on brought it back
        assertTrue(prefs().getBoolean("alarm", false));
        ((SwitchCompat) settings.findViewById(R.id.swAlarm)).performClick();
        // After the loop the alarm is on again (off, then restored by insistent). Turning it off
        // now must also clear insistent and uncheck that switch.
        assertFalse(prefs().getBoolean("insistent", true));
        assertFalse(((SwitchCompat) settings.findViewById(R.id.swInsistent)).isChecked());
    }

    @Test
    public void categoriesCanBeDisabledUnlessInUseAndCustomOnesRenamed() {
        createDatabase();
        // A reminder in category 2 puts that category in use, so its checkbox must be disabled
        // further down.
        insert(ReminderColumns.CATEGORY, 2);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.CategoriesLayout).performClick();
        ListView categories = latestAlert().getListView();
        // The category dialog lists 16 rows.
        assertEquals(16, categories.getAdapter().getCount());
        // Rows are looked up by category id rather than by position.
        View personal = row(categories, 1);
        CheckBox enabled = personal.findViewById(R.id.tEnable);
        assertTrue(enabled.isEnabled() && enabled.isChecked());
        enabled.performClick();
        // Unchecking a category stores "false" as a string, not as a boolean.
        assertEquals("false", prefs().getString("catEnabled1", ""));
        assertEquals(app.getString(R.string.msgCategoryDisabled), ShadowToast.getTextOfLatestToast());
        assertFalse(row(categories, 2).findViewById(R.id.tEnable).isEnabled());

        // Category 101 is a custom one, so its name can be edited.
        View custom = row(categories, 101);
        custom.findViewById(R.id.tCategory).performClick();
        AlertDialog rename = latestAlert();
        ((EditText) shadowOf(rename).getView()).setText("");
        // Confirming an empty name stores nothing: the key stays absent.
        press(rename, DialogInterface.BUTTON_POSITIVE);
        assertNull(prefs().getString("customcat101", null));
        custom.findViewById(R.id.tCategory).performClick();
        rename = latestAlert();
        ((EditText) shadowOf(rename).getView()).setText("Garden");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Garden", prefs().getString("customcat101", ""));
        // The rename also updates the text of the very row view whose name was clicked.
        assertEquals("Garden", ((TextView) custom.findViewById(R.id.tCategory)).getText().toString());
    }

    /** The bound row of the category with this id. */
    private static View row(ListView list, int id) {
        // Scans the adapter for the item whose Category.id matches. It builds a fresh view with no
        // view to reuse, so each call returns a separate view; an unknown id fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Category) list.getAdapter().getItem(i)).id == id) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no category " + id);
    }

    @Test
    public void thePreferencesScreenOpensTheCustomCategories() {
        MyPreferences preferences = Robolectric.buildActivity(MyPreferences.class).setup().get();

        // Clicking list position 1 must open the custom categories dialog.
        preferences.getListView().performItemClick(null, 1, 0);

        AlertDialog dialog = latestAlert();
        assertEquals(app.getString(R.string.dialogCustomCatTitle), shadowOf(dialog).getTitle().toString());
        assertEquals(16, dialog.getListView().getAdapter().getCount());
    }

    @Test
    public void leavingThePreferencesWithANewRenewPeriodSetsTheAlarmsAgain() {
        createDatabase();
        // One pending reminder, due a day from now, and one marked expired.
        long date = System.currentTimeMillis() + DAY;
        long pending = insert(ReminderColumns.DATE, date);
        long done = insert(ReminderColumns.EXPIRED, 1);
        // Opening and leaving the preferences without a change must schedule no alarm at all.
        Robolectric.buildActivity(MyPreferences.class).setup().destroy();
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        ActivityController<MyPreferences> preferences = Robolectric.buildActivity(MyPreferences.class).setup();
        // The renew period changes while the screen is open. The controller then walks it through
        // pause, stop, restart and resume before destroying it, and leaving is what must set the
        // alarms again.
        setPreference("renewNotify", "15");
        preferences.pause().stop().restart().start().resume();
        preferences.destroy();

        // The pending reminder repeats from its own date every 15 minutes, matching the new "15"
        // setting.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(pending);
        assertEquals(date, alarm.triggerAtTime);
        assertEquals(15 * MINUTE, alarm.getIntervalMs());
        // The expired reminder gets no alarm.
        assertNull(alarmOf(done));
    }
}
