/*
 * Holds a login flag and a token in plain mutable fields; a new instance starts logged out with a
 * null token.
 */
package com.veldetro.myq.base;

public class SessionState {

    private boolean loggedIn;
    private String token;

    public void setToken(final String token) {
        this.token = token;
    }

    public void setLoggedIn(final boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public String getToken() {
        return token;
    }
}
