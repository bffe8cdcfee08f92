/*
 * Implements LeLogger by writing to Android's Log under a fixed tag, prefixing each message with
 * the current date, the tag again and the caller's simple class name. debug and error are the only
 * entry points, so this class reaches only the DEBUG and ERROR branches of write, and always with
 * a null throwable.
 */
package com.veldetro.drop.bluetooth.log;

import android.util.Log;

import java.util.Date;

public class LeFrameworkLogger implements LeLogger {

    /**
     * Covers every android.util.Log priority that write switches on.
     */
    public enum Level {
        DEBUG,
        ERROR,
        INFO,
        VERBOSE,
        WARN,
    }

    private static void write(Level logLevel, String className, String message, Throwable t) {
        // Build type is baked in as a literal, so this is always true here.
        if (!"debug".equals("release")) {
            final String msg = new Date().toString() + " - " + "BluetoothLeFramework" + "| " + className + "| " + message;
            switch (logLevel) {
                case DEBUG: {
                    Log.d("BluetoothLeFramework", msg, t);
                    break;
                }
                case ERROR: {
                    Log.e("BluetoothLeFramework", msg, t);
                    break;
                }
                case INFO: {
                    Log.i("BluetoothLeFramework", msg, t);
                    break;
                }
                case VERBOSE: {
                    Log.v("BluetoothLeFramework", msg, t);
                    break;
                }
                case WARN: {
                    Log.w("BluetoothLeFramework", msg, t);
                    break;
                }
            }
        }
    }

    @Override
    public void debug(Object currentObject, String message) {
        // The name comes from the caller's runtime class, so a null currentObject throws
        // NullPointerException.
        write(Level.DEBUG, currentObject.getClass().getSimpleName(), message, null);
    }

    @Override
    public void error(Object currentObject, String message) {
        write(Level.ERROR, currentObject.getClass().getSimpleName(), message, null);
    }

}
