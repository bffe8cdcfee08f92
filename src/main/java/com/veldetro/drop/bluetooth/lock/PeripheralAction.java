/*
 * A state whose getAction string becomes the broadcast intent's action.
 */
package com.veldetro.drop.bluetooth.lock;

public interface PeripheralAction {

    String getAction();

}
