/*
 * Adapts Device2 items to rows built from a caller-chosen layout, and sets the device display name
 * in the label view with the given ID. replaceItems swaps the whole contents in place and returns
 * the adapter, so calls can be chained.
 */
package com.veldetro.myq.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.device.Device2;

import java.util.List;
import java.util.Objects;

public class DeviceRowAdapter extends ArrayAdapter<Device2> {

    private final int layoutId;
    private final int labelId;

    public DeviceRowAdapter(@NonNull Activity activity, int layoutResource, int labelId, @NonNull List<Device2> devices) {
        super(activity, layoutResource, labelId, devices);

        this.layoutId = layoutResource;
        this.labelId = labelId;
    }

    public @NonNull DeviceRowAdapter replaceItems(@NonNull List<Device2> items) {
        // ArrayAdapter's clear and add each notify observers unless notifyOnChange was turned off,
        // so the list redraws as items change.
        clear();

        for (Device2 item : items) {
            add(item);
        }

        return this;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }

        // A null item at this position throws NullPointerException through requireNonNull rather
        // than showing an empty label.
        ViewUtils.setTextById(convertView, labelId, Objects.requireNonNull(getItem(position)).getDisplayName(getContext()));

        return convertView;
    }

}
