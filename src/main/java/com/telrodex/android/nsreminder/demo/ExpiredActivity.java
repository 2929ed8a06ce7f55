/*
 * Shows a screen that the back key cannot close, with links to the store, support mail and web
 * site, a button that opens DbxUserActivity, and a backup or restore of the reminder database on
 * mounted storage. The storage button chains dialogs. First it asks backup or restore, then it
 * lists folders from MyApp.getMountedStorageDirs, and the clicked index picks a path that
 * backupDatabase or restoreDatabase joins with /nsreminder/dbReminder. The field storageChoices is
 * shared between each folder list and its click listener. Both file methods copy through
 * FileChannel and report through toasts.
 */
package com.telrodex.android.nsreminder.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashSet;

public class ExpiredActivity extends Activity {

    /**
     * Holds the storage chooser most recently created by either the backup or the restore path;
     * each new chooser overwrites it.
     */
    AlertDialog dialog;
    /**
     * Folder paths shown in the current storage chooser. The list's click listener reads this
     * field by the clicked index, which lines up because each chooser rebuilds the array right
     * before setItems.
     */
    CharSequence[] storageChoices;

    //check if given package is installed on this device
    public boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not on the device,
            // so this line is reached only when it is installed; callers use the result to pick a
            // store app link or a browser link.
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public void backupDatabase(String backupFolder) {
        //backup databases
        try {
            // For a data directory of /data, the source is
            // /data/data/com.telrodex.android.nsreminder.demo/databases/dbReminder.
            File sourceLocation = new File(Environment.getDataDirectory() + "/data/com.telrodex.android.nsreminder.demo/databases/");
            // For a backupFolder of /storage/sdcard1, the copy goes to
            // /storage/sdcard1/nsreminder/dbReminder.
            File targetLocation = new File(backupFolder + "/nsreminder/");
            // The mkdirs() result is not checked; canWrite() below decides whether the copy is
            // tried, and it returns false for a folder that does not exist.
            targetLocation.mkdirs();

            if (targetLocation.canWrite()) {
                File fileSource = new File(sourceLocation, "dbReminder");
                File fileTarget = new File(targetLocation, "dbReminder");

                // When no database file exists yet, the method ends here without any toast.
                if (fileSource.exists()) {
                    // FileOutputStream truncates an earlier backup of the same name, and
                    // try-with-resources closes both channels, and with them their streams, even
                    // if the transfer throws.
                    try (FileChannel src = new FileInputStream(fileSource).getChannel();
                         FileChannel dst = new FileOutputStream(fileTarget).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }

                    // The toast is created with msgRepeat only to get an instance; setText
                    // replaces that text before it is shown, as with each Toast.makeText call in
                    // this class.
                    Toast toast = Toast.makeText(ExpiredActivity.this, R.string.msgRepeat, Toast.LENGTH_LONG);
                    toast.setText(getResources().getString(R.string.msgBackupOk) + "\n" + fileTarget);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(ExpiredActivity.this, R.string.msgRepeat, Toast.LENGTH_LONG);
                toast.setText(getResources().getString(R.string.msgBackupFailed));
                toast.show();
            }
        } catch (Exception e) {
            // Any exception from building paths or copying ends here, and its message is appended
            // under msgBackupFailed.
            Toast toast = Toast.makeText(ExpiredActivity.this, R.string.msgRepeat, Toast.LENGTH_LONG);
            toast.setText(getResources().getString(R.string.msgBackupFailed) + "\n" + e.getMessage());
            toast.show();
        }
    }

    /**
     * Shows a yes/no confirmation, and only the Yes listener touches files; No just closes the
     * dialog. restoreFolder is final because the anonymous listener captures it.
     */
    public void restoreDatabase(final String restoreFolder) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(ExpiredActivity.this);
        dialog.setTitle(R.string.msgRestoreDialogTitle);
        dialog.setMessage(R.string.msgRestoreDialogMsg);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setPositiveButton(R.string.bYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    File sourceLocation = new File(Environment.getDataDirectory() + "/data/com.telrodex.android.nsreminder.demo/databases/");
                    // Reads the backup from the same restoreFolder/nsreminder/dbReminder path that
                    // backupDatabase writes, so picking the same folder in both choosers restores
                    // what was saved.
                    File sourceLocation2 = new File(restoreFolder + "/nsreminder/");
                    File fileSource = new File(sourceLocation2, "dbReminder");
                    File fileTarget = new File(sourceLocation, "dbReminder");

                    if (fileSource.exists()) {
                        // The backup is copied beside the live database first, and only a complete
                        // copy replaces it, so a failure partway leaves the database as it was.
                        File fileCopy = new File(sourceLocation, "dbReminder.restore");
                        try (FileChannel src = new FileInputStream(fileSource).getChannel();
                             FileChannel dst = new FileOutputStream(fileCopy).getChannel()) {
                            dst.transferFrom(src, 0, src.size());
                        }
                        // When renameTo returns false, the IOException thrown below is reported by
                        // the catch block as a failed restore.
                        if (!fileCopy.renameTo(fileTarget))
                            throw new IOException("dbReminder could not be replaced");

                        Toast toast = Toast.makeText(ExpiredActivity.this, R.string.msgRepeat, Toast.LENGTH_LONG);
                        toast.setText(ExpiredActivity.this.getResources().getString(R.string.msgRestoreOk));
                        toast.show();
                    } else {
                        // With no backup file in the chosen folder, msgRestoreDbNotExist is shown
                        // and the live database is not touched.
                        Toast toast = Toast.makeText(ExpiredActivity.this, R.string.msgRepeat, Toast.LENGTH_LONG);
                        toast.setText(ExpiredActivity.this.getResources().getString(R.string.msgRestoreDbNotExist));
                        toast.show();
                    }

                } catch (Exception e) {
                    // A failure in the copy or the rename lands here, with the exception message
                    // appended under msgRestoreFailed.
                    Toast toast = Toast.makeText(ExpiredActivity.this, R.string.msgRepeat, Toast.LENGTH_LONG);
                    toast.setText(ExpiredActivity.this.getResources().getString(R.string.msgRestoreFailed) + "\n" + e.getMessage());
                    toast.show();
                }
            }
        });

        dialog.setNegativeButton(R.string.bNo, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.create();
        dialog.show();
    }

    //disable back button
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expired);

        //add full version download "button" on click listener
        TextView bDownload = (TextView) findViewById(R.id.bDownload);

        bDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                //open on-line full reminder store page
                String url = "";
                // MyApp.marketPackageName is com.android.vending. When it is installed, the app
                // link resource is opened; otherwise the browser link is used. Both go through an
                // ACTION_VIEW intent.
                if (!isPackageInstalled(MyApp.marketPackageName)) {
                    url = getResources().getString(R.string.fullVerLinkGoogleBrowser);
                } else {
                    url = getResources().getString(R.string.fullVerLinkAppGoogle);
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);

            }
        });

        TextView bSaveData_DB = (TextView) findViewById(R.id.bSaveData_DB);

        bSaveData_DB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent i = new Intent(ExpiredActivity.this, DbxUserActivity.class);
                startActivity(i);
            }
        });

        TextView bSaveData_SD = (TextView) findViewById(R.id.bSaveData_SD);

        bSaveData_SD.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // This toast appears on every tap, before the backup-or-restore question.
                MyApp.showToast(getBaseContext(), R.string.msgAvailableOnlyAndroidVerSD, Toast.LENGTH_LONG);

                //show dialog to confirm backup or restore
                AlertDialog.Builder dialog = new AlertDialog.Builder(ExpiredActivity.this);
                dialog.setTitle(R.string.menuBackupTitle_SD);

                // Cancelable, so tapping outside or pressing back dismisses the question without
                // running either action.
                dialog.setCancelable(true);
                dialog.setMessage(R.string.msgBackup);
                // The positive button is Backup and the negative button is Restore; each one
                // builds a storage chooser the same way.
                dialog.setPositiveButton(R.string.bBackup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //show choice dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(ExpiredActivity.this);
                        builder.setTitle(R.string.dialogSdcardTitle);

                        // getMountedStorageDirs falls back to the external storage directory when
                        // it finds no mount point, so the list has at least one entry.
                        HashSet<String> choiceList = MyApp.getMountedStorageDirs(ExpiredActivity.this.getBaseContext());
                        // Converting the set fixes an order for this chooser, and the listener
                        // indexes into exactly this array.
                        storageChoices = choiceList.toArray(new CharSequence[choiceList.size()]);
                        builder.setItems(storageChoices, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                String storageFolder = storageChoices[which].toString();
                                // For example, which 0 with storageChoices [/storage/sdcard0]
                                // backs up to /storage/sdcard0/nsreminder/dbReminder.
                                backupDatabase(storageFolder);
                                dialog.cancel();
                            }
                        });

                        ExpiredActivity.this.dialog = builder.create();
                        ExpiredActivity.this.dialog.show();

                    }
                });
                dialog.setNegativeButton(R.string.bRestore, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //restore is just for full version
                        if (MyApp.isFullVersion == false) {
                            //show dialog to choose the dir from which restore the db

                            //show choice dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(ExpiredActivity.this);
                            builder.setTitle(R.string.dialogSdcardTitle);

                            HashSet<String> choiceList = MyApp.getMountedStorageDirs(ExpiredActivity.this.getBaseContext());
                            storageChoices = choiceList.toArray(new CharSequence[choiceList.size()]);
                            builder.setItems(storageChoices, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The 'which' argument contains the index position
                                    // of the selected item
                                    String storageFolder = storageChoices[which].toString();
                                    // Unlike backup, restore asks for confirmation again in
                                    // restoreDatabase's own dialog before replacing the database.
                                    restoreDatabase(storageFolder);
                                    dialog.cancel();
                                }
                            });

                            ExpiredActivity.this.dialog = builder.create();
                            ExpiredActivity.this.dialog.show();
                        } else {
                            MyApp.showToast(ExpiredActivity.this, R.string.msgAvailableOnlyFullVersion, Toast.LENGTH_LONG);
                        }
                    }
                });

                dialog.create();
                dialog.show();

            }
        });

        //add close button on click listener
        TextView bClose = (TextView) findViewById(R.id.bClose);

        bClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Since onBackPressed is overridden to do nothing, this button is the way this
                // screen finishes itself.
                finish();
            }
        });

        //add google button on click event listener
        ImageButton bGooglePlay = (ImageButton) findViewById(R.id.bGooglePlay);
        bGooglePlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //open on-line google page
                String url = "";
                // Same installed-app-or-browser choice as the download button, but using the
                // LinkGoogle resources.
                if (!isPackageInstalled(MyApp.marketPackageName)) {
                    url = getResources().getString(R.string.LinkGoogleBrowser);
                } else {
                    url = getResources().getString(R.string.LinkGoogle);
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        //add email button on click event listener
        ImageButton bEmail = (ImageButton) findViewById(R.id.bEmail);
        bEmail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //open send mail dialog
                String androidRelease = Build.VERSION.RELEASE;
                String deviceManufacturer = Build.MANUFACTURER;
                String deviceModel = Build.MODEL;
                String appVer = "v" + MyApp.appVersion;
                // With appVersion 1.2, manufacturer Maker, model M1 and release 8.0, this gives
                // "v1.2 Maker M1 a8.0", which is appended to app_name in the subject.
                String deviceInfo = appVer + " " + deviceManufacturer + " " + deviceModel + " a" + androidRelease;

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The message/rfc822 type narrows the targets to apps that handle mail messages.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.infoEmail)});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " " + deviceInfo);

                // A chooser with a null title is shown on each tap instead of going straight to a
                // default app.
                final Intent emailChooser = Intent.createChooser(emailIntent, null);
                startActivity(emailChooser);
            }
        });

        //add www button on click event listener
        ImageButton bWebSite = (ImageButton) findViewById(R.id.bWebSite);
        bWebSite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //open web browser with site web
                String url = getResources().getString(R.string.infoWeb);
                Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i2);
            }
        });

    }

}
