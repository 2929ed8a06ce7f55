/*
 * Drives the Dropbox backup screen, DbxUserActivity, against a temporary folder named by the
 * dropbox.standin.dir system property. The tests expect an upload to appear in that folder byte
 * for byte. Before each test, the folder is set and a database holding one reminder is created, so
 * linking, backing up, restoring and unlinking all act on known data. Linking is a click on
 * btnLogin followed by a pause and resume of the activity, after which the backup and restore
 * buttons are expected; linkedScreen bundles that sequence for tests that start already linked.
 */
package com.telrodex.android.nsreminder.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/** Backing the reminders up to Dropbox (a local folder stands in for its server). */
public class DropboxTest extends AppHarness {

    /**
     * JUnit gives each test a fresh temporary folder, so one test's uploads never meet another's.
     */
    @Rule
    public TemporaryFolder folders = new TemporaryFolder();
    /**
     * The folder set as the upload target; the first test compares the dbReminder file that lands
     * here with the local database.
     */
    private File server;

    @Before
    public void pointDropboxAtAFolder() throws Exception {
        // Set before any screen is built, so the path is in place when backup code runs; the
        // upload-failure test overrides it afterwards with a path under a plain file.
        server = folders.newFolder("dropbox");
        System.setProperty("dropbox.standin.dir", server.getPath());
        // createDatabase then insert leave one reminder, so the backup copies a database that has
        // data in it.
        createDatabase();
        insert();
    }

    /**
     * Builds and sets up the screen, clicks btnLogin, then pauses and resumes it the same way the
     * full flow does before the backup buttons appear; returns the controller so callers can reach
     * the activity.
     */
    private ActivityController<DbxUserActivity> linkedScreen() {
        ActivityController<DbxUserActivity> screen = Robolectric.buildActivity(DbxUserActivity.class).setup();
        screen.get().findViewById(R.id.btnLogin).performClick();
        screen.pause().resume();
        return screen;
    }

    @Test
    public void linkBackUpRestoreAndUnlinkFromTheListMenu() throws Exception {
        SmemoryActivity list = startList();
        shadowOf(list).clickMenuItem(R.id.action_main_backup_DB);
        // The backup menu item on the list starts an Intent; that Intent is given to a new
        // DbxUserActivity so the screen gets what the list sent, as the subtitle check shows.
        Intent opened = shadowOf(list).getNextStartedActivity();
        ActivityController<DbxUserActivity> controller = Robolectric.buildActivity(DbxUserActivity.class, opened).setup();
        DbxUserActivity screen = controller.get();
        assertEquals(app.getString(R.string.menuBackupTitle_DB), screen.getSupportActionBar().getSubtitle());
        // Before linking, btnBackup is hidden and the login button offers to link.
        assertEquals(View.GONE, screen.findViewById(R.id.btnBackup).getVisibility());
        assertEquals(app.getString(R.string.msgLinkDropBox), ((Button) screen.findViewById(R.id.btnLogin)).getText().toString());

        screen.findViewById(R.id.btnLogin).performClick();
        controller.pause().resume();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnBackup).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnRestore).getVisibility());

        screen.findViewById(R.id.btnBackup).performClick();
        // Runs queued main-thread work so the upload's result toast is shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.msgBackupOk), ShadowToast.getTextOfLatestToast());
        // The upload is the whole database file: the bytes under server/dbReminder must equal the
        // local dbReminder.
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("dbReminder").toPath()),
                Files.readAllBytes(new File(server, "dbReminder").toPath()));
        // lastbackup holds today's local midnight in milliseconds as a string, not the moment of
        // the backup; for example, a backup at 15:42 stores the millis of 00:00:00.000 that day.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(String.valueOf(midnight.getTimeInMillis()),
                PreferenceManager.getDefaultSharedPreferences(app).getString("lastbackup", ""));

        // Restore here only shows the full-version notice.
        screen.findViewById(R.id.btnRestore).performClick();
        assertEquals(app.getString(R.string.msgAvailableOnlyFullVersion), ShadowToast.getTextOfLatestToast());

        // A second click on btnLogin unlinks: backup hides again and the button offers linking.
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.btnBackup).getVisibility());
        assertEquals(app.getString(R.string.msgLinkDropBox), ((Button) screen.findViewById(R.id.btnLogin)).getText().toString());
    }

    @Test
    public void aBackupWhoseUploadFailsSaysItFailed() throws Exception {
        // Places the upload target under a plain file, so that folder cannot be created and the
        // upload fails; it is set after the @Before method, so only this test sees it.
        System.setProperty("dropbox.standin.dir", new File(folders.newFile("not-a-folder"), "dropbox").getPath());
        DbxUserActivity screen = linkedScreen().get();

        screen.findViewById(R.id.btnBackup).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.msgBackupFailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRestoreWithNoBackupStoredKeepsTheDatabase() throws Exception {
        // Links the account before the task below is built with DbxClientProvider.getClient().
        linkedScreen();
        File database = app.getDatabasePath("dbReminder");
        byte[] before = Files.readAllBytes(database.toPath());
        // A one-slot array lets the anonymous listener pass the error back to the test, because it
        // may only capture effectively final locals.
        final Exception[] failure = new Exception[1];

        // With null metadata there is no stored backup to fetch; the task must call onError and
        // leave the local database unchanged, compared byte for byte with before.
        new DbxRestoreTask(app, DbxClientProvider.getClient(), new DbxRestoreTask.DbxRestoreListener() {
            public void onSuccess(File result) {
            }

            public void onError(Exception e) {
                failure[0] = e;
            }
        }).execute((com.dropbox.core.v2.files.FileMetadata) null);
        ShadowLooper.idleMainLooper();

        assertNotNull(failure[0]);
        assertArrayEquals(before, Files.readAllBytes(database.toPath()));
    }

    @Test
    public void theDownloadLinkOpensDropboxInTheBrowser() {
        // The screen is not linked here, yet the download button is visible, labelled
        // msgDemoDialogButton plus " DropBox".
        DbxUserActivity screen = Robolectric.buildActivity(DbxUserActivity.class).setup().get();
        Button download = screen.findViewById(R.id.btnDownload);
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(app.getString(R.string.msgDemoDialogButton) + " DropBox", download.getText().toString());

        download.performClick();

        // The click starts an activity whose data is the fullLinkDropBoxBrowser string parsed as a
        // Uri.
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse(app.getString(R.string.fullLinkDropBoxBrowser)), link.getData());
    }
}
