/*
 * Stand-in for com.dropbox.core.d.a.h, the obfuscated name of the Dropbox SDK's file metadata,
 * which an upload returns. Part of the small local replacement for Dropbox's SDK and server.
 */
package com.dropbox.core.d.a;

public class h {
    public final String path;
    public final long size;

    public h(String path, long size) {
        this.path = path;
        this.size = size;
    }
}
