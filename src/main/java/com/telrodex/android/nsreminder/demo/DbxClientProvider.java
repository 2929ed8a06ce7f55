/*
 * Holds one process-wide Dropbox client in a static field. initClient must run before any call to
 * getClient, which throws until then.
 */
package com.telrodex.android.nsreminder.demo;

import com.dropbox.core.DbxRequestConfig;

import java.util.Locale;

public class DbxClientProvider {
    private static com.dropbox.core.v2.DbxClientV2 client;

    public static com.dropbox.core.v2.DbxClientV2 getClient() {
        if (client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    public static void initClient(String accessToken) {
        // Only the first call creates the client. Later calls do nothing, even when they pass a
        // different token.
        if (client == null) {
            String userLocale = Locale.getDefault().toString();
            DbxRequestConfig requestConfig = new DbxRequestConfig("examples-v2-demo", userLocale,
                    com.dropbox.core.http.StandardHttpRequestor.INSTANCE);
            client = new com.dropbox.core.v2.DbxClientV2(requestConfig, accessToken);
        }
    }
}
