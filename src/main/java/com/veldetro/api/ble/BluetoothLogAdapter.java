/*
 * Adapts the Bluetooth LE framework's LeLogger callbacks to the app's AppLogger. Each message is
 * prefixed with a fixed framework label and the caller's simple class name, then logged under that
 * same label at the matching level.
 */
package com.veldetro.api.ble;

import com.veldetro.logging.AppLogger;
import com.veldetro.drop.bluetooth.log.LeLogger;

public class BluetoothLogAdapter implements LeLogger {

    @Override
    public void debug(Object from, String msg) {
        // A null from throws NullPointerException here, before anything is logged.
        BluetoothLogAdapter.log(LogLevel.DEBUG, from.getClass().getSimpleName(), msg);
    }

    @Override
    public void error(Object from, String msg) {
        BluetoothLogAdapter.log(LogLevel.ERROR, from.getClass().getSimpleName(), msg);
    }


    public enum LogLevel {
        DEBUG, ERROR, INFO, VERBOSE, WARN
    }

    private static void log(LogLevel level, String tag, String message) {
        // Example: tag "Scanner" and message "found" give "BluetoothLeFramework| Scanner| found".
        String t = "BluetoothLeFramework| " + tag + "| " + message;
        // INFO is only a starting value, because each of the five constants overwrites it with the
        // level of the same name.
        AppLogger.LogLevel myLevel = AppLogger.LogLevel.INFO;
        switch (level) {
            case DEBUG:
                myLevel = AppLogger.LogLevel.DEBUG;
                break;
            case ERROR:
                myLevel = AppLogger.LogLevel.ERROR;
                break;
            case INFO:
                myLevel = AppLogger.LogLevel.INFO;
                break;
            case VERBOSE:
                myLevel = AppLogger.LogLevel.VERBOSE;
                break;
            case WARN:
                myLevel = AppLogger.LogLevel.WARN;
                break;
        }
        AppLogger.log(myLevel, "BluetoothLeFramework", t);

    }


}
