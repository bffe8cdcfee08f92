package com.veldetro.drop.bluetooth.lock.state.gatt.packet;

public class PacketException extends Exception {
    public PacketException(String message) {
        super(message);
    }
}
