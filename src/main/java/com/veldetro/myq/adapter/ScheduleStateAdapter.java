/*
 * Builds the rows of a schedule screen where each device can be checked into the schedule and
 * given an on/off or close action. The activity's AutomationRule holds one Schedule.ScheduleSlot
 * per chosen device. Slot fields are reused: day holds the device ID, startTime the display name,
 * index the rank, and note the chosen action label. Each row's checkbox and action button carry
 * the slot and related views in view tags, so the listeners can find them without the adapter
 * position. Checking a device adds its slot, and unchecking removes it.
 */
package com.veldetro.myq.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.schedule.model.Schedule;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.AutomationRule;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.scheduling.ScheduleEventActivity;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ScheduleStateAdapter extends ArrayAdapter<Device2> {

    private final Activity activity;
    private final AutomationRule scheduleManager;
    private final int rowLayoutId;

    public ScheduleStateAdapter(Activity activity, int rowLayoutId, List<Device2> list) {
        super(activity, rowLayoutId, list);
        this.activity = activity;
        this.rowLayoutId = rowLayoutId;
        // The activity must be a ScheduleEventActivity or this cast throws. The AutomationRule it
        // returns is the shared store that every row reads and writes.
        this.scheduleManager = ((ScheduleEventActivity) activity).isGpsDisabled();
    }

    public ScheduleStateAdapter replaceItems(List<Device2> devices) {
        clear();
        for (Device2 device : devices)
            add(device);

        return this;
    }

    @Override
    public @NonNull View getView(int pos, View convertView, ViewGroup parent) {
        final Device2 device = getItem(pos);
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(rowLayoutId, parent, false);
        }

        final Schedule.ScheduleSlot currState = scheduleManager.findDeviceState(Objects.requireNonNull(device).getDeviceId());

        // if the state for this row is empty, fill it out before we show anything.
        final Schedule.ScheduleSlot selectedState;
        // A device with no stored slot gets a new one that is not added to the store. It is added
        // only when the checkbox is checked in onStateToggled.
        if (currState == null) {
            selectedState = new Schedule.ScheduleSlot();
            selectedState.setIndex(device.getRank());
            selectedState.setDay(device.getDeviceId());
            selectedState.setStartTime(device.getDisplayName(activity));
        } else {
            selectedState = currState;
        }

        CompoundButton theButton;
        View theOtherButton;
        // Examine the device type and decide how to show the UI
        if (device.isOpenable()) {
            theButton = (CompoundButton) rowView.findViewById(R.id.toggle_states_button);
            theOtherButton = rowView.findViewById(R.id.switch_button);
        } else {
            theButton = (CompoundButton) rowView.findViewById(R.id.switch_button);
            theOtherButton = rowView.findViewById(R.id.toggle_states_button);
        }

        theOtherButton.setVisibility(View.GONE);

        final CheckBox deviceCheckbox = (CheckBox) rowView.findViewById(R.id.check_states_device);

        final TextView deviceName = (TextView) rowView.findViewById(R.id.text_states_device_name);
        deviceName.setText(selectedState.getStartTime());
        deviceName.setOnClickListener(v -> checkBoxClickedForState(deviceCheckbox, v));

        final TextView deviceState = (TextView) rowView.findViewById(R.id.device_state);

        // Allow ourselves to turn on the checkbox if the user clicks on the state text
        deviceState.setOnClickListener(v -> checkBoxClickedForLabel(deviceCheckbox, v));

        theButton.setVisibility(View.VISIBLE);
        // The untagged slot plus the status TextView let onActionToggled update both without
        // knowing the row.
        theButton.setTag(selectedState);
        theButton.setTag(R.id.device_state_id, deviceState);
        theButton.setOnCheckedChangeListener((toggleButton, on) -> onActionToggled(toggleButton, on));

        deviceCheckbox.setTag(selectedState);
        deviceCheckbox.setTag(R.id.device_button_id, theButton);
        deviceCheckbox.setTag(R.id.device_state_id, deviceState);
        // On a recycled row the previous bind's listener is still attached when setChecked runs.
        // Any change here calls onStateToggled, which reads the tags just set above.
        deviceCheckbox.setChecked(scheduleManager.hasDeviceState(device.getDeviceId()));
        deviceCheckbox.setOnCheckedChangeListener((CompoundButton checkBox, boolean on) -> onStateToggled(checkBox, on));
        bindStateLabels(device, theButton, deviceState);

        // The action button can be used only for devices that are checked into the schedule.
        if (deviceCheckbox.isChecked()) {
            theButton.setEnabled(true);
        } else {
            theButton.setEnabled(false);
        }

        return rowView;
    }

    /**
     * Only checks the box. A box that is already checked fires no change, so a tap on it does
     * nothing.
     */
    private static void checkBoxClickedForLabel(CheckBox deviceCheckbox, View v) {
        deviceCheckbox.setChecked(true);
    }

    /**
     * Sets the button's on/off captions by device type and stores the full uppercase labels in the
     * button tags for the toggle handlers. It then sets the button's checked state from the slot
     * note. Captions are cut to 5 characters for switches and 10 for the toggle. Devices that are
     * none of the three types get empty labels.
     */
    private void bindStateLabels(Device2 device, CompoundButton theButton, TextView deviceState) {
        final Resources resources = activity.getResources();
        String textOn = "";
        String textOff = "";

        theButton.setVisibility(View.VISIBLE);

        if (device.isThermostat()) {
            final Switch switchButton = (Switch) theButton;
            textOff = resources.getString(R.string.NestAway).toUpperCase(Locale.getDefault());
            textOn = resources.getString(R.string.NestHome).toUpperCase(Locale.getDefault());
            switchButton.setTextOff(AppUtils.truncate(textOff, 5));
            switchButton.setTextOn(AppUtils.truncate(textOn, 5));
        } else if (device.isOpenable()) {
            final ToggleButton toggleButton = (ToggleButton) theButton;
            textOff = resources.getString(R.string.To_Close).toUpperCase(Locale.getDefault());
            // The same Close label is used for both states, so an openable device's on and off
            // text match.
            textOn = resources.getString(R.string.To_Close).toUpperCase(Locale.getDefault());
            toggleButton.setTextOff(AppUtils.truncate(textOff, 10));
            toggleButton.setTextOn(AppUtils.truncate(textOn, 10));
        } else if (device.isLight()) {
            final Switch switchButton = (Switch) theButton;
            textOff = resources.getString(R.string.To_Off).toUpperCase(Locale.getDefault());
            textOn = resources.getString(R.string.To_On).toUpperCase(Locale.getDefault());
            switchButton.setTextOff(AppUtils.truncate(textOff, 5));
            switchButton.setTextOn(AppUtils.truncate(textOn, 5));
        }

        theButton.setTag(R.id.button_textOff, textOff);
        theButton.setTag(R.id.button_textOn, textOn);

        final Schedule.ScheduleSlot deviceState1 = (Schedule.ScheduleSlot) theButton.getTag();

        // An empty note leaves the button off. Otherwise the button is on only when the note
        // equals the on label, ignoring case. Example: a light whose note is the uppercase On
        // label shows as on. The onActionToggled listener is already attached, so it fires for any
        // change of checked state made here.
        if (deviceState1 == null || deviceState1.getNote().isEmpty()) {
            theButton.setChecked(false);
        } else {
            if (deviceState1.getNote().equalsIgnoreCase(
                    (String) theButton.getTag(R.id.button_textOn))) {
                theButton.setChecked(true);
            } else {
                theButton.setChecked(false);
            }

            deviceState.setText(deviceState1.getNote());
        }
    }

    /**
     * Handles a flip of the action button: it updates the row's status text and the slot note to
     * the on or off label.
     */
    private void onActionToggled(CompoundButton buttonView, boolean onAction) {

        final TextView deviceState = (TextView) buttonView.getTag(R.id.device_state_id);
        final Schedule.ScheduleSlot state = (Schedule.ScheduleSlot) buttonView.getTag();

        final Device2 device = AppServices.getSessionManager().getDeviceById(state.getDay());
        final String textOff = (String) buttonView.getTag(R.id.button_textOff);
        final String textOn = (String) buttonView.getTag(R.id.button_textOn);

        // Openable devices are special. Turning one off while its slot exists shows the security
        // warning and forces the button back on, and that re-check runs this handler again with
        // the on value. Without a slot it only greys the button and returns. Turning one on
        // colours the button blue.
        if (device.isOpenable()) {
            if (!onAction) {
                if (scheduleManager.findDeviceState(state.getDay()) != null) {

                    ((ScheduleEventActivity) activity).getDialogHelper().showAlert(R.string.Blank, R.string.GDO_Security_Warning, R.string.OK, null, state.getStartTime());
                    buttonView.setChecked(true);
                } else {
                    buttonView.setBackgroundColor(ContextCompat.getColor(activity, R.color.button_light_gray));
                }
                return;
            }
            buttonView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.veldetroBlue));
        }

        if (onAction) {
            deviceState.setText(textOn);

        } else {
            deviceState.setText(textOff);
        }

        if (state != null)
            state.setNote(deviceState.getText().toString());
    }

    private static void checkBoxClickedForState(CheckBox deviceCheckbox, View v) {
        // Allow ourselves to turn on the checkbox if the user clicks the device name
        deviceCheckbox.setChecked(true);
    }

    /**
     * Adds or removes the device's slot as its checkbox changes. Checking adds a slot only when
     * none exists yet: its note starts as the off label, or as the on label for openable devices,
     * and the button is enabled. Unchecking removes the slot, then clears the note and text and
     * disables the button.
     */
    private void onStateToggled(CompoundButton checkBox, boolean onAction) {

        final Schedule.ScheduleSlot state = (Schedule.ScheduleSlot) checkBox.getTag();
        final TextView deviceState = (TextView) checkBox.getTag(R.id.device_state_id);
        final CompoundButton button = (CompoundButton) checkBox.getTag(R.id.device_button_id);

        if (onAction) {
            if (scheduleManager.findDeviceState(state.getDay()) == null) {

                final Device2 device2 = AppServices.getSessionManager().getDeviceById(state.getDay());
                if (!device2.isOpenable()) {
                    deviceState.setText((String) button.getTag(R.id.button_textOff));

                } else {
                    deviceState.setText((String) button.getTag(R.id.button_textOn));
                    // Checking the button here calls onActionToggled with the on value before the
                    // slot is added, which colours it blue and sets the same label.
                    button.setChecked(true);
                }

                state.setNote(deviceState.getText().toString());
                scheduleManager.addDeviceState(state);
                button.setEnabled(true);
            }

        } else {
            scheduleManager.removeDeviceState(state.getDay());
            state.setNote("");
            deviceState.setText("");
            button.setChecked(false);
            button.setEnabled(false);
        }

    }

}
