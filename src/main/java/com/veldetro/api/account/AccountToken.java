/*
 * Holds a token string, assigned once in the constructor and never changed.
 */
package com.veldetro.api.account;

public class AccountToken {

    @SuppressWarnings("UnusedDeclaration")
    private final String token;

    public AccountToken(final String token) {
        this.token = token;
    }
}
