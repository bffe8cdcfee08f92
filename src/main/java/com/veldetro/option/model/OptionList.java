/*
 * Gson reads the JSON values array into Option objects, returned by getUserDevices, and leaves the
 * list null if the key is missing.
 */
package com.veldetro.option.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OptionList {
    @SerializedName("values")
    private List<Option> values;

    @SerializedName("available")
    private int available = 0;

    public List<Option> getUserDevices() {
        return values;
    }
}
