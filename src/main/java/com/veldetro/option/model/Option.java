/*
 * Read-only Gson-mapped pair of id and name, each empty rather than null when its JSON key is
 * absent.
 */
package com.veldetro.option.model;

import com.google.gson.annotations.SerializedName;

public class Option {

    @SerializedName("id")
    private String id = "";

    @SerializedName("name")
    private String name = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
