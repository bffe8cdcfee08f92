/*
 * Gson model pairing a lock's serial number with its printed serial number; both are read-only and
 * set only by deserialization.
 */
package com.veldetro.api.command;

import com.google.gson.annotations.SerializedName;

public class LockSerial {

    @SerializedName("printedSerialNumber")
    private String printedSerialNumber;

    @SerializedName("serialNumber")
    private String serialNumber;

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public String getPrintedSerialNumber() {
        return this.printedSerialNumber;
    }
}
