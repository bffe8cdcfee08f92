/*
 * Shows a list of Device2 items as simple text rows, using each device's display name as the
 * label. Rows come from the clickable_list_row layout with the right arrow hidden.
 */
package com.veldetro.myq.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;

import java.util.List;

public class DeviceListAdapter extends ArrayAdapter<Device2> {

    /**
     * Holds the same list passed to the superclass, so getCount and getView read the caller's list
     * directly.
     */
    private final List<Device2> devices;

    public DeviceListAdapter(Activity activity, int resourceId, List<Device2> list) {
        super(activity, resourceId, list);
        devices = list;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public @NonNull View getView(int pos, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;
        if (convertView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.clickable_list_row, parent, false);
            // The arrow is hidden only when a row is first inflated. Recycled rows come from this
            // adapter and already have it hidden.
            rowView.findViewById(R.id.image_right_arrow).setVisibility(View.GONE);
        }

        final Device2 item = devices.get(pos);

        // A null entry skips the label update, so a recycled row keeps the text it showed before.
        if (item != null) {
            final String label = item.getDisplayName(getContext());
            ((TextView) rowView.findViewById(R.id.list_label))
                    .setText(label);
        }

        return rowView;
    }

}
