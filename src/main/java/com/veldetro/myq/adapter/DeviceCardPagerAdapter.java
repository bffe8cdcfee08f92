/*
 * Supplies device card views for a list or pager. For each position it takes the device at that
 * index, reuses or inflates a ViewPagerDeviceView from the given layout, binds it to the device
 * view the session manager builds for that device and this activity, and then refreshes it.
 */
package com.veldetro.myq.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.view.ViewPagerDeviceView;

import java.util.List;

public class DeviceCardPagerAdapter extends DeviceRowAdapter {

    private final List<Device2> devices;
    private final int layoutResId;
    private final Activity activity;

    public DeviceCardPagerAdapter(
                final Activity activity,
                final List<Device2> devices,
                final int layoutResId) {
        // getView inflates layoutResId itself rather than relying on resource ids passed to the
        // parent here.
        super(activity, 0, 0, devices);
        this.devices = devices;
        this.layoutResId = layoutResId;
        this.activity = activity;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {

        // A recycled row is cast directly, so the layout's root must be a ViewPagerDeviceView or
        // the cast throws.
        ViewPagerDeviceView rowView = (ViewPagerDeviceView) convertView;

        if (rowView == null) {
            rowView = (ViewPagerDeviceView) LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        Device2 device = devices.get(position);
        rowView.bind(AppServices.getSessionManager().getDeviceView(device, activity), device);
        rowView.refresh();
        return rowView;
    }
}
