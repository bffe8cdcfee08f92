/*
 * On a radio-button change, clears the selected flag of every device in the adapter's list, then
 * gives the bound device the new checked state and invokes the adapter's selection callback, so
 * after each change at most the bound device is selected.
 */
package com.veldetro.myq.features.signup;

import android.widget.CompoundButton;

import java.util.Iterator;

final class DeviceCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final UserDevice device;
    final UserDeviceAdapter adapter;
    final int position;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Iterator<UserDevice> iterator = adapter.getDevices().iterator();

        while (iterator.hasNext()) {
            UserDevice it = iterator.next();
            it.setSelected(false);
        }

        // Set after the loop so the loop cannot undo it; unchecking leaves no device selected.
        this.device.setSelected(isChecked);
        adapter.getSelectionChangeCallback().invoke();
    }

    DeviceCheckedChangeListener(UserDevice device, UserDeviceAdapter adapter, int position) {
        super();
        this.device = device;
        this.adapter = adapter;
        this.position = position;
    }
}
