/*
 * A DoorOpener whose error message is the GarageDoor string resource.
 */
package com.veldetro.myq.device.type;

import android.content.Context;

import com.veldetro.myq.veldetro.R;

public class GarageDoor extends DoorOpener {

    @Override public String getErrorMessage(Context c) { return c.getString(R.string.GarageDoor); }

}
