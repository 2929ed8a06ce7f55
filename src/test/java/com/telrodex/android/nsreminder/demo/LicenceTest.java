/*
 * Checks the trial clock and the blocked state through LicenseChecker, reading and overwriting
 * shared preferences directly. The first isExpired call stores licenseTrialStart, and later calls
 * measure from it. Because of that, backdating the stored value sets the trial to any age. Once
 * startList has run the app counts as blocked, and an alarm broadcast for a saved reminder then
 * changes nothing.
 */
package com.telrodex.android.nsreminder.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.telrodex.android.license.LicenseChecker;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The trial's 30 days and the licence refusal. */
public class LicenceTest extends AppHarness {

    @Test
    public void theTrialRunsThirtyDaysFromTheFirstTimeTheAppAsks() {
        // The first call stamps the start; bracketing it between before and now shows it was
        // written during this call.
        long before = System.currentTimeMillis();
        assertFalse(LicenseChecker.isExpired(app));
        long start = PreferenceManager.getDefaultSharedPreferences(app).getLong("licenseTrialStart", 0);
        assertTrue(start >= before && start <= System.currentTimeMillis());

        // 29 days in is still inside the trial, while 30 days and a minute is past it, so the
        // limit lies between those two ages.
        setPreference("licenseTrialStart", System.currentTimeMillis() - 29 * DAY);
        assertFalse(LicenseChecker.isExpired(app));
        setPreference("licenseTrialStart", System.currentTimeMillis() - 30 * DAY - MINUTE);
        assertTrue(LicenseChecker.isExpired(app));
    }

    @Test
    public void aRefusedCopyFiresNoAlarm() {
        createDatabase();
        long id = insert();
        // Starting the list runs the licence check, whose refusal sets the blocked state.
        assertFalse(LicenseChecker.isBlocked(app));
        startList();
        assertTrue(LicenseChecker.isBlocked(app));

        // The alarm is delivered straight to the receiver; a blocked copy must leave expired at 0,
        // schedule nothing and post no notification.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("id", id));
        ShadowLooper.idleMainLooper();

        assertEquals(0, (int) load(id).expired);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
