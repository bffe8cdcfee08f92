/*
 * Kinds of state update; fromOrdinal turns a broadcast's stored ordinal back, throwing for indexes
 * outside 0 to 4.
 */
package com.veldetro.drop.bluetooth.framework;

public enum ActionType {
    ACTION_TYPE_UNKNOWN,
    ACTION_TYPE_BLUETOOTH_STATE,
    ACTION_TYPE_LOCK_STATE,
    ACTION_TYPE_INITIAL_LOCK_STATE,
    ACTION_TYPE_ENCRYPTED_STATE;

    private static final ActionType[] ALL = values();

    public static ActionType fromOrdinal(int n) {
        return ALL[n];
    }
}
