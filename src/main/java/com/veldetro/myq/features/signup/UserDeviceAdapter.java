/*
 * Shows UserDevice items as RecyclerView rows, each with a title and a radio button.
 * onBindViewHolder writes the device name and selected flag, then attaches a
 * DeviceCheckedChangeListener. Tapping anywhere on a row toggles its radio button, which fires
 * that listener; the listener clears the other devices' flags and invokes selectionChangeCallback.
 * The list is held by reference, so setDevices and getDevices work on the caller's list.
 */
package com.veldetro.myq.features.signup;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.resources.ResourceIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.List;

public final class UserDeviceAdapter extends RecyclerView.Adapter<UserDeviceAdapter.DeviceViewHolder> {
    /**
     * Must be non-null before binding or getItemCount; its size is the row count.
     */
    private List<UserDevice> devices;
    /**
     * Invoked by DeviceCheckedChangeListener after each selection change.
     */
    private final Function0<Unit> selectionChangeCallback;

    public final class DeviceViewHolder extends RecyclerView.ViewHolder {
        private final View rowView;

        public final View getRowView() {
            return this.rowView;
        }

        public DeviceViewHolder(View view) {
            super(view);
            this.rowView = view;
            // The whole row acts as the radio button; RadioButton.toggle only checks an unchecked
            // button, so tapping a selected row again leaves it selected.
            this.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ((RadioButton) getRowView().findViewById(ResourceIds.Ids.radioButton)).toggle();
                }
            });
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user_device, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        View view = holder.getRowView();
        UserDevice userDevice = this.devices.get(position);
        ((RadioButton) view.findViewById(ResourceIds.Ids.radioButton)).setOnCheckedChangeListener(null);
        TextView titleView = (TextView) view.findViewById(ResourceIds.Ids.title);
        titleView.setText((CharSequence) userDevice.getDevice().getName());
        RadioButton radioButton = (RadioButton) view.findViewById(ResourceIds.Ids.radioButton);
        // Restores this device's stored flag without side effects, since no listener is attached
        // yet.
        radioButton.setChecked(userDevice.getSelected());
        ((RadioButton) view.findViewById(ResourceIds.Ids.radioButton)).setOnCheckedChangeListener(new DeviceCheckedChangeListener(userDevice, this, position));
    }

    public final void setDevices(List<UserDevice> devices) {
        this.devices = devices;
    }

    public final List<UserDevice> getDevices() {
        return this.devices;
    }

    public final Function0<Unit> getSelectionChangeCallback() {
        return this.selectionChangeCallback;
    }

    @Override
    public int getItemCount() {
        return this.devices.size();
    }

    /**
     * Takes the device list and the callback run on each selection change; the list is stored as
     * given, not copied.
     */
    public UserDeviceAdapter(List<UserDevice> userDevices, Function0<Unit> onSelectionChangeDelegate) {
        super();
        this.devices = userDevices;
        this.selectionChangeCallback = onSelectionChangeDelegate;
    }
}
