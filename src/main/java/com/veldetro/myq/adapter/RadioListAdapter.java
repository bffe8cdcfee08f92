/*
 * Single-choice list of device names: the devices are copied into the adapter, selectedPosition
 * marks the chosen row, and getView shows the blue check only on that row. selectDevice picks a
 * row by serial number and getSelectedName reads the choice back. No method here notifies the
 * list, so a changed selection appears only when rows are next bound.
 */
package com.veldetro.myq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;

import java.util.ArrayList;

public class RadioListAdapter extends BaseAdapter {
    private final ArrayList<Device2> devices = new ArrayList<>();
    private final Activity activity;
    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    public RadioListAdapter(Activity activity, ArrayList<Device2> devices) {
        this.activity = activity;
        this.devices.addAll(devices);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Scans every device, so the last one with an equal serial wins; with no match the previous
     * selection stays.
     */
    public void selectDevice(String deviceSerial) {
        for (int index = 0; index < this.devices.size(); index++) {
            if (this.devices.get(index).getSerialNumber().equals(deviceSerial))
                this.selectedPosition = index;
        }
    }

    public String getSelectedName() {
        // Returns an empty string while nothing is selected.
        return this.selectedPosition > -1 ? this.devices.get(selectedPosition).getName() : "";
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public Object getItem(int i) {
        return this.devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        Device2 device = this.devices.get(i);
        RadioItemHolder itemHolder;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //noinspection ConstantConditions
            view = inflater.inflate(R.layout.list_item_with_postradio, parent, false);

            itemHolder = new RadioItemHolder();
            itemHolder.nameView = view.findViewById(R.id.text_item_with_postradio);
            itemHolder.checkView = view.findViewById(R.id .radio_postview);

            view.setTag(itemHolder);
        } else {
            itemHolder = (RadioItemHolder)view.getTag();
        }

        itemHolder.nameView.setText(device.getName());
        // The image is set on every bind and only visibility varies; INVISIBLE rather than GONE
        // keeps the check's space in the row.
        itemHolder.checkView.setImageResource(R.drawable.blue_check);

        if (i == this.selectedPosition) {
            itemHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            itemHolder.checkView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    static class RadioItemHolder {
        private TextView nameView;
        private ImageView checkView;
    }
}
