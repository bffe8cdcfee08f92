/*
 * Logging contract for the Bluetooth framework; the calling object is passed so its class name can
 * be used.
 */
package com.veldetro.drop.bluetooth.log;

public interface LeLogger {

    void debug(Object currentObject, String message);

    void error(Object currentObject, String message);

}
