/*
 * Stand-in for com.dropbox.core.d.a.aa, the obfuscated name of the Dropbox SDK's write mode.
 * Part of the small local replacement for Dropbox's SDK and server: d is overwrite.
 */
package com.dropbox.core.d.a;

public class aa {
    public static final aa d = new aa();
}
