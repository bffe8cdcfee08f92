package com.veldetro.myq.device.type;

/**
 * Garage door opener of the device versions 7 and 17; base of GarageDoor and GarageDoorMonitor,
 * with the door states and icons of GarageDoorDevice.
 */
public class DoorOpener extends GarageDoorDevice {
}
