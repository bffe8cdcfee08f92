/*
 * Gson wrapper that maps the JSON "locks" array onto LockSerial objects.
 */
package com.veldetro.api.command;

import com.google.gson.annotations.SerializedName;

public class LockList {

    @SerializedName("locks")
    public LockSerial[] locks;
}
