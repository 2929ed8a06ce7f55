/*
 * Tests the app's secondary screens under Robolectric: Help and About opened from the list's menu,
 * the full version offer in its two modes, and the screen shown when the trial has run out. Each
 * test clicks a view and reads back the intent the click started from the activity's shadow, so no
 * other app or screen really opens. It then compares that intent's target class or data Uri with
 * string resources. A screen reached this way is built from that same intent, so the extras it was
 * sent with arrive as in a real launch. The fixtures used here (startList, press, latestAlert,
 * setPreference, DAY) come from AppHarness.
 */
package com.telrodex.android.nsreminder.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Help, About, the full version offer and the expired trial. */
public class ScreensTest extends AppHarness {

    /**
     * Clicks a menu item on a freshly started list screen and asserts that the intent it started
     * targets the expected class. It then builds that activity from the intent, so the new screen
     * gets exactly the extras the list put in.
     */
    private <T extends Activity> T openFromList(int menuItem, Class<T> screen) {
        SmemoryActivity list = startList();
        shadowOf(list).clickMenuItem(menuItem);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns the data Uri of the intent the button's click started. Each call takes that intent
     * off the shadow's queue, so a button that starts nothing makes getNextStartedActivity return
     * null and the call fails.
     */
    private static Uri linkOf(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return shadowOf(screen).getNextStartedActivity().getData();
    }

    /**
     * Parses a string resource as a Uri so that it can be compared directly with a link's intent
     * data.
     */
    private Uri string(int id) {
        return Uri.parse(app.getString(id));
    }

    @Test
    public void helpShowsTheHelpText() {
        ChangeLogActivity help = openFromList(R.id.action_main_help, ChangeLogActivity.class);

        String text = ((TextView) help.findViewById(R.id.tChangeLog)).getText().toString();
        // The help text must be in English here, with the usage heading as its very first line.
        assertTrue(text.startsWith("HOW TO USE THE REMINDER\n"));
        assertTrue(text.contains("Add a timer\n"));
    }

    @Test
    public void aboutShowsTheVersionAndItsLinks() {
        InfoActivity about = openFromList(R.id.action_main_about, InfoActivity.class);

        // The version label, a space and the version name 1.0 that the test build carries.
        assertEquals(app.getString(R.string.infoVersion) + " 1.0", ((TextView) about.findViewById(R.id.AppVersion)).getText().toString());
        assertEquals(string(R.string.fullVerLinkGoogleBrowser), linkOf(about, R.id.bDownload));
        assertEquals(string(R.string.LinkGoogleBrowser), linkOf(about, R.id.bGooglePlay));
        assertEquals(string(R.string.infoWeb), linkOf(about, R.id.bWebSite));
        about.findViewById(R.id.bEmail).performClick();
        // The email button's intent holds the mail intent under EXTRA_INTENT, as a chooser does,
        // so the test unwraps it before reading the recipient and subject.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.infoEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Only the start of the subject is checked: the app name followed by " v1.0 ". Whatever
        // comes after it may vary.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(app.getString(R.string.app_name) + " v1.0 "));
    }

    @Test
    public void theFullVersionOfferShowsWhyAndLinksToTheStores() {
        // With "OptionFull" the offer shows its option message and the full feature list, and
        // links to both stores.
        Intent upgrade = new Intent(app, FullVersionActivity.class).putExtra("OptionFull", true);
        FullVersionActivity offer = Robolectric.buildActivity(FullVersionActivity.class, upgrade).setup().get();

        assertEquals(View.VISIBLE, offer.findViewById(R.id.tOptionMsg).getVisibility());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.tFullFeatures).getVisibility());
        assertEquals(string(R.string.fullLinkGoogleBrowser), linkOf(offer, R.id.bGooglePlay));
        assertEquals(string(R.string.fullLinkSamsungBrowser), linkOf(offer, R.id.bSamsungApps));

        // With "OptionDemo" both of those views are GONE and the title switches to the
        // demo-available message.
        Intent demo = new Intent(app, FullVersionActivity.class).putExtra("OptionDemo", true);
        offer = Robolectric.buildActivity(FullVersionActivity.class, demo).setup().get();
        assertEquals(View.GONE, offer.findViewById(R.id.tOptionMsg).getVisibility());
        assertEquals(View.GONE, offer.findViewById(R.id.tFullFeatures).getVisibility());
        assertEquals(app.getString(R.string.msgDemoAvailable), ((TextView) offer.findViewById(R.id.tfullFeaturesTitle)).getText().toString());
    }

    @Test
    public void anExpiredTrialOpensTheExpiredScreenWithItsButtons() {
        // Backdates the trial start by 31 days, which this test expects to count as expired.
        setPreference("licenseTrialStart", System.currentTimeMillis() - 31 * DAY);
        createDatabase();
        insert();
        SmemoryActivity list = startList();
        // The list screen does not stay open: it finishes itself and starts ExpiredActivity
        // instead.
        assertTrue(list.isFinishing());
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ExpiredActivity.class.getName(), opened.getComponent().getClassName());
        ExpiredActivity expired = Robolectric.buildActivity(ExpiredActivity.class, opened).setup().get();

        assertEquals(string(R.string.fullVerLinkGoogleBrowser), linkOf(expired, R.id.bDownload));
        assertEquals(string(R.string.infoWeb), linkOf(expired, R.id.bWebSite));
        expired.findViewById(R.id.bSaveData_DB).performClick();
        assertEquals(DbxUserActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());

        // Saving to SD takes two dialogs: a confirmation answered with its positive button, then a
        // list whose first item is picked. The backup must land at nsreminder/dbReminder on
        // external storage.
        expired.findViewById(R.id.bSaveData_SD).performClick();
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(latestAlert()).clickOnItem(0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.msgBackupOk)));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "nsreminder/dbReminder").exists());
        // Answering the confirmation with its negative button saves nothing and only shows the
        // full-version-only toast.
        expired.findViewById(R.id.bSaveData_SD).performClick();
        press(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.msgAvailableOnlyFullVersion), ShadowToast.getTextOfLatestToast());

        // The back key must not close this screen; only the close button finishes it.
        expired.onBackPressed();
        assertTrue(!expired.isFinishing());
        expired.findViewById(R.id.bClose).performClick();
        assertTrue(expired.isFinishing());
    }
}
