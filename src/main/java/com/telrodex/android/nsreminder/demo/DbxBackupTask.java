/*
 * Uploads one local file to the root of the Dropbox account on a background thread, then reports
 * the outcome to a listener on the UI thread. doInBackground keeps any caught exception in a
 * field, and deliverResult checks that field before it looks at the result.
 */
package com.telrodex.android.nsreminder.demo;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * @file
 * @brief DbxBackupTask.java Asynchronously upload a file to Dropbox
 */
class DbxBackupTask extends AsyncTask<String, Void, FileMetadata>
{
    public interface DbxBackupListener
    {
        void onSuccess (FileMetadata result);

        void onError (Exception e);
    }

    private final Context context;
    private final com.dropbox.core.v2.DbxClientV2 client;
    private final DbxBackupListener callback;
    private Exception exception;

    DbxBackupTask(Context context, com.dropbox.core.v2.DbxClientV2 client, DbxBackupListener callback)
    {
        this.context = context;
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected FileMetadata doInBackground(String... params)
    {
        // Only the first parameter is read, and it is a local file path.
        final String path=params[0];
        final File file=new File(path);
        if (file != null)
        {
            final String uploadName=file.getName();//Get the file name
            try (FileInputStream inputStream = new FileInputStream(file))
            {
                // "/" plus the bare file name puts the upload at the Dropbox root. OVERWRITE
                // replaces any file already stored under that name, and try-with-resources closes
                // the stream whether or not the upload succeeds.
                return client.files().uploadBuilder("/"+uploadName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
            }
            catch (com.dropbox.core.DbxException | IOException e)
            {
                // The exception is stored here and then delivered to the listener in onPostExecute
                // on the UI thread.
                this.exception = e;
                Log.v("EVO", "errore = " + exception);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(FileMetadata result)
    {
        deliverResult(result);
    }

    private void deliverResult(FileMetadata result){
        super.onPostExecute(result);
        if (exception != null)
        {
            callback.onError(exception);
        }
        else if (result == null)
        {
            // A null result with no stored exception is also reported as an error, with a null
            // argument.
            callback.onError(null);
        }
        else
        {
            callback.onSuccess(result);
        }
    }

}
