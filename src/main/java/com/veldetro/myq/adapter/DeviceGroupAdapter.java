/*
 * Backs an ExpandableListView in which each device is a group and a camera's zones are that
 * group's children; non-camera groups have no children. Camera group rows carry a motion switch
 * that mirrors the streaming state, and child rows carry a switch for each zone. Every switch
 * change goes through applyZoneMotion, which updates the camera's alert rule in monitor-only mode
 * and otherwise sets camera notifications on the server config. The result comes back through a
 * MotionListener, whose handler either commits the new state or reverts the switch and shows the
 * error. Expansion follows streaming: a row click toggles expansion only while the camera is
 * streaming, and a successful group toggle expands or collapses the group to match.
 */
package com.veldetro.myq.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.network.DialogHelper;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.type.NestCamDevice;
import com.veldetro.api.HttpRequest.ApiResponse;

import java.util.List;

public class DeviceGroupAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    private final List<Device2> devices;
    private final ExpandableListView listView;

    public DeviceGroupAdapter(final Activity activity, final ExpandableListView listView, final List<Device2> devices) {
        this.activity = activity;
        this.devices = devices;
        this.listView = listView;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // Returns a Zone only for camera groups, and null for every other device; the cast relies
        // on isCamera() meaning the device is a NestCamDevice.
        Device2 device = devices.get(groupPosition);
        if (device.isCamera()) {
            return ((NestCamDevice) device).getZones().get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Every child reports id 0, and hasStableIds returns false.
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition,
                             final int childPosition,
                             final boolean isLastChild,
                             View row,
                             final ViewGroup parent) {

        // Group and child rows inflate the same nest_list_row layout, so a recycled row may have
        // been a group row; for that reason each visibility is set explicitly below.
        if(row == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            row = inflater.inflate(R.layout.nest_list_row, parent, false);
        }
        // The cast holds because getChildrenCount returns 0 for non-camera groups, so the list
        // never asks for their child rows.
        NestCamDevice nestDevice = (NestCamDevice) getGroup(groupPosition);
        NestCamDevice.Zone zone = (NestCamDevice.Zone) getChild(groupPosition, childPosition);
        // A null zone leaves the row as inflated or recycled and returns it unchanged.
        if (zone != null) {
            row.findViewById(R.id.device_label).setVisibility(View.GONE);
            row.findViewById(R.id.activity_zone).setVisibility(View.VISIBLE);
            ViewUtils.setTextById(row, R.id.activity_zone, zone.getName());
            row.findViewById(R.id.motion_notification).setVisibility(View.VISIBLE);

            View divider = row.findViewById(R.id.adapter_divider_bottom);
            // Only a group's last zone shows the bottom divider; INVISIBLE keeps the divider's
            // space in the other rows so their height stays the same.
            if (isLastChild) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.INVISIBLE);
            }

            final CompoundButton toggle = (CompoundButton) row.findViewById(R.id.motion_notification);
            toggle.setTag(zone);
            // The listener from the row's previous binding is cleared before setChecked, so
            // binding a recycled switch cannot fire that old listener and send a request for the
            // wrong zone.
            toggle.setOnCheckedChangeListener(null);
            // While the camera is not streaming, every zone switch shows off, whatever the zone's
            // own active flag says.
            if (nestDevice.isStreamingNow()) {
                toggle.setChecked(zone.isActive());
            } else {
                toggle.setChecked(false);
            }
            // The listener captures this row's camera, while the zone is read back from the
            // switch's tag when it fires.
            toggle.setOnCheckedChangeListener((final CompoundButton buttonView, final boolean isChecked) ->
                    onChildToggled(nestDevice, toggle, buttonView, isChecked));
        }
        return row;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        Device2 device = devices.get(groupPosition);
        if (device.isCamera()) {
            // For example, a camera with three zones gives three children, and a camera with none
            // gives zero, so there is nothing to expand.
            return ((NestCamDevice)device).getZones().size();
        }
        return 0;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return devices.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return devices.size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        // A group's id is just its position, so ids change when the device list changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition,
                             final boolean isExpanded,
                             View row,
                             final ViewGroup parent) {

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            row = inflater.inflate(R.layout.nest_list_row, parent, false);
        }
        Device2 device = (Device2) getGroup(groupPosition);
        if (device != null) {
            ViewUtils.setTextById(row, R.id.device_label, device.getDisplayName(activity));
            // The switch starts hidden and is shown again below only for cameras.
            row.findViewById(R.id.motion_notification).setVisibility(View.GONE);

            // only a camera can be expanded/collapsed
            ImageView groupIndicator = row.findViewById(R.id.group_indicator);
            // The indicator starts hidden, so that non-cameras and cameras without zones never
            // show an arrow.
            groupIndicator.setVisibility(View.GONE);

            if (device.isCamera()) {
                final NestCamDevice nestDevice = (NestCamDevice) device;
                row.findViewById(R.id.motion_notification).setVisibility(View.VISIBLE);
                row.findViewById(R.id.motion_notification).setFocusable(false);
                if (!nestDevice.getZones().isEmpty()) {
                    // The collapse arrow shows while the group is expanded and the expand arrow
                    // while it is collapsed.
                    groupIndicator.setImageResource(isExpanded ? R.drawable.collapse_arrow : R.drawable.expand_arrow);
                    groupIndicator.setVisibility(View.VISIBLE);
                }

                final CompoundButton toggle = (CompoundButton) row.findViewById(R.id.motion_notification);
                // The group position goes in the tag, and onGroupToggled reads it back to find the
                // camera.
                toggle.setTag(groupPosition);
                row.setOnClickListener(view -> onGroupClicked(nestDevice, groupPosition, view));
                toggle.setChecked(nestDevice.isStreamingNow());
                toggle.setOnCheckedChangeListener((final CompoundButton buttonView, final boolean isChecked) ->
                        onGroupToggled(groupPosition, toggle, buttonView, isChecked));
            } else {
                // Non-camera rows drop any click listener left over from a recycled camera row.
                row.setOnClickListener(null);
            }
        }
        return row;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Replaces the contents of the list given to the constructor in place, so any caller holding
     * that list sees the change. This method does not call notifyDataSetChanged.
     */
    public void setDevices(final List<Device2> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return false;
    }

// state changes
    private void onGroupClicked(final NestCamDevice nestDevice, final int groupPosition, final View it) {
        // A click on a camera that is not streaming does nothing; otherwise it flips the group's
        // current expansion.
        if (nestDevice.isStreamingNow()) {
            setGroupExpanded(nestDevice, !listView.isGroupExpanded(groupPosition), groupPosition);
        }
    }

    private void setGroupExpanded(final NestCamDevice nestDevice,
                                  final boolean expand,
                                  final int groupPosition) {
        if (expand) {
            listView.expandGroup(groupPosition);
        } else {
            // A collapse also clears the zones when the camera has stopped streaming, so a later
            // expansion does not show stale active zones.
            listView.collapseGroup(groupPosition);
            if (!nestDevice.isStreamingNow()) {
                clearZones(nestDevice);
            }
        }
    }

    private void clearZones(final NestCamDevice nestDevice) {
        // In monitor-only mode the zone flags are left as they are.
        if (!AppServices.getPreferences().isMonitorOnlyMode()) {
            for (NestCamDevice.Zone zone : nestDevice.getZones()) {
                zone.setActive(false);
            }
            notifyDataSetChanged(); // some children probably changed
        }
    }

// group toggling
    private void onGroupToggled(
            final int groupPosition,
            final CompoundButton toggle,
            final CompoundButton groupButton,
            final boolean isChecked) {

        NestCamDevice nestDevice = (NestCamDevice) getGroup((Integer) groupButton.getTag());
        // A request goes out only when the switch differs from the model. Because of this, the
        // revert in onGroupToggleResult, which first makes the model and switch match, sends
        // nothing further.
        if (isChecked != nestDevice.isStreamingNow()) {
            // Passing a null zone marks this as a whole-camera change for the update paths below.
            applyZoneMotion(nestDevice, null, isChecked, (success, message) ->
                        onGroupToggleResult(nestDevice, isChecked, groupPosition, toggle, success, message));
        }
    }

    private void onGroupToggleResult(
                final NestCamDevice nestDevice,
                final boolean isChecked,
                final int groupPosition,
                final CompoundButton toggle,
                final boolean success,
                final String message) {

        if (success) {
            // On success, switching on expands the group. Switching off collapses it and, because
            // streaming is now false, clears the zones outside monitor-only mode.
            nestDevice.setStreaming(isChecked);
            setGroupExpanded(nestDevice, isChecked, groupPosition);
        } else {
            // By the time this runs, the streaming state already equals !isChecked: in
            // monitor-only mode updateNotifier has put it back, and otherwise it was never
            // changed. So this setChecked re-enters onGroupToggled and stops at the equality
            // check.
            toggle.setChecked(!isChecked);
            DialogHelper.getInstance().showMessage(activity, message);
        }
        // Runs on both outcomes, so child rows rebind and show the new streaming state, which zone
        // switches depend on.
        notifyDataSetChanged();
    }



    // child toggling
    private void onChildToggled(
            final NestCamDevice nestDevice,
            final CompoundButton toggle,
            final CompoundButton toggled,
            final boolean isChecked) {

        NestCamDevice.Zone zone = (NestCamDevice.Zone) toggled.getTag();
        // The equality check is what lets the revert in onChildToggleResult settle without sending
        // a second request.
        if (isChecked != zone.isActive()) {
            applyZoneMotion(nestDevice, zone, isChecked, (success, message) ->
                    onChildToggleResult(zone, isChecked, toggle, success, message));
        }
    }

    private void onChildToggleResult(
                final NestCamDevice.Zone zone,
                final boolean isChecked,
                final CompoundButton toggled,
                final boolean success,
                final String message) {

        if (success) {
            zone.setActive(isChecked);
        } else {
            // The zone flag already equals !isChecked here (put back by updateNotifier, or never
            // changed), so the re-entered onChildToggled sends nothing.
            toggled.setChecked(!isChecked);
            DialogHelper.getInstance().showMessage(activity, message);
        }
    }

// update handling
    private void applyZoneMotion(
                final NestCamDevice nestDevice,
                final NestCamDevice.Zone zone,
                final boolean isChecked,
                final MotionListener motionListener) {

        // Monitor-only mode changes the camera's alert rule; otherwise the change is sent as
        // camera notification settings.
        if (AppServices.getPreferences().isMonitorOnlyMode()) {
            updateNotifier(nestDevice, zone, isChecked, motionListener);
        } else {
            updateDeviceZone(nestDevice, zone, isChecked, motionListener);
        }
    }

    /**
     * The data list is not used, and a null listener simply means no one is told the result.
     */
    private static void notifyMotionChanged(
            final MotionListener listener,
            final boolean success,
            final String errorMessage,
            final List data) {

        if(listener != null) {
            listener.onMotionNotification(success, errorMessage);
        }
    }

    private void updateDeviceZone(
                final NestCamDevice nestCamDevice,
                final NestCamDevice.Zone zone,
                final boolean isChecked,
                final MotionListener listener) {

        // A group toggle has no zone, so the request carries a null zone id along with the
        // camera's device id.
        String zoneId = zone != null ? zone.getId() : null;
        AppServices.getServerConfig().setCameraNotifications(
                nestCamDevice.getDeviceId(),
                zoneId,
                isChecked,
                (success, errorMessage, data) -> notifyMotionChanged(listener, success, errorMessage, data));
    }

    private void updateNotifier(
                final NestCamDevice nestDevice,
                final NestCamDevice.Zone zone,
                final boolean isChecked,
                final MotionListener motionListener) {

        Alert alert = nestDevice.getNotifier();

        // The local zone or streaming state is changed before the request is sent, and put back
        // if the request fails.
        if (zone != null) {
            zone.setActive(isChecked);
        } else {
            nestDevice.setStreaming(isChecked);
            // For a whole-camera change, the alert's valid flag is flipped together with the
            // streaming state.
            alert.setValid(isChecked);
        }

        // Wraps the caller's listener so the optimistic change is undone before the caller's
        // handler runs; the handler then sees model state that matches the reverted switch.
        final MotionListener listener = (success, message) -> {
            if (!success) {
                if (zone != null) {
                    zone.setActive(!isChecked);
                } else {
                    nestDevice.setStreaming(!isChecked);
                    alert.setValid(!isChecked);
                }
            }
            motionListener.onMotionNotification(success, message);
        };

        // An alert id below zero takes the create path; any other id updates the existing rule.
        if (alert.getId() < 0) {
            AppServices.getServerConfig().createRule(alert, (response, data) -> notifyNestMotion(nestDevice, listener, response, data));
        } else {
            AppServices.getServerConfig().updateRule(alert, (response, data) -> notifyMotion(listener, response, data));
        }
    }

    private static void notifyNestMotion(
            final NestCamDevice nestCamDevice,
            final MotionListener listener,
            final ApiResponse response,
            final Alert alert) {

        if (response.isSuccess()) {
            // Only a successful create hands the alert from the response to the camera through
            // setState.
            nestCamDevice.setState(alert);
        }
        listener.onMotionNotification(response.isSuccess(), response.getErrorMessage());
    }

    private static void notifyMotion(
            final MotionListener listener,
            final ApiResponse response,
            final Alert alert) {

        // The alert returned by an update is not used; only success and the error message go on.
        listener.onMotionNotification(response.isSuccess(), response.getErrorMessage());
    }

    /**
     * Reports the outcome of a motion change: whether it succeeded, and the message to show if it
     * failed.
     */
    interface MotionListener {
        void onMotionNotification(boolean success, String errorMessage);
    }
}
