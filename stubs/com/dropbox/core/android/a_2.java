/*
 * Stand-in for com.dropbox.core.android.a_2, the obfuscated name of the Dropbox SDK's sign-in.
 * Sign-in is not rebuilt: linking succeeds at once, with a local token, and a() hands that token
 * over once, as the app reads it when it comes back to the screen.
 */
package com.dropbox.core.android;

import android.content.Context;

public class a_2 {
    private static String token;

    /** Starts linking the app with the given key; here it is linked at once. */
    public static void a(Context context, String appKey) {
        token = "local-" + appKey;
    }

    /** The token that linking gave, or null when no linking has finished since the last call. */
    public static String a() {
        String linked = token;
        token = null;
        return linked;
    }
}
