/*
 * Stand-in for com.dropbox.core.d.a_2, the obfuscated name of the Dropbox SDK's client. Part of
 * the small local replacement for Dropbox's SDK and server: a() gives the file calls, b() the
 * user calls.
 */
package com.dropbox.core.d;

import com.dropbox.core.d.a.FileRequests;
import com.dropbox.core.d.c.UserRequests;
import com.dropbox.core.h;

public class a_2 {
    private final h config;
    private final String accessToken;

    public a_2(h config, String accessToken) {
        this.config = config;
        this.accessToken = accessToken;
    }

    public FileRequests a() {
        return new FileRequests(config);
    }

    public UserRequests b() {
        return new UserRequests(accessToken);
    }
}
