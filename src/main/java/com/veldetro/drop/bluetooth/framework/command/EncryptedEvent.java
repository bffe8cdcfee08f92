/*
 * Names the broadcast actions the encrypted command pipe uses. Each constant maps to an action
 * string made of the package prefix plus its value, and fromValue maps an incoming action string
 * back to a constant.
 */
package com.veldetro.drop.bluetooth.framework.command;

import com.veldetro.drop.bluetooth.lock.PeripheralAction;

public enum EncryptedEvent implements PeripheralAction {
    ENCRYPTED_PIPE_ENABLED("ENCRYPTED_PIPE_ENABLED"),
    ENCRYPTED_COMMAND_READY_TO_SEND_MW("ENCRYPTED_COMMAND_READY_TO_SEND_MW"),
    ENCRYPTED_COMMAND_COMPLETE("ENCRYPTED_COMMAND_COMPLETE"),
    ENCRYPTED_COMMAND_FAILED("ENCRYPTED_COMMAND_FAILED"),
    ENCRYPTED_COMMAND_UNKNOWN("ENCRYPTED_COMMAND_UNKNOWN");

    final String value;

    EncryptedEvent(String value) {
        this.value = value;
    }

    /**
     * Strips the first match of the prefix and compares the rest with each constant's name, which
     * equals its value here. Example: "com.veldetro.drop.bluetooth.ENCRYPTED_COMMAND_COMPLETE"
     * gives ENCRYPTED_COMMAND_COMPLETE, and any string that matches no constant gives
     * ENCRYPTED_COMMAND_UNKNOWN. A null value throws NullPointerException.
     */
    public static EncryptedEvent fromValue(String value) {
        final String trimmedValue = value.replaceFirst("com.veldetro.drop.bluetooth.", "");

        for (EncryptedEvent encryptedEvent : EncryptedEvent.values()) {
            if (trimmedValue.equals(encryptedEvent.toString())) {
                return encryptedEvent;
            }
        }

        return EncryptedEvent.ENCRYPTED_COMMAND_UNKNOWN;
    }

    @Override
    public String getAction() {
        return "com.veldetro.drop.bluetooth." + value;
    }
}
