/*
 * Immutable outcome of a device request: whether it succeeded, whether its error should be shown,
 * and a message, which the two-argument constructor sets to an empty string.
 */
package com.veldetro.account.device;

public class ActionResult {
    private final boolean success;
    private final boolean showErrors;
    private final String message;

    public ActionResult(boolean success, boolean showErrors) {
        this.success = success;
        this.showErrors = showErrors;
        message = "";
    }

    public ActionResult(boolean success, boolean showErrors, String message) {
        this.success = success;
        this.showErrors = showErrors;
        this.message = message;
    }

    public boolean shouldShowErrors() {
        return showErrors;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
