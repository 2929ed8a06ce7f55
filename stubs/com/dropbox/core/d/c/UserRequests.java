/*
 * Stand-in for the Dropbox SDK's user calls, given by the client's b(). Part of the small local
 * replacement for Dropbox's SDK and server: a() returns the account that the access token names.
 */
package com.dropbox.core.d.c;

import com.dropbox.core.f;

public class UserRequests {
    private final String accessToken;

    public UserRequests(String accessToken) {
        this.accessToken = accessToken;
    }

    public d a() throws f {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new f("no access token", null);
        }
        return new d(accessToken);
    }
}
