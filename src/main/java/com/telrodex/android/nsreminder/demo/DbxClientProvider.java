package com.telrodex.android.nsreminder.demo;

import com.dropbox.core.h;

import java.util.Locale;

public class DbxClientProvider {
    private static com.dropbox.core.d.a_2 client;

    /**
     * Throws until initClient has run once in this process.
     */
    public static com.dropbox.core.d.a_2 getClient() {
        if (client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    public static void initClient(String accessToken) {
        // Only the first call builds the client; later calls keep it, even with another token. The
        // locale is the default locale string, such as "en_US".
        if (client == null) {
            String userLocale = Locale.getDefault().toString();
            h requestConfig = new h("examples-v2-demo", userLocale, com.dropbox.core.a.b.c);
            client = new com.dropbox.core.d.a_2(requestConfig, accessToken);
        }
    }
}
