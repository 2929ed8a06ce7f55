package com.telrodex.android.nsreminder.demo;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

public abstract class DbxBaseActivity extends AppCompatActivity{
    /**
     * Initializes the Dropbox client with the access token and notifies the subclass.
     */
    private void saveAccessToken(String accessToken) {
        // initClient ignores the token once a client exists, so a later token does not replace the
        // first.
        DbxClientProvider.initClient(accessToken);
        onTokenReceived();
    }

    /**
     * Inherited classes implement this method to do post-token processing.
     */
    protected abstract void onTokenReceived();

    /**
     * This method checks if the user already completed the auth flow.
     */
    protected boolean hasAccessToken() {
        // Checks only the stored preference, so a token that onResume has not yet saved counts as
        // absent.
        SharedPreferences prefs = getSharedPreferences("dropbox-sample", MODE_PRIVATE);
        return prefs.getString("access-token", null) != null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences prefs = getSharedPreferences("dropbox-sample", MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        // Runs on every resume. A stored token is reused; otherwise a non-null value from
        // Auth.getOAuth2Token() is saved and used. When both are null, onTokenReceived is not
        // called and the client stays as it was.
        if (accessToken == null) {
            accessToken = com.dropbox.core.android.Auth.getOAuth2Token();
            if (accessToken != null) {
                prefs.edit().putString("access-token", accessToken).apply();
                saveAccessToken(accessToken);
            }
        }
        else {
            saveAccessToken(accessToken);
        }
    }
}
