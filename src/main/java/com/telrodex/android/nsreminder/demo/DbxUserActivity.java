/*
 * Provides the screen for linking the app to Dropbox and for backing up or restoring the reminder
 * database. onCreate wires four buttons. updateButtons, run on every resume, shows backup and
 * restore only when hasAccessToken is true, and shows the download button only when the Dropbox
 * app has no launch intent. Backup and restore run as background tasks behind a spinner that
 * cannot be cancelled. Their listeners dismiss the spinner and show a result toast. A successful
 * backup also stores the day's midnight under "lastbackup" and then runs onTokenReceived.
 */
package com.telrodex.android.nsreminder.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.util.Calendar;

public class DbxUserActivity extends DbxBaseActivity {

    Button loginButton;
    Button linkButton;
    Button backupButton;
    Button restoreButton;
    /**
     * Set in onCreate and never cleared here, so it holds the most recently created instance.
     */
    public static Activity currentActivity;
    SharedPreferences prefs;
    String dbPath;
    /**
     * Both backup and restore use this single dialog field; onDestroy cancels whichever one is
     * still showing.
     */
    ProgressDialog progressDialog = null;
    
    /**
     * The argument goes unchanged to DbxRestoreTask.execute; the only caller in this class passes
     * null.
     */
    private void restoreDatabase(FileMetadata latestRevision) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        String restoreString = getBaseContext().getResources().getString(R.string.bRestore);
        progressDialog.setMessage(restoreString+" dbReminder");
        progressDialog.show();
        // Both callbacks dismiss the dialog, which is the only way it closes because
        // setCancelable(false) blocks the back key.
        new DbxRestoreTask(this, DbxClientProvider.getClient(),
                new DbxRestoreTask.DbxRestoreListener() {

                    @Override
                    public void onSuccess(File result) {
                        progressDialog.dismiss();
                        MyApp.showToast(getBaseContext(), R.string.msgRestoreOk, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onError(Exception e) {
                        progressDialog.dismiss();
                        MyApp.showToast(getBaseContext(), R.string.msgRestoreFailed, Toast.LENGTH_LONG);
                    }

                }).execute(latestRevision);


    }
    
    private void backupDatabase(String dbPath) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        String backupString = getBaseContext().getResources().getString(R.string.bBackup);
        progressDialog.setMessage(backupString+" dbReminder");
        progressDialog.show();

        // The parameter shadows the field, but the click handler sets the field to the same path
        // first, so both arguments to execute are the same file.
        new DbxBackupTask(this, DbxClientProvider.getClient(),
                new DbxBackupTask.DbxBackupListener() {

                    @Override
                    public void onSuccess(FileMetadata result) {
                        progressDialog.dismiss();
                        MyApp.showToast(DbxUserActivity.this.getBaseContext(), R.string.msgBackupOk, Toast.LENGTH_LONG);
                        
                        // Remember the day of the last backup (midnight)
                        Calendar c = Calendar.getInstance();
                        // Example: a backup finishing at 14:35 stores that day's 00:00:00.000 in
                        // epoch milliseconds, so the value records only the day of the last
                        // backup.
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);                                    
                        Long time = c.getTimeInMillis();
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        SharedPreferences.Editor editor = pref.edit();
                        // The time is saved as a string rather than a long, so any reader of
                        // "lastbackup" must parse it.
                        editor.putString("lastbackup", String.valueOf(time)).apply();
                        
                        // Runs the account task again after a backup; its listener ignores both
                        // results and errors.
                        onTokenReceived();                      
                    }

                    @Override
                    public void onError(Exception e) {
                        progressDialog.dismiss();
                        MyApp.showToast(getBaseContext(), R.string.msgBackupFailed, Toast.LENGTH_LONG);

                    }

                }).execute(dbPath, this.dbPath); //execute backup    
    }

    /**
     * Overrides the base activity's hook and starts DbxAccountTask with the shared client. Both
     * callbacks are empty, so nothing on screen changes either way.
     */
    @Override
    protected void onTokenReceived() {        
        (new DbxAccountTask(DbxClientProvider.getClient(),
                new DbxAccountTask.DbxAccountListener() {

                    @Override
                    public void onSuccess(com.dropbox.core.v2.users.FullAccount account) {
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                })).execute();
    }

    public void updateButtons() {
    	if (hasAccessToken()) {
            loginButton.setText(R.string.msgUnLinkDropBox);
            backupButton.setVisibility(View.VISIBLE);
            restoreButton.setVisibility(View.VISIBLE);   
        } else {
        	loginButton.setText(R.string.msgLinkDropBox);
        	backupButton.setVisibility(View.GONE);
            restoreButton.setVisibility(View.GONE);
        }
    	
    	// Show the download button when the Dropbox app is not installed
		if (!MyApp.hasLaunchIntent(getBaseContext(), "com.dropbox.android")) {
			linkButton.setVisibility(View.VISIBLE);
		} else {
			linkButton.setVisibility(View.GONE);
		}
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dbx);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    setSupportActionBar(toolbar);
	    toolbar.setLogo(R.drawable.nsreminder_dm);
        toolbar.setSubtitle(R.string.menuBackupTitle_DB);
        
        // This file holds the "access-token" entry that the unlink branch clears.
        prefs = getSharedPreferences("dropbox-sample", MODE_PRIVATE);
        currentActivity = this;

        loginButton = (Button) findViewById(R.id.btnLogin);
        linkButton = (Button) findViewById(R.id.btnDownload);
        backupButton = (Button) findViewById(R.id.btnBackup);
        restoreButton = (Button) findViewById(R.id.btnRestore);
        
        TextView txtMessage = (TextView) findViewById(R.id.txtMessage);       
        txtMessage.setText(R.string.msgBackup);

        // Link to Dropbox, or unlink by dropping the stored token
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {            	
            	// With no token, the click starts linking with the app_key string. With a token,
            	// it stores null under "access-token" and refreshes the buttons, which then show
            	// the unlinked state.
            	if (!hasAccessToken()) {
                    com.dropbox.core.android.Auth.startOAuth2Authentication(DbxUserActivity.this, getString(R.string.app_key));                    
            	} else {
            		prefs.edit().putString("access-token", null).apply();
            		updateButtons();
            	} 
            }
        });
        
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)  {
            	// Backup and restore both fall back to starting the link flow when no token is
            	// present, although updateButtons normally hides them in that state.
            	if (!hasAccessToken()) {
            		com.dropbox.core.android.Auth.startOAuth2Authentication(DbxUserActivity.this, getString(R.string.app_key));
            	}else {               		
                    // This is the app's own databases directory, where
                    // openOrCreateDatabase("dbReminder") keeps the file that the receivers use.
                    dbPath = new File(Environment.getDataDirectory().toString() + "/data/com.telrodex.android.nsreminder.demo/databases/", "dbReminder").getPath();
                    backupDatabase(dbPath);
            		
            	}                
            }
        });
        
        
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {   
            	if (!hasAccessToken()) {
            		com.dropbox.core.android.Auth.startOAuth2Authentication(DbxUserActivity.this, getString(R.string.app_key));
            	}else{
                    if (!MyApp.isFullVersion) {
                        // Show dialog box
                	    AlertDialog.Builder builder = new AlertDialog.Builder(DbxUserActivity.this);
                        builder.setTitle(R.string.msgRestoreDialogTitle);                    
                        builder.setMessage(R.string.msgRestoreDialogMsg);                        
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        
                        
                        // The restore starts only from the Yes button; No closes the dialog
                        // without doing anything.
                        builder.setPositiveButton(R.string.bYes, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int id) {                    	
                            dbPath = new File(Environment.getDataDirectory().toString() + "/data/com.telrodex.android.nsreminder.demo/databases/", "dbReminder").getPath();
                            restoreDatabase(null);
                            }
                        });                    
                        builder.setNegativeButton(R.string.bNo, 
                                new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                                }
                        });                    
                        AlertDialog alert = builder.create();                    
                        alert.show();                    
                    }
                    else
                        MyApp.showToast(DbxUserActivity.this, R.string.msgAvailableOnlyFullVersion, Toast.LENGTH_LONG);
            	}
            }
        });
        
    	String demoDlg = getResources().getString(R.string.msgDemoDialogButton); 
		linkButton.setText(demoDlg+" DropBox");

		linkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Start download Dropbox								
				String download_dropbox_url = "";
				// A store link is used when the market app can be launched; otherwise a browser
				// link is opened.
				if (MyApp.hasLaunchIntent(getBaseContext(),
						MyApp.marketPackageName)) {
					download_dropbox_url = getResources().getString(
							R.string.fullLinkDropBox);
				} else {
					download_dropbox_url = getResources().getString(
							R.string.fullLinkDropBoxBrowser);
				}
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(download_dropbox_url));
																				
				startActivity(i);
				updateButtons();
			}
		});
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling a dialog that is still showing keeps it from outliving the destroyed
        // activity's window, for example when the screen is closed mid-task.
        if (progressDialog != null)
            if (progressDialog.isShowing())
                progressDialog.cancel();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume updates the buttons after returning from the link flow or
        // from installing Dropbox.
        updateButtons();
    }
}
