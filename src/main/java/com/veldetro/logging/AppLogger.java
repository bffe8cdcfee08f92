/*
 * Process-wide logger that writes to Android's Log with a configurable tag and an on/off switch,
 * prefixing each line with the date and a class name. configure must run before any log call:
 * until then enabled is null and every write throws ExceptionInInitializerError. After
 * configure(false, ...) writes return without logging. All static entry points go through log and
 * then into the single instance's write.
 */
package com.veldetro.logging;

import android.util.Log;

import java.util.Date;

public final class AppLogger {

    public static final AppLogger instance = new AppLogger();
    private static String tag = "MyQ";
    /**
     * Boxed so that null can mean "not yet configured", which is distinct from disabled.
     */
    private static Boolean enabled;
    public enum LogLevel {
        DEBUG,
        ERROR,
        INFO,
        VERBOSE,
        WARN,
    }

    private AppLogger() {}

    private final void write(LogLevel logLevel, String className, String message, Throwable t) {
        if(enabled == null) throw new ExceptionInInitializerError("Logger must be initialized");
        if (Boolean.FALSE.equals(enabled)) {
            return;
        }

        switch (logLevel) {
            case DEBUG: {
                Log.d(tag, new Date().toString() + " - " + className + ": " + message, t);
                break;
            }
            case ERROR: {
                Log.e(tag, new Date().toString() + " - " + className + ": " + message, t);
                break;
            }
            case INFO: {
                Log.i(tag, new Date().toString() + " - " + className + ": " + message, t);
                break;
            }
            case VERBOSE: {
                Log.v(tag, new Date().toString() + " - " + className + ": " + message, t);
                break;
            }
            case WARN: {
                Log.w(tag, new Date().toString() + " - " + className + ": " + message, t);
                break;
            }
        }
    }

    /**
     * This is an instance method, but it sets static fields and so changes the output for every
     * caller. The tag parameter shadows the field, which is why the assignment is class-qualified.
     */
    public final void configure(boolean isEnabled, String tag) {
        enabled = isEnabled;
        AppLogger.tag = tag;
    }

    public static final void debug(Object currentObject, String message) {
        log(LogLevel.DEBUG, currentObject, message);
    }

    public static final void debug(String message) {
        log(LogLevel.DEBUG, message);
    }

    public static final void debug(String className, String message) {
        log(LogLevel.DEBUG, className, message);
    }

    public static final void error(Object currentObject, String message) {
        log(LogLevel.ERROR, currentObject, message);
    }

    public static final void error(String message) {
        log(LogLevel.ERROR, message);
    }

    public static final void info(Object currentObject, String message) {
        log(LogLevel.INFO, currentObject, message);
    }

    public static final void log(LogLevel logLevel, Object currentObject, String message) {
        // Uses the canonical class name, for example com.veldetro.logging.AppLogger, where
        // LeFrameworkLogger uses the simple name. Anonymous and local classes have no canonical
        // name and are labelled null.
        instance.write(logLevel, currentObject.getClass().getCanonicalName(), message, (Throwable)null);
    }

    public static final void log(LogLevel logLevel, String message) {
        // Passes the singleton as the calling object, so these lines are labelled with AppLogger's
        // own class name.
        log(logLevel, instance, message);
    }

    public static final void log(LogLevel logLevel, String className, String message) {
        instance.write(logLevel, className, message, (Throwable)null);
    }


}
