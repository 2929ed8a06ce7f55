/*
 * Stand-in for com.dropbox.core.f, the obfuscated name of the Dropbox SDK's checked exception,
 * which its calls throw. Part of the small local replacement for Dropbox's SDK and server.
 */
package com.dropbox.core;

public class f extends Exception {

    public f(String message, Throwable cause) {
        super(message, cause);
    }
}
