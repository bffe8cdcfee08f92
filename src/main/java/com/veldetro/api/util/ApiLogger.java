/*
 * Routes the API client's Logger calls to AppLogger and, for debug and exception calls, also to
 * Crashlytics. debug writes at ERROR level to both, and logException records its message through
 * debug before sending the exception itself to Crashlytics.
 */
package com.veldetro.api.util;

import android.util.Log;

import com.veldetro.logging.AppLogger;
import com.veldetro.api.client2.Logger;
import com.crashlytics.android.Crashlytics;

public class ApiLogger implements Logger {

    @Override
    public void verbose(String tag, String message) {
        AppLogger.log(AppLogger.LogLevel.DEBUG, tag, message);
    }

    @Override
    public void logException(String tag, String msg, Exception exception) {
        debug(tag, msg);
        Crashlytics.logException(exception);
    }

    @Override
    public void debug(String tag, String message) {
        Crashlytics.log(Log.ERROR, tag, message);
        AppLogger.log(AppLogger.LogLevel.ERROR, tag, message);
    }

    @Override
    public void info(String tag, String message) {
        AppLogger.log(AppLogger.LogLevel.INFO, tag, message);
    }

    @Override
    public void error(String tag, String message) {
        AppLogger.log(AppLogger.LogLevel.ERROR, tag, message);
    }
}
