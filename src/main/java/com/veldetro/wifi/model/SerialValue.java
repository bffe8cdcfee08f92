/*
 * Inner object of serial_number holding the value string, which is null if absent.
 */
package com.veldetro.wifi.model;

import com.google.gson.annotations.SerializedName;

public class SerialValue {
    @SerializedName("value")
    private String value;

    public String getValue() { return value; }

}
