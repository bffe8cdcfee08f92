/*
 * Shows devices as swipe rows through the SwipeLayout library: generateView inflates a row and
 * attaches its swipe listener once, and fillValues binds each position. Swiping by hand is off. A
 * tap on an online, unrestricted device opens or closes the row, which reveals a control label. A
 * tap on that label, or on a device that is offline or restricted, passes to the device view's
 * onDeviceClicked. A long press on a lock opens that device in HomeTabsActivity.
 */
package com.veldetro.myq.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.view.ViewPagerDeviceView;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.List;

public class SwipeDeviceAdapter extends BaseSwipeAdapter {

    private final Activity activity;
    /**
     * The caller's list is kept by reference, so replaceItems and clear change the list the caller
     * passed in.
     */
    private final List<Device2> devices;

    public SwipeDeviceAdapter(@NonNull Activity activity, @NonNull List<Device2> devices) {
        this.activity = activity;
        this.devices = devices;
    }

    /**
     * Returns true to consume the long press only for locks. For other devices it returns false
     * and the press is left to normal handling.
     */
    private boolean onDeviceLongClick(@NonNull Device2 device, @NonNull View view) {
        if (device.isLock()) {
            ((HomeTabsActivity) activity).openDevice(device.getDeviceId());
            return true;
        }

        return false;
    }

    private void onDeviceClick(@NonNull Device2 device, @NonNull View view) {
        if (device.isOnline2() && !device.isRestricted()) {
            final SwipeLayout swipeLayout = (SwipeLayout) view;

            // Closed opens and open closes; any other open status is left alone.
            if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Close) {
                swipeLayout.open();
            } else if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                swipeLayout.close();
            }
        } else {
            // Offline or restricted devices skip the swipe control and go straight to their device
            // view.
            AppServices.getSessionManager().getDeviceView(device, activity).onDeviceClicked();
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.layout_devicelist_swipe_row;
    }

    @Override
    public @NonNull View generateView(int position, @NonNull ViewGroup parent) {
        @SuppressLint("InflateParams") View v = LayoutInflater.from(activity).inflate(R.layout.device_list_swipe, parent, false);
        final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {
                // The position comes from the tag set in fillValues, because this listener is
                // created once per view and the view is reused for other positions.
                final int position = (int) swipeLayout.getTag();

                final Device2 device = (Device2) SwipeDeviceAdapter.this.getItem(position);
                final TextView deviceNameView = (TextView) swipeLayout.findViewById(R.id.text_devicelist_swipe_control);

                deviceNameView.setText(device.getDescription(SwipeDeviceAdapter.this.activity));
                deviceNameView.setOnClickListener(view -> onControlClicked(position, view));
            }

            private void onControlClicked(int position, View v) {
                // All rows are closed before acting, so the control does not stay revealed after
                // it is used.
                SwipeDeviceAdapter.this.closeAllItems();

                final Device2 device = (Device2) SwipeDeviceAdapter.this.getItem(position);
                AppServices.getSessionManager().getDeviceView(device, activity).onDeviceClicked();
            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {
            	// Empty
            }
            
            @Override
            public void onUpdate(SwipeLayout swipeLayout, int top, int topAmount) {
            	// Empty
            }
            
            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float vel, float slideAmount) {
            	// Empty
            }
            
            @Override
            public void onClose(SwipeLayout swipeLayout) {
            	// Empty
            }
            
            @Override
            public void onStartClose(SwipeLayout swipeLayout) {
            	// Empty
            }
        });
        // Starts with every row closed, so a new view does not show as open.
        closeAllItems();
        return v;
    }

    public @NonNull SwipeDeviceAdapter replaceItems(@NonNull List<Device2> items) {
        devices.clear();
        devices.addAll(items);
        return this;
    }

    public void clear() {
        devices.clear();
    }

    @Override
    public void fillValues(final int position, @NonNull View convertView) {
        // The swipe listener is added once in generateView and reads the position from the tag.
        final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));

        final Device2 device2 = (Device2) getItem(position);
        // Disabling the swipe gesture means rows open only through onDeviceClick. Click-to-close
        // still lets a tap close an open row.
        swipeLayout.setSwipeEnabled(false);
        swipeLayout.setClickToClose(true);
        swipeLayout.setOnClickListener(v -> onDeviceClick(device2, v));
        swipeLayout.setOnLongClickListener(v -> onDeviceLongClick(device2, v));
        swipeLayout.setTag(position);

        TextView controlTextView = (TextView) swipeLayout.findViewById(R.id.text_devicelist_swipe_control);
        controlTextView.setText(device2.getDescription(activity));

        final ViewPagerDeviceView deviceView = (ViewPagerDeviceView) convertView.findViewById(R.id.include_devicelist_swipe_container);
        // Binds the row's embedded device view to the device's view object, then refreshes it to
        // show current state.
        deviceView.bind(AppServices.getSessionManager().getDeviceView(device2, activity), device2);
        deviceView.refresh();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        // Looks the device up again by ID instead of returning the list entry, so callers get
        // whatever Device2.findDevice holds for that ID.
        return Device2.findDevice(devices.get(position).getDeviceId());
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs change whenever items move.
        return position;
    }
}
