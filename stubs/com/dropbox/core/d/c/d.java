/*
 * Stand-in for com.dropbox.core.d.c.d, the obfuscated name of the Dropbox SDK's account. Part of
 * the small local replacement for Dropbox's SDK and server.
 */
package com.dropbox.core.d.c;

public class d {
    public final String accountId;

    public d(String accountId) {
        this.accountId = accountId;
    }
}
