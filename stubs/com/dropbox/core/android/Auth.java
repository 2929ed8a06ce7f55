/*
 * Stand-in for com.dropbox.core.android.Auth, the sign-in of the Dropbox SDK's Android part, which
 * is not rebuilt here: linking succeeds at once, with a local token, and getOAuth2Token() hands
 * that token over once, as the app reads it when it comes back to the screen.
 */
package com.dropbox.core.android;

import android.content.Context;

public class Auth {
    private static String token;

    /** Starts linking the app with the given key; here it is linked at once. */
    public static void startOAuth2Authentication(Context context, String appKey) {
        token = "local-" + appKey;
    }

    /** The token that linking gave, or null when no linking has finished since the last call. */
    public static String getOAuth2Token() {
        String linked = token;
        token = null;
        return linked;
    }
}
