/*
 * Feeds a ViewPager one page per device: instantiateItem inflates the given layout as a
 * ViewPagerDeviceView, binds it to the session manager's view for that device, refreshes it and
 * adds it to the container, and destroyItem removes it again. The list passed to the constructor
 * is held, not copied, and setDevices and clear change it in place without notifying the pager.
 */
package com.veldetro.myq.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.view.ViewPagerDeviceView;

import java.util.List;

/**
 * ViewPager functionality
 *
 */
public class DevicePagerAdapter extends PagerAdapter {
    private final Activity activity;
    /**
     * getCount and instantiateItem read this list directly, so its size and order decide which
     * device each page index shows.
     */
    private final List<Device2> devices;
    private final int layoutResId;

    public DevicePagerAdapter(Activity activity, List<Device2> devices, int deviceLayoutResource) {
        this.devices = devices;
        this.layoutResId = deviceLayoutResource;
        this.activity = activity;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and re-create all pages,
        // so no page keeps showing a device from an earlier list after setDevices or clear.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {

        ViewPagerDeviceView viewPagerDeviceView
                = (ViewPagerDeviceView) LayoutInflater.from(this.activity).inflate(this.layoutResId, container, false);

        Device2 device = this.devices.get(position);
        viewPagerDeviceView.bind(AppServices.getSessionManager().getDeviceView(device, this.activity), device);
        viewPagerDeviceView.refresh();

        container.addView(viewPagerDeviceView);

        return viewPagerDeviceView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ViewPagerDeviceView) object);
    }

    public void setDevices(List<Device2> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    public void clear() {
        this.devices.clear();
    }
}
