/*
 * isSave is true only when the save field is "ok" in any letter case, and false when it is null or
 * absent.
 */
package com.veldetro.wifi.model;

import com.google.gson.annotations.SerializedName;

public class SaveResult {
    @SerializedName("save")
    private String save = "";

    public boolean isSave() {
        return save != null && save.equalsIgnoreCase("ok");
    }
}
