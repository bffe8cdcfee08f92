/*
 * Shared base for device requests that keeps the last error message, return code and timeout for
 * its subclasses.
 */
package com.veldetro.account.device;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.logging.AppLogger;

class RequestStatus {
    private String errorMessage;
    private String returnCode;

    private long timestamp = 0;

    long timeoutMillis = 0;
    private final boolean showErrors;

    RequestStatus(boolean showErrors) {
        this.showErrors = showErrors;
    }

    void markStarted() {
        timestamp = System.currentTimeMillis();
    }

    /**
     * 30 seconds gives 30000; DeviceAttributePoller reads the field to schedule its timeout.
     */
    void setTimeoutSeconds(long seconds) {
        timeoutMillis = seconds * 1000;
    }

    /*
     * Return true if the request failed and errors should be shown.
     */
    boolean evaluateResponse(String error, String code) {
        errorMessage = error;
        returnCode = code;

        AppLogger.debug(this, "Is success? " + isSuccess() + " show Errors? " + showErrors + " return code: " + code + " Error message: " + error);

        return (!isSuccess() && showErrors);
    }

    /**
     * Judged from the return code stored by the latest evaluateResponse call, so that call must
     * come first.
     */
    boolean isSuccess() {
        return AppServices.getServerConfig().isSuccessCode(returnCode);
    }
}
