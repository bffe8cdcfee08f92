package com.veldetro.drop.bluetooth.lock.state;

import com.veldetro.drop.bluetooth.lock.PeripheralAction;
import com.google.gson.annotations.SerializedName;

public enum LockState implements PeripheralAction {
    @SerializedName("locked") LOCK("locked"),
    @SerializedName("unlocked") UNLOCK("unlocked"),
    @SerializedName("unknown") UNKNOWN("unknown");

    static final LockState[] VALUES = LockState.values();
    private final String qualifiedName;
    private final String label;

    LockState(String label) {
        qualifiedName = "com.veldetro.drop.bluetooth.".concat(label);
        this.label = label;
    }

    public static LockState fromValue(String value) {
        value = value.replaceFirst("com.veldetro.drop.bluetooth.", "");
        for (LockState state : VALUES) {
            if (state.toString().equals(value)) {
                return state;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String getAction() {
        return qualifiedName;
    }

    @Override
    public String toString() {
        return label;
    }

}
