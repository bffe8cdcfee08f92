/*
 * Hosts the schedule editor: onCreate loads an AutomationRule from the "schedule" extra or makes
 * an empty one, clones its slots into a snapshot, and shows ScheduleEditFragment under the
 * "schedule_event" tag. Fragments reach shared state through its getters: isGpsDisabled() gives
 * the live rule, scheduleRefresh() the snapshot and showLoginScreen() the eligible devices.
 * onBackPressed lets the current content fragment stop a back press.
 */
package com.veldetro.myq.features.scheduling;

import android.content.Intent;
import android.os.Bundle;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.AutomationRule;
import com.veldetro.myq.device.Device2;
import com.veldetro.schedule.model.Schedule.ScheduleSlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ScheduleEventActivity extends SessionActivity
{
    private AutomationRule       event;
    private List<ScheduleSlot>   deviceStates;

    public AutomationRule isGpsDisabled() { return event; }
    public List<ScheduleSlot> scheduleRefresh() { return deviceStates; }
    /**
     * Returns a new list that skips auxiliary devices, devices with a work-light error, bridges
     * and monitor-only devices.
     */
    public List<Device2> showLoginScreen() {
        final List<Device2> devices = AppServices.getSessionManager().getNonGatewayDevices();
        List<Device2> items = new ArrayList<>();
        for( Device2 device : devices) {
            if ( device.isAuxiliaryType() || device.hasWorkLightError() || device.isBridge() || device.isMonitorOnlyMode()) {
                continue;
            }
            items.add( device);
        }

        return items;
    }

    @Override
    public void onBackPressed()
    {
        // Tags other than the two cases go straight to the default back handling.
        switch (getContentTag())
        {
            case "schedule_event":
                ScheduleEditFragment fragment = ((ScheduleEditFragment)getContentFragment());
                // An unsaved editor takes over through requestClose(), which later sets saved and
                // calls this method again, and then the press falls through.
                if(!fragment.isSaved()) {
                    fragment.requestClose();
                    return;
                }
                break;

            case "device_states":
                if (((DeviceStatesFragment)getContentFragment()).hasBlankDeviceState()) {
                    return;
                }
                break;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        Intent intent = getIntent();
        Bundle scheduleData = intent.getBundleExtra("schedule");
        if (scheduleData != null) {
            event = (AutomationRule) scheduleData.getSerializable("event");
        }

        ScheduleEditFragment fragment = new ScheduleEditFragment();
        Bundle bundleArg = new Bundle();
        // A missing extra or event marks the fragment as new and gives it an empty rule to fill.
        if (event == null)
        {
            bundleArg.putBoolean("new_schedule", true);
            setTitle(R.string.New_Schedule);
            event = new AutomationRule();
        }
        else
        {
            setTitle(R.string.Schedule);
            bundleArg.putBoolean("new_schedule", false);
        }

        //Create a copy the deviceStated to keep track on changes
        deviceStates = new ArrayList<>();
        for (ScheduleSlot slot : event.getRules()) {
            ScheduleSlot tmpSlot = (ScheduleSlot)slot.clone();
            deviceStates.add(tmpSlot);
        }

        fragment.setArguments(bundleArg);
        setContentFragment(fragment, "schedule_event");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The keyboard is hidden once the editor is in place, so the screen opens without it.
        hideKeyboard();
    }

}
