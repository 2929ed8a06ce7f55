package com.telrodex.android.nsreminder.demo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @file
 * @brief DbxRestoreTask.java Asynchronously download the reminder database from Dropbox
 */
class DbxRestoreTask extends AsyncTask<FileMetadata, Void, File>
{
    public interface DbxRestoreListener
    {
        void onSuccess (File result);

        void onError (Exception e);
    }

    private final com.dropbox.core.v2.DbxClientV2 client;
    private final DbxRestoreListener callback;
    private Exception exception;
    private final Context context;

    DbxRestoreTask(Context context, com.dropbox.core.v2.DbxClientV2 client, DbxRestoreListener callback)
    {
        this.context = context;
        this.client = client;
        this.callback = callback;

    }

    @Override
    protected File doInBackground(FileMetadata... params)
    {
        final FileMetadata entry=params[0];
        File file;
        try
        {
            // The download replaces the app's "dbReminder" database at this fixed path. It is
            // written to a file beside it first, so a failed download leaves the database as it
            // was.
            file = new File(Environment.getDataDirectory().toString()
                    + "/data/com.telrodex.android.nsreminder.demo/databases/", "dbReminder");
            File download = new File(file.getParentFile(), "dbReminder.download");
            try (FileOutputStream outputStream = new FileOutputStream(download))
            {
                // DbxBackupTask uploads under "/" plus the file name, so a backup of this
                // database lands at this path.
                client.files().download("/dbReminder").download(outputStream);
            }
            if (!download.renameTo(file))
                throw new IOException("dbReminder could not be replaced");
            return file;
        }
        catch (com.dropbox.core.DbxException | IOException e)
        {
            // Only com.dropbox.core.DbxException and IOException are caught; any other exception
            // escapes instead of reaching the listener.
            this.exception = e;
            return null;
        }
    }


    @Override
    protected void onPostExecute(File result)
    {
        deliverResult(result);
    }


    /**
     * Runs on the UI thread. A recorded exception wins; otherwise onSuccess gets the file.
     */
    private void deliverResult(File result){
        super.onPostExecute(result);
        if (exception != null)
        {
            callback.onError(exception);
        }
        else
        {
            callback.onSuccess(result);
        }
    }

}
