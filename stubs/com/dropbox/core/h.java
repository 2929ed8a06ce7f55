/*
 * Stand-in for com.dropbox.core.h, the obfuscated name of the Dropbox SDK's request config.
 * Part of the small local replacement for Dropbox's SDK and server: the calls go through its
 * requestor.
 */
package com.dropbox.core;

import com.dropbox.core.a.b;

public class h {
    private final b requestor;

    public h(String clientId, String locale, b requestor) {
        this.requestor = requestor;
    }

    public b requestor() {
        return requestor;
    }
}
