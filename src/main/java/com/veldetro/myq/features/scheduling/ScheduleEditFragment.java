/*
 * Edits one schedule, the AutomationRule the host activity returns from isGpsDisabled(), holding
 * time, days and notification switches in fields until save() writes them into the rule.
 * onCreateView seeds those fields from the rule, and onResume rebuilds the device rows from the
 * rule's slots each time the screen comes back, for example from DeviceStatesFragment. Saving
 * checks name, slots and days, then creates or updates through AppServices' server config, and the
 * callbacks meet in handleSaveResult. The saved flag tells the activity whether a back press may
 * leave at once or must go through requestClose(), which compares the fields with the rule and
 * with the activity's slot snapshot.
 */
package com.veldetro.myq.features.scheduling;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.dialog.DayPickerDialog;
import com.veldetro.myq.dialog.TimezoneTimePickerDialog;
import com.veldetro.myq.device.AutomationRule;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.analytics.AnalyticsTimer;
import com.veldetro.myq.ui.BaseHeaderFragment;
import com.veldetro.myq.network.MessageHelper;
import com.veldetro.schedule.model.Schedule.ScheduleSlot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class ScheduleEditFragment extends BaseHeaderFragment
{
    private LinearLayout deviceListView;
    private AutomationRule event;
    private int          timeOfDaySeconds;
    private boolean[]    selectedDays;
    private boolean      emailEnabled;
    private boolean      pushEnabled;
    private boolean      saved   = false;
    private boolean      isNew   = false;
    private TextView     timeView;
    private TextView     daysView;
    private TextView     eventNameView;
    private DialogInterface.OnClickListener confirmListener;
    private ScheduleEventActivity           activity;
    private MessageHelper                   alerts;

    /**
     * Stores the chosen zone in the rule's summary and turns the time into seconds since midnight,
     * e.g. 7:30 gives 7*3600 + 30*60 = 27000.
     */
    private void onTimeSet(int hour, int minute, String timeZoneId)
    {
        event.setSummary( timeZoneId);
        timeOfDaySeconds = hour * 60 * 60;
        timeOfDaySeconds += (minute * 60);

        timeView.setText(AppUtils.formatDuration( timeOfDaySeconds));
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which)
    {
        discardAndExit();
    }

    private void onEmailToggled(CompoundButton compoundbutton, boolean flag)
    {
        emailEnabled = flag;
    }

    private void deleteEvent(AutomationRule automationrule)
    {
        AppServices.getServerConfig().deleteScene( automationrule, this::onDeleteResult);
    }

    /**
     * Passes false so analytics records this outcome as an edit, while onCreateResult passes true.
     */
    private void onUpdateResult(boolean success, String message, List list)
    {
        handleSaveResult( success, false, message);
    }

    /**
     * The isNew parameter hides the field, so the logged outcome follows which server call
     * finished. Success sets saved before onBackPressed so the activity lets the press through
     * instead of calling requestClose() again; failure shows the server message.
     */
    private void handleSaveResult(boolean success, boolean isNew, String message)
    {
        alerts.dismissAll();
        AnalyticsTimer.logOutcome( isNew, success ? AnalyticsTimer.Outcome.SUCCESS : AnalyticsTimer.Outcome.FAILURE,
                AnalyticsTimer.EventType.SCHEDULE);
        if (success)
        {
            saved = true;
            activity.onBackPressed();
        }
        else
        {
            alerts.showMessage( message, getString(R.string.SaveScheduleFailed), confirmListener);
        }
    }

    /**
     * Every back-key down goes to requestClose() and is consumed, so the decision to leave is made
     * there.
     */
    private boolean handleBackKey(View view, int i, KeyEvent event)
    {
        if(event.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK) {
            requestClose();
            return true;
        }
        return false;
    }

    /**
     * Splits the stored seconds back into hours and minutes for the picker, e.g. 27000 gives 450
     * minutes, so 7 hours and 450 - 420 = 30 minutes.
     */
    private void showTimePicker()
    {
        int minutes = timeOfDaySeconds / 60;
        int hours = minutes / 60;
        minutes = minutes - hours * 60;

        TimezoneTimePickerDialog timePickerFragment = new TimezoneTimePickerDialog();
        timePickerFragment.setListener( this::onTimeSet);
        timePickerFragment.setIs24HourView( DateFormat.is24HourFormat( activity));
        timePickerFragment.setTime( hours, minutes, event.getSummary());
        timePickerFragment.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), null);
    }

    private void showDayPicker()
    {
        new DayPickerDialog( getActivity(), this::onDaysSelected, selectedDays).show();
    }

    private void openDeviceStates()
    {
        // The tag must match the "device_states" case in the activity's onBackPressed for the
        // blank-state check to run.
        activity.pushFragment( new DeviceStatesFragment(), "device_states");
    }

    private void discardAndExit()
    {
        // Set before onBackPressed so the activity sees a saved editor and leaves, rather than
        // routing back into requestClose().
        saved = true;
        AnalyticsTimer.logOutcome( isNew, AnalyticsTimer.Outcome.CANCEL, AnalyticsTimer.EventType.SCHEDULE);
        activity.onBackPressed();
    }

    /**
     * Compares the rule's current slots with the snapshot the activity cloned at start. A size
     * difference means a change; otherwise set equality is used, so order is ignored and matching
     * depends on ScheduleSlot's equals and hashCode.
     */
    private boolean devicesUnchanged()
    {
        if (activity.scheduleRefresh().size() != event.getRules().size()) {
            // The originally size of the new collection is different to the current one.
            return false;
        }

        Set<ScheduleSlot> hashSet1 = new HashSet<>(activity.scheduleRefresh());
        Set<ScheduleSlot> hashSet2 = new HashSet<>(event.getRules());

        return hashSet1.equals(hashSet2);
    }

    /**
     * Every condition must hold for the form to count as unchanged; selected days are checked by
     * the days label text and the array length.
     */
    private boolean isUnchanged()
    {
        return eventNameView.getText().toString().equals(event.getTitle())
                && timeOfDaySeconds == event.getCount()
                && daysView.getText().toString().equals(event.getDayText())
                && pushEnabled == event.isAllDay()
                && emailEnabled == event.isSelected()
                && selectedDays.length == event.getDays().length
                && devicesUnchanged();
    }

    /**
     * Count, email and push are written into the rule before any check, so they stay on the rule
     * even when a check stops the save. Each failed check logs a validation error with its message
     * text and returns early.
     */
    private void save()
    {
        activity.hideKeyboard();

        event.setCount(timeOfDaySeconds);
        event.setSelected(emailEnabled);
        event.setAllDay(pushEnabled);

        String scheduleName = eventNameView.getText().toString().trim();
        event.setTitle(scheduleName);

        // The name is trimmed first, so a name of only spaces is rejected here.
        if (scheduleName.isEmpty())
        {
            AnalyticsTimer.logOutcomeWithDetail(isNew,
                AnalyticsTimer.Outcome.VALIDATION_ERROR,
                AnalyticsTimer.EventType.SCHEDULE,
                getText(R.string.ScheduleNameRequired).toString());

            // event needs a name
            activity.getDialogHelper().showAlert(R.string.No_Schedule_Name,
                    R.string.ScheduleNameRequired,
                    R.string.OK, confirmListener);
            return;
        }

        if (event.getRules().isEmpty())
        {
            AnalyticsTimer.logOutcomeWithDetail(isNew,
                    AnalyticsTimer.Outcome.VALIDATION_ERROR,
                    AnalyticsTimer.EventType.SCHEDULE,
                    getText(R.string.Schedule_NoDevicesSelected).toString());

            // event needs a device and a state
            alerts.showAlert(R.string.No_Device_Error,
                    R.string.Schedule_NoDevicesSelected, R.string.OK, confirmListener);
            return;
        }

        // Days are written into the rule just before the check that reads the rule's day text.
        event.setDays( selectedDays);

        // event needs a series of days
        if (event.getDayText().isEmpty())
        {
            AnalyticsTimer.logOutcomeWithDetail(isNew,
                    AnalyticsTimer.Outcome.VALIDATION_ERROR,
                    AnalyticsTimer.EventType.SCHEDULE,
                    getText(R.string.NoScheduleDaySelectedMessage).toString());

            alerts.showAlert(R.string.NoAlertDaySelectedTitle,
                    R.string.NoScheduleDaySelectedMessage, R.string.OK, confirmListener);
            return;
        }
        else
        {
            // This progress dialog is closed by alerts.dismissAll() in handleSaveResult when the
            // server replies.
            alerts.showProgress("", getString(R.string.Saving));
            // An empty id sends the rule to createScene, any other id to updateScene, and each has
            // its own result callback.
            if (event.getId().isEmpty()) {
                AppServices.getServerConfig().createScene( event, this::onCreateResult);
            }
            else {
                AppServices.getServerConfig().updateScene( event, this::onUpdateResult);
            }

        }
    }

    /**
     * The dialog passed in is the DayPickerDialog from showDayPicker(), so the cast holds; its
     * checked days become both the field and the label.
     */
    private void onDaysSelected(DialogInterface dialog, int which)
    {
        DayPickerDialog dayPickerDialog = (DayPickerDialog)dialog;
        selectedDays = dayPickerDialog.getCheckedDays();
        daysView.setText( AutomationRule.formatDays( dayPickerDialog.getCheckedDays()));
    }

    private void onPushToggled(CompoundButton compoundbutton, boolean flag)
    {
        pushEnabled = flag;
    }

    private void onCreateResult(boolean success, String message, List list)
    {
        handleSaveResult( success, true, message);
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which)
    {
        deleteEvent( event);
    }

    private void onDaysClicked(View view)
    {
        showDayPicker();
    }

    /**
     * Unlike the save callbacks, delete logs no analytics and does not dismiss alerts; success
     * still sets saved so the back press leaves.
     */
    private void onDeleteResult(boolean success, String s1, List list)
    {
        if (success)
        {
            saved = true;
            activity.onBackPressed();
        }
        else
        {
            activity.getDialogHelper().showMessage(s1);
        }
    }

    /**
     * Used as confirmListener for alerts, so closing one calls markScheduleStart() again, as
     * onCreateView does.
     */
    private static void onNoticeDismissed(DialogInterface dialog, int which)
    {
        AnalyticsTimer.markScheduleStart();
    }

    private void onTimeClicked(View view)
    {
        showTimePicker();
    }

    private void onDeviceListClicked(View view)
    {
        openDeviceStates();
    }

    private void onAddDeviceClicked(View view)
    {
        openDeviceStates();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (isNew) {
            activity.setTitle(R.string.New_Schedule);
        }
        else {
            activity.setTitle(R.string.Schedule);
        }

        // Rows are cleared first so that repeated onResume calls do not add duplicate rows.
        deviceListView.removeAllViews();

        LayoutInflater layoutInflater =
                (LayoutInflater) activity
                        .getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        List<ScheduleSlot> slots = event.getRules();
        if ( slots == null) {
            return;
        }

        // Iterate over a copy, slots without a known device are removed from the list
        for( ScheduleSlot slot : new ArrayList<>(slots)) {
            // The slot's getDay() value is the key for the device lookup; slots with no match are
            // dropped from the rule's list and get no row.
            Device2 device = Device2.findDevice( slot.getDay());
            if ( device == null) {
                slots.remove( slot);
                continue;
            }

            View view = Objects.requireNonNull(layoutInflater).inflate(R.layout.event_device_item, deviceListView, false);
            TextView label = view.findViewById(R.id.list_label);
            // Each row reads as device name, the To_State text, then the state in upper case, e.g.
            // "Garage <To_State> OPEN".
            label.setText(String.format("%s %s %s",
                    device.getDisplayName( activity),
                    activity.getString(R.string.To_State),
                    slot.getNote().toUpperCase(Locale.getDefault())));
            deviceListView.addView(view);
            // The container is made visible only once a row is added, so with no valid slots it
            // keeps its layout visibility.
            deviceListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.fragment_schedule_event, viewgroup, false);

        activity = (ScheduleEventActivity) getActivity();
        // The activity always sets the "new_schedule" argument; without arguments this throws.
        isNew = Objects.requireNonNull(getArguments()).getBoolean("new_schedule");

        setHasOptionsMenu(true);

        alerts             = activity.getDialogHelper();
        event              = activity.isGpsDisabled();
        // Values already held survive the view being rebuilt and fall back to the rule only when
        // the time is 0 or the days are null, so a picked time of 0:00 reloads the rule's count.
        timeOfDaySeconds   = (timeOfDaySeconds > 0)?timeOfDaySeconds:event.getCount();
        selectedDays       = (selectedDays != null)?selectedDays:event.getDays();
        emailEnabled       = event.isSelected();
        // A new schedule starts with push on, whatever the empty rule holds.
        pushEnabled        = (isNew) || event.isAllDay();

        // Event Name
        eventNameView = view.findViewById(R.id.event_name);
        eventNameView.setText( event.getTitle());

        RelativeLayout addDeviceView = view.findViewById(R.id.add_device_row);
        addDeviceView.setOnClickListener(this::onAddDeviceClicked);

        deviceListView = (LinearLayout) view.findViewById(R.id.deviceListContainer);
        deviceListView.setOnClickListener( this::onDeviceListClicked);

        // Time of Day
        timeView = view.findViewById(R.id.timeOfDay);
        timeView.setHint( getString(R.string.Set).toUpperCase(Locale.getDefault()));
        timeView.setText(AppUtils.formatDuration(timeOfDaySeconds));
        view.findViewById(R.id.at_this_time_row).setOnClickListener( this::onTimeClicked);

        // Days
        daysView = view.findViewById(R.id.daysOfWeek);
        daysView.setHint( getString(R.string.Set).toUpperCase(Locale.getDefault()));
        // The label comes from the held days array when present, otherwise from the rule's own day
        // text.
        daysView.setText(selectedDays != null ? AutomationRule.formatDays(selectedDays) : event.getDayText());
        view.findViewById(R.id.on_these_days_row).setOnClickListener( this::onDaysClicked);

        // Push
        SwitchCompat pushSwitch = view.findViewById(R.id.switch_pushNotification);
        pushSwitch.setChecked( pushEnabled);
        pushSwitch.setOnCheckedChangeListener( this::onPushToggled);

        // Email
        SwitchCompat emailSwitch = (SwitchCompat) view.findViewById(R.id.switch_email);
        emailSwitch.setChecked( emailEnabled);
        emailSwitch.setOnCheckedChangeListener( this::onEmailToggled);


        // Set OnKeyListener to handle back button pressed
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( (vw, i, ke) -> handleBackKey( vw, i, ke));

        // Confirmation from alert
        confirmListener = ScheduleEditFragment::onNoticeDismissed;

        // Starts the analytics timer that the later logOutcome calls report against.
        AnalyticsTimer.markScheduleStart();

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Clearing first keeps the menu from piling up items each time it is prepared.
        menu.clear();
        Objects.requireNonNull(getActivity()).getMenuInflater().inflate( R.menu.menu_edit, menu);

        // Only an existing schedule shows delete; a new one offers save alone.
        if (isNew) {
            MenuItem deleteItem = menu.findItem(R.id.delete);
            deleteItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Default is listed first but still matches only unlisted ids; save and delete fall to
        // return true, marking the item handled.
        switch (menuItem.getItemId())
        {
            default:
                return super.onOptionsItemSelected(menuItem);

            case R.id.save:
                save();
                break;

            case R.id.delete:
                activity.getDialogHelper().showConfirmDialog( R.string.AreYouSure,
                        R.string.Confirm_Delete_Schedule_Message, R.string.Cancel, R.string.Yes,
                        null, this::onDeleteConfirmed);
                break;
        }
        return true;
    }

    public void requestClose()
    {
        // Cleared so that a back press during the confirm dialog still routes here rather than
        // leaving directly.
        saved = false;
        // An unchanged form leaves at once with a cancel outcome; otherwise Yes in the dialog
        // leads to discardAndExit().
        if(isUnchanged()) {
            //No change in the fragment, close the edit fragment.
            discardAndExit();
        }
        else {
            alerts.showConfirmDialog( R.string.AreYouSure, R.string.CancelEditScheduleWarning,
                    R.string.No, R.string.Yes,
                    null, this::onDiscardConfirmed);
        }
    }

    /**
     * Read by the activity's onBackPressed to choose between leaving and calling requestClose().
     */
    public boolean isSaved() { return saved; }
}
