/*
 * Lists the devices a schedule can act on and blocks leaving the screen while any of the
 * schedule's slots has no state chosen. Devices come from the host ScheduleEventActivity's
 * showLoginScreen() and go into one ScheduleStateAdapter that is built once and refilled on later
 * loads. Both this fragment's back-key listener and the activity's onBackPressed call
 * hasBlankDeviceState(), which reads the activity's AutomationRule through isGpsDisabled(). The
 * cached activity must be set in onCreate before onCreateView loads devices.
 */
package com.veldetro.myq.features.scheduling;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.adapter.ScheduleStateAdapter;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.AutomationRule;
import com.veldetro.myq.device.Device2;
import com.veldetro.schedule.model.Schedule.ScheduleSlot;

import java.util.List;
import java.util.Objects;

public class DeviceStatesFragment extends ListFragment
{
    private final boolean shown;
    private ScheduleStateAdapter adapter;
    private ScheduleEventActivity activity;

    public DeviceStatesFragment() {
        shown         = false;
    }

    /**
     * Consumes only the back key's down event, and only when a blank state is found; returning
     * false lets the press continue to the activity.
     */
    private boolean handleKey(View view, int i, KeyEvent event)
    {
        if(event.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK) {
            return hasBlankDeviceState();
        }
        else {
            return false;
        }
    }

    private void loadDevices() {
        List<Device2> devices = activity.showLoginScreen();

        // The first load creates and attaches the adapter, and later loads swap its items and
        // notify, so the list keeps the same adapter.
        if (adapter == null) {
            adapter = new ScheduleStateAdapter(
                    activity,
                    R.layout.device_states_item,
                    devices);
            setListAdapter(adapter);

        } else {
            adapter.replaceItems( devices);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.fragment_schedule_device, viewgroup, false);

        loadDevices();

        // Set OnKeyListener to handle back button presses
        view.setFocusableInTouchMode(true);
        // The root view must hold focus for its key listener to receive the back key.
        view.requestFocus();
        view.setOnKeyListener( (vw, i, ke) -> handleKey( vw, i, ke));

        return view;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Assumes this fragment is only hosted by ScheduleEventActivity; any other host fails this
        // cast.
        activity = (ScheduleEventActivity) getActivity();
        Objects.requireNonNull(activity).setTitle(R.string.Devices_And_States);
    }

    /**
     * Stops at the first slot with an empty note, shows one alert and returns true; an empty rule
     * list returns false. Example: notes "open" and "" give one alert and true.
     */
    public boolean hasBlankDeviceState() {
        AutomationRule event = activity.isGpsDisabled();

        for (ScheduleSlot deviceState : event.getRules()) {
            if (deviceState.getNote().isEmpty()) {
                activity.getDialogHelper().showAlert(R.string.Blank, R.string.Device_State_Not_Selected, R.string.OK,  null);
                return true;
            }
        }

        return false;
    }
}
