package com.telrodex.android.nsreminder.demo;

import android.os.AsyncTask;

/**
 * @file
 * @brief DbxAccountTask.java Asynchronously load a user account from Dropbox.
 */
class DbxAccountTask extends AsyncTask<Void, Void, com.dropbox.core.v2.users.FullAccount> {

    public interface DbxAccountListener {
        void onSuccess(com.dropbox.core.v2.users.FullAccount account);

        void onError(Exception e);
    }

    private final com.dropbox.core.v2.DbxClientV2 client;
    private final DbxAccountListener callback;
    private Exception exception;

    DbxAccountTask(com.dropbox.core.v2.DbxClientV2 client, DbxAccountListener callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected com.dropbox.core.v2.users.FullAccount doInBackground(Void... params) {
        try {
            // On failure the exception is kept and null is returned, so the listener is told
            // through onError. Only com.dropbox.core.DbxException is caught.
            return client.users().getCurrentAccount();
        } catch (com.dropbox.core.DbxException e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(com.dropbox.core.v2.users.FullAccount result) {
        deliverResult(result);
    }

    /**
     * Runs on the UI thread. The listener gets either the exception or the account, never both.
     */
    private void deliverResult(com.dropbox.core.v2.users.FullAccount result) {
        super.onPostExecute(result);
        if (exception != null) {
            callback.onError(exception);
        } else {
            callback.onSuccess(result);
        }
    }
}
