/*
 * Gson target for a nested serial_number object whose value string is read through SerialValue.
 */
package com.veldetro.wifi.model;

import com.google.gson.annotations.SerializedName;

public class SerialNumber {

    @SerializedName("serial_number")
    private SerialValue serialNumber;

    public SerialValue getSerialNumber() { return serialNumber; }

}
