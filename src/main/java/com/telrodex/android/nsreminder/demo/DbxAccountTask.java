package com.telrodex.android.nsreminder.demo;

import android.os.AsyncTask;

/**
 * @file
 * @brief DbxAccountTask.java Asynchronously load a user account from Dropbox.
 */
class DbxAccountTask extends AsyncTask<Void, Void, com.dropbox.core.d.c.d> {

    public interface DbxAccountListener {
        void onSuccess(com.dropbox.core.d.c.d account);

        void onError(Exception e);
    }

    private final com.dropbox.core.d.a_2 client;
    private final DbxAccountListener callback;
    private Exception exception;

    DbxAccountTask(com.dropbox.core.d.a_2 client, DbxAccountListener callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected com.dropbox.core.d.c.d doInBackground(Void... params) {
        try {
            // On failure the exception is kept and null is returned, so the listener is told
            // through onError. Only com.dropbox.core.f is caught.
            return client.b().a();
        } catch (com.dropbox.core.f e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(com.dropbox.core.d.c.d result) {
        deliverResult(result);
    }

    /**
     * Runs on the UI thread. The listener gets either the exception or the account, never both.
     */
    private void deliverResult(com.dropbox.core.d.c.d result) {
        super.onPostExecute(result);
        if (exception != null) {
            callback.onError(exception);
        } else {
            callback.onSuccess(result);
        }
    }
}
