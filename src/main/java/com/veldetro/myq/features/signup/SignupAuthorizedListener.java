/*
 * Adapts a Kotlin no-argument function to AuthorizedListener: each onAuthorized call invokes the
 * stored callback once and ignores its result.
 */
package com.veldetro.myq.features.signup;

import kotlin.jvm.functions.Function0;

public final class SignupAuthorizedListener implements com.veldetro.myq.features.login.auth.AuthorizedListener {
    private final Function0 callback;

    public SignupAuthorizedListener(Function0 callback) {
        this.callback = callback;
    }

    @Override public final void onAuthorized() {
        callback.invoke();
    }
}
