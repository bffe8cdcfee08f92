/*
 * Edits one alert rule in a fragment hosted by a RulesActivity. onCreateView reads the Alert and a
 * new-rule flag from the arguments, finds the views, fills them from the rule and then attaches
 * listeners. Picker dialogs write into delayMinutes, fromTimeSeconds, toTimeSeconds and
 * selectedDays. validateRule checks those fields and the toggles, and applyViewsToRule copies them
 * into the rule before the host persists or updates it. Test sends a separate Alert to testRule,
 * and delete goes through deleteRule. The active and saving flags are public through setters and
 * isActive, and saving is only ever set true inside this class.
 */
package com.veldetro.myq.features.alerts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.api.client.RuleSceneApi;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.util.text.format.TextResolver;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.dialog.DayPickerDialog;
import com.veldetro.myq.dialog.TimePickerDialogFragment;
import com.veldetro.myq.features.analytics.AnalyticsTimer;
import com.veldetro.myq.network.MessageHelper;
import com.veldetro.myq.network.NetworkHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Objects;

/**
 * The fragment must be created with arguments holding "KEY_RULE" and "is_new_rule". Its activity
 * is cast to SessionActivity, BaseActivity and RulesActivity, so a host of any other type throws
 * ClassCastException.
 */
@SuppressWarnings("ConstantConditions")
public class RuleEditFragment extends Fragment {

    // UI objects:
    private CompoundButton enabledToggle, alertOnOpenToggle, alertOffClosedToggle, alertStoppedToggle;
    private CompoundButton sendEmailToggle, sendPushToggle, alertAlwaysToggle, alertInstantlyToggle;
    private EditText ruleNameEdit;
    private LinearLayout longerThanRows, timeDaysSection;
    private RelativeLayout deviceOffClosedLayout;
    private TextView deviceNameText, deviceOnOpenText, deviceOffClosedText, deviceStoppedText, delayText, daysText, fromTimeText, toTimeText;
    // Other objects:
    private int delayMinutes, fromTimeSeconds, toTimeSeconds;
    /**
     * Seven day flags, Monday at index 0 through Sunday at index 6, matching the label order in
     * formatDays. The day picker dialog reads and replaces this array.
     */
    private boolean[] selectedDays;
    /**
     * newRule is worked out from the rule itself and drives the title, the test row, the delete
     * menu item and persist versus update. saving blocks a second submit until setSaving clears
     * it.
     */
    private boolean newRule, saving;
    // Model objects
    private Alert rule;
    /**
     * Taken from the arguments and used only as the analytics flag, so it can differ from newRule.
     */
    private boolean newRuleArg;
    /**
     * Cleared just before each navigate-back so that isActive reports false while the fragment is
     * leaving.
     */
    private boolean active;
    /**
     * The host activity's dialog helper, used here only to show the saving progress.
     */
    private MessageHelper progressDialog;

    private DialogInterface.OnClickListener neutralListener;

    /**
     * Android recreates fragments through a public no-argument constructor, so all input arrives
     * through the arguments bundle.
     */
    public RuleEditFragment() {
    }

    /**
     * Builds a localized delay label. For example, 1 hour and 5 minutes gives "1 Hour, 5 Minutes"
     * and 2 hours and 0 minutes gives "2 Hours" with no comma. Zero for both falls back to "0
     * Minutes" so the label is never empty.
     */
    private void showDelayText(int hours, int minutes) {
        StringBuilder sb = new StringBuilder();
        if (hours == 0 && minutes == 0) {
            sb.append("0 ").append(getString(R.string.Minutes));
        } else {
            if (hours > 0) {
                sb.append(hours).append(" ").append(getString(hours == 1 ? R.string.Hour : R.string.Hours));
                if (minutes > 0)
                    sb.append(", ");
            }
            if (minutes > 0) {
                sb.append(minutes).append(" ").append(minutes == 1 ? getString(R.string.Minute) : getString(R.string.Minutes));
            }
        }
        delayText.setText(sb.toString());
    }

    /**
     * Joins the short names of the set days, so flags at indexes 0 and 4 give "M, F". No set days
     * gives an empty string. An array shorter than seven throws, because the loop always reads
     * seven entries.
     */
    private String formatDays(boolean[] days) {
        StringBuilder sb = new StringBuilder();
        String dayStrings[] = {
                getString(R.string.M),
                getString(R.string.T),
                getString(R.string.W),
                getString(R.string.Th),
                getString(R.string.F),
                getString(R.string.Sa),
                getString(R.string.Su),
        };
        for (int i = 0; i < 7; i++) {
            if (days[i]) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(dayStrings[i]);
            }
        }
        return sb.toString();
    }

    /**
     * totalSeconds counts from midnight and is formatted with the activity as context.
     */
    private void setTimeLabel(TextView timeLabel, int totalSeconds) {
        String text = TextResolver.formatTime(getActivity(), totalSeconds);
        timeLabel.setText(text);
    }

    /**
     * Copies the toggles and the name into the given rule and does nothing on null. Times and
     * days are not copied here.
     */
    private void applyViewsToRule(Alert modifiedRule) {
        if (modifiedRule != null) {
            modifiedRule.setValid(enabledToggle.isChecked());
            modifiedRule.setAfterEvent(alertOnOpenToggle.isChecked());
            modifiedRule.setBeforeEvent(alertOffClosedToggle.isChecked());
            modifiedRule.setDuringEvent(alertStoppedToggle.isChecked());
            modifiedRule.setRecurring(sendEmailToggle.isChecked());
            modifiedRule.setNotify(sendPushToggle.isChecked());
            // The instant flag is passed to clearMinutes first, and delayMinutes is written
            // afterwards only when instant is off, so a stored delay is kept out of instant rules.
            modifiedRule.clearMinutes(alertInstantlyToggle.isChecked());
            // The name is stored untrimmed, although validateRule trims it for its empty check.
            modifiedRule.setName(ruleNameEdit.getText().toString());
            modifiedRule.setRepeating(alertAlwaysToggle.isChecked());
            if (!alertInstantlyToggle.isChecked())
                modifiedRule.setMinutes(delayMinutes);
        }
    }

    /**
     * Fills every view from rule and seeds the picker fields from it. onCreateView calls it before
     * any listener is attached.
     */
    @SuppressLint("NewApi")
    private void bindRule() {
        deviceNameText.setText(rule.getDeviceName());
        ruleNameEdit.setText(rule.getName());

        // Labels depend on the device type id
        switch (rule.getType()) {
            // Types not handled here keep the layout's own labels, and only a debug line is
            // logged.
            case 2:
            case 7:
                deviceOnOpenText.setText(R.string.GarageDoorOpen);
                deviceOffClosedText.setText(R.string.GarageDoorClosed);
                break;
            case 3:
                deviceOnOpenText.setText(R.string.LightOn);
                deviceOffClosedText.setText(R.string.LightOff);
                break;
            case 9:
                deviceOnOpenText.setText(R.string.CDOOpen);
                deviceOffClosedText.setText(R.string.CDOClosed);
                deviceStoppedText.setText(R.string.CDOStopped);
                break;
            case 5:
                deviceOnOpenText.setText(R.string.GateOpen);
                deviceOffClosedText.setText(R.string.GateClosed);
                deviceStoppedText.setText(R.string.GateStopped);
                break;
            case 14:
                this.deviceOnOpenText.setText(R.string.camera_motion_event);
                // For type 14 the off/closed row is removed entirely rather than relabelled.
                this.deviceOffClosedLayout.setVisibility(View.GONE);
                break;
            default:
                Log.d("RuleEdit", "Bad device type id");
                break;
        }

        alertOnOpenToggle.setChecked(rule.isAfterEvent());
        alertOffClosedToggle.setChecked(rule.isBeforeEvent());
        alertStoppedToggle.setChecked(rule.isDuringEvent());

        sendPushToggle.setChecked(rule.isNotify());
        sendEmailToggle.setChecked(rule.isRecurring());
        enabledToggle.setChecked(rule.isValid());

        delayMinutes = rule.getMinutes();
        // Splits the stored minutes into hours and the remainder, so 125 becomes 2 hours and 5
        // minutes.
        showDelayText(delayMinutes / 60, delayMinutes - (delayMinutes / 60) * 60);

        alertAlwaysToggle.setChecked(rule.isRepeating());
        // Visibility is set by hand here because the toggle listeners, which normally do this, are
        // not attached yet.
        if (!rule.isRepeating()) {
            timeDaysSection.setVisibility(View.VISIBLE);
        }
        alertInstantlyToggle.setChecked(rule.isMinutesZero());
        if (!rule.isMinutesZero()) {
            longerThanRows.setVisibility(View.VISIBLE);
        }
        fromTimeSeconds = rule.getStartSecond();
        setTimeLabel(fromTimeText, fromTimeSeconds);

        toTimeSeconds = rule.getEndSecond();
        setTimeLabel(toTimeText, toTimeSeconds);

        // confirmDiscard later compares this array with the rule's days using Arrays.equals.
        selectedDays = rule.getDays();
        daysText.setText(formatDays(selectedDays));

        // Runs after the general binding so it overrides it: for type 14, email is forced off,
        // instant is forced on, and both toggles are locked. The time/day section and the
        // off/closed row are also hidden.
        if (rule.getType() == 14) {
            sendEmailToggle.setEnabled(false);
            sendEmailToggle.setChecked(false);
            alertInstantlyToggle.setEnabled(false);
            alertInstantlyToggle.setChecked(true);
            timeDaysSection.setVisibility(View.GONE);
            deviceOffClosedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each factory wraps a handler in a listener so that bindListeners can attach it to a row or
     * button.
     */
    private View.OnClickListener durationClickListener() {
        return view -> onDurationClicked(view);
    }

    private View.OnClickListener fromTimeClickListener() {
        return view -> onFromTimeClicked(view);
    }

    private View.OnClickListener toTimeClickListener() {
        return view -> onToTimeClicked(view);
    }

    private View.OnClickListener daysClickListener() {
        return view -> onDaysClicked(view);
    }

    private View.OnClickListener testClickListener() {
        return view -> onTestClicked(view);
    }

    private View.OnClickListener saveClickListener() {
        return view -> onSaveClicked(view);
    }

    private View.OnClickListener cancelClickListener() {
        return view -> onCancelClicked(view);
    }

    private void bindListeners(View view) {
        // Turning instant on hides the delay rows, and turning it off shows them again.
        alertInstantlyToggle.setOnCheckedChangeListener((compoundButton, b) -> onInstantlyToggled(compoundButton, b));
        view.findViewById(R.id.longer_than_duration_row).setOnClickListener(durationClickListener());
        alertAlwaysToggle.setOnCheckedChangeListener((compoundButton, b) -> onAlwaysToggled(compoundButton, b));
        view.findViewById(R.id.EditRule_FromTimeRow).setOnClickListener(fromTimeClickListener());
        view.findViewById(R.id.EditRule_ToTimeRow).setOnClickListener(toTimeClickListener());
        view.findViewById(R.id.on_these_days_row).setOnClickListener(daysClickListener());
        RelativeLayout testRow = view.findViewById(R.id.EditRule_TestRow);
        testRow.setOnClickListener(testClickListener());
        // The bottom right and left buttons are labelled Save and Cancel here, not in the layout.
        ViewUtils.setupButton(view, R.id.button_right, R.string.Save, saveClickListener());
        ViewUtils.setupButton(view, R.id.button_left, R.string.Cancel, cancelClickListener());
    }

    private void onInstantlyToggled(CompoundButton compoundButton, boolean b) {
        longerThanRows.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    /**
     * The picker's hour and minute are read as a duration, so 1:30 gives 90 minutes of delay.
     */
    private void onDurationPicked(int hourOfDay, int minutesOfHour) {
        delayMinutes = hourOfDay * 60 + minutesOfHour;
        showDelayText(hourOfDay, minutesOfHour);
    }

    /**
     * Turning "always" on hides the time window and day section, because validateRule then skips
     * those checks.
     */
    private void onAlwaysToggled(CompoundButton button, boolean b) {
        timeDaysSection.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    /**
     * Converts the picked clock time to seconds after midnight: 7:30 gives (7*60+30)*60 = 27000.
     * from decides which field and label receive it.
     */
    private void setTimeFromPicker(boolean from,
                                   int newDialogHours, int newDialogMinutes) {
        TextView timeLabel;
        int timeSeconds = (newDialogHours * 60 + newDialogMinutes) * 60;

        if (from) {
            fromTimeSeconds = timeSeconds;
            timeLabel = fromTimeText;
            timeSeconds = fromTimeSeconds;
        } else {
            toTimeSeconds = timeSeconds;
            timeLabel = toTimeText;
            timeSeconds = toTimeSeconds;
        }
        setTimeLabel(timeLabel, timeSeconds);
    }

    /**
     * Runs the checks in order and stops at the first failure. A failure logs a validation error
     * with the message text, shows a dialog with an OK button and returns false. When "always" is
     * off, the times and days are written into rule before the day check. The rule therefore
     * changes even if a later check fails.
     */
    @SuppressLint("NewApi")
    private boolean validateRule() {
        int messageId;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNeutralButton(R.string.OK, neutralListener);

        String name = ruleNameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            messageId = R.string.NoAlertNameMessage;
            AnalyticsTimer.logOutcomeWithDetail(newRuleArg, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.RULE, getText(messageId).toString());
            builder.setTitle(R.string.NoAlertName);
            builder.setMessage(messageId);
            builder.show();
            return false;
        } else if (fromTimeSeconds == toTimeSeconds && !alertAlwaysToggle.isChecked()) {
            messageId = R.string.EqualTimeAlertMessage;
            AnalyticsTimer.logOutcomeWithDetail(newRuleArg, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.RULE, getText(messageId).toString());
            builder.setTitle(R.string.WrongTimeAlert);
            builder.setMessage(messageId);
            builder.show();
            return false;
        } else if (fromTimeSeconds > toTimeSeconds && !alertAlwaysToggle.isChecked()) {
            messageId = R.string.WrongTimeAlertMessage;
            AnalyticsTimer.logOutcomeWithDetail(newRuleArg, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.RULE, getText(messageId).toString());
            builder.setTitle(R.string.WrongTimeAlert);
            builder.setMessage(messageId);
            builder.show();
            return false;
        } else if (!alertOnOpenToggle.isChecked() && !alertOffClosedToggle.isChecked() && !alertStoppedToggle.isChecked()) {
            messageId = R.string.NoActionsChosenMessage;
            AnalyticsTimer.logOutcomeWithDetail(newRuleArg, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.RULE, getText(R.string.NoActionsChosenMessage).toString());
            builder.setTitle(R.string.NoRuleActionsChosen);
            builder.setMessage(messageId);
            builder.show();
            return false;
        }

        if (!alertAlwaysToggle.isChecked()) {
            rule.setStartSecond(fromTimeSeconds);
            rule.setEndSecond(toTimeSeconds);
            rule.setDays(selectedDays);
            rule.setDayPattern(selectedDays);

            // Checked on the rule after setDays, so it uses the rule's own day test.
            if (!rule.hasAnyDay()) {
                builder.setTitle(R.string.NoAlertDaySelectedTitle);
                builder.setMessage(R.string.NoAlertDaySelectedMessage);
                AnalyticsTimer.logOutcomeWithDetail(newRuleArg, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.RULE, getText(R.string.NoAlertDaySelectedMessage).toString());
                builder.show();
                return false;
            }
        }

        // At least one of the two delivery toggles must be on.
        if (!sendEmailToggle.isChecked() && !sendPushToggle.isChecked()) {
            messageId = R.string.NoNotificationsChosenMessage;
            AnalyticsTimer.logOutcomeWithDetail(newRuleArg, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.RULE, getText(R.string.NoNotificationsChosenMessage).toString());
            builder.setTitle(R.string.NoNotificationsChosen);
            builder.setMessage(messageId);
            builder.show();
            return false;
        }

        return true;
    }

    /**
     * Hides the keyboard, then gives up if a save is already running, validation fails or there is
     * no network. The checks short-circuit, so a running save skips validation and its dialogs.
     * The outcome is left to RulesActivity, and the saving flag stays set until setSaving is
     * called.
     */
    private void saveRule() {
        BaseActivity host = (BaseActivity) getActivity();
        if (host != null)
            host.hideKeyboard();

        if (saving || !validateRule() || !NetworkHelper.getInstance().ensureNetworkConnected(getActivity(), true)) {
            return;
        }
        saving = true;

        applyViewsToRule(rule);
        progressDialog.showProgress("", getActivity().getString(R.string.Saving));

        RulesActivity activity = (RulesActivity) getActivity();
        if (newRule) {
            activity.persistRule(rule);
        } else {
            activity.updateRule(rule);
        }
    }

    /**
     * Validates like a save, then builds a fresh Alert for the device found by the rule's label.
     * It copies the id, name and summary, then the view values, so the stored rule's toggles are
     * not changed. The name set here is overwritten by the edit text in applyViewsToRule.
     */
    private void onTestConfirmed(DialogInterface dialogInterface, int i) {
        if (!validateRule()
                || !NetworkHelper.getInstance().ensureNetworkConnected(getActivity(), true)) {
            return;
        }

        Alert modifiedRule = new Alert(Device2.findDevice(rule.getLabel()));
        modifiedRule.setId(rule.getId());
        modifiedRule.setName(rule.getName());
        modifiedRule.setSummary(rule.getSummary());

        applyViewsToRule(modifiedRule);

        // The test result is discarded, and no progress or message is shown.
        AppServices.getServerConfig().testRule(modifiedRule, (response, modifiedRule1) -> ignoreSaveResult(response, modifiedRule1));
    }

    /**
     * No-op callback, so the test request carries no follow-up.
     */
    private static void ignoreSaveResult(ApiResponse response, Alert modifiedRule1) {
    }

    /**
     * Leaves without saving once the user confirms discarding a new rule.
     */
    private void onCancelEditConfirmed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        active = false;
        getActivity().onBackPressed();
    }

    /**
     * Offline, it returns before the dismiss, so the confirm dialog stays open.
     */
    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {

        boolean enabled = NetworkHelper.getInstance().ensureNetworkConnected(getActivity(), true);
        if (!enabled)
            return;

        // The cast picks the RuleCallback interface for the lambda. Completion reuses
        // onSaveComplete, so the screen closes whatever the response is.
        AppServices.getServerConfig().deleteRule(rule, (RuleSceneApi.RuleCallback) (response, alert1) -> onSaveComplete(response, alert1));
        dialogInterface.dismiss();
    }

    /**
     * Ignores both arguments and simply leaves the screen.
     */
    private void onSaveComplete(ApiResponse response, Alert alert) {
        active = false;
        getActivity().onBackPressed();
    }

    private void onSaveClicked(View view) {
        saveRule();
    }

    /**
     * Asks for confirmation first, because a test sends a real request to the server.
     */
    private void onTestClicked(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Test);
        builder.setMessage(R.string.TestAlertMessage);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Test, (dialogInterface, i) -> onTestConfirmed(dialogInterface, i));
        builder.show();
    }

    /**
     * The listener gets the dialog itself, so it is cast back to read the checked days. The label
     * is then rebuilt from that array.
     */
    private void onDaysPicked(DialogInterface dialogInterface, int which) {
        DayPickerDialog dialog = (DayPickerDialog) dialogInterface;
        selectedDays = dialog.getCheckedDays();
        daysText.setText(formatDays(selectedDays));
    }

    /**
     * Opens the picker seeded with the current selection.
     */
    private void onDaysClicked(View view) {
        new DayPickerDialog(getActivity(),
                (dialogInterface, i) -> onDaysPicked(dialogInterface, i),
                selectedDays)
                .show();
    }

    private void onToTimeClicked(View view) {
        showTimePicker(false);
    }

    private void onFromTimeClicked(View view) {
        showTimePicker(true);
    }

    /**
     * Splits the delay into a clock time to seed a 24-hour picker, so 90 minutes opens at 1:30.
     * The choice comes back through onDurationPicked.
     */
    private void onDurationClicked(View view) {
        int hourOfDay, minutesOfHour;
        hourOfDay = delayMinutes / 60;
        minutesOfHour = delayMinutes - hourOfDay * 60;

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minutesOfHour);

        TimePickerDialogFragment dialog = new TimePickerDialogFragment();
        dialog.setOnTimeChosenListener((hourOfDay1, minutesOfHour1) -> onDurationPicked(hourOfDay1, minutesOfHour1));
        dialog.setIs24HourView(true);
        dialog.setTitle2(getString(R.string.SetDuration));
        Bundle args = new Bundle();
        // The picker receives its start time as a Calendar under this key.
        args.putSerializable("TimePickerFragment", cal);
        dialog.setArguments(args);
        dialog.show(getActivity().getSupportFragmentManager(), null);

    }

    /**
     * Splits the stored seconds into hour and minute: 27000 gives 450 minutes, so the hour is 7
     * and the minute is 450-420 = 30. Any leftover seconds are dropped.
     */
    private void showTimePicker(boolean from) {
        int timeSeconds = from ? fromTimeSeconds : toTimeSeconds;
        int minutesOfHour = timeSeconds / 60;
        int hourOfDay = minutesOfHour / 60;

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minutesOfHour - hourOfDay * 60);
        TimePickerDialogFragment dialog = new TimePickerDialogFragment();
        // The captured from flag routes the picked time to the start or the end field.
        dialog.setOnTimeChosenListener((hour, minute) -> setTimeFromPicker(from, hour, minute));

        Bundle args = new Bundle();
        args.putSerializable("TimePickerFragment", cal);
        dialog.setArguments(args);
        dialog.show(getActivity().getSupportFragmentManager(), null);

    }

    /**
     * Cancel goes through the same change check as other discard paths.
     */
    private void onCancelClicked(View view) {
        confirmDiscard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the fragment active from the moment its view is built.
        active = true;

        // Throws at once if the fragment is detached or the host is not a SessionActivity.
        progressDialog = ((SessionActivity) Objects.requireNonNull(getActivity())).getDialogHelper();

        // Throws NullPointerException when no arguments were set.
        rule = (Alert) Objects.requireNonNull(getArguments()).getSerializable("KEY_RULE");
        newRuleArg = Objects.requireNonNull(getArguments()).getBoolean("is_new_rule");


        // A rule without an id has not been saved yet.
        newRule = rule == null || (rule.getId() < 0 && TextUtils.isEmpty(rule.getSummary()));
        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_rule_edit, container, false);

        if (newRule) {
            getActivity().setTitle(R.string.NewAlert);
        } else {
            getActivity().setTitle(R.string.EditAlertNavBarLabel);

            // Keeps the keyboard hidden when an existing rule is opened, so it does not jump to
            // the name field.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        deviceNameText = view.findViewById(R.id.EditRuleFragment_TextView_DeviceName);
        ruleNameEdit = view.findViewById(R.id.EditRuleFragment_EditText_RuleName);

        deviceOffClosedLayout = view.findViewById(R.id.EditRule_Layout_DeviceOffClosed);
        deviceOnOpenText = view.findViewById(R.id.EditRule_TextView_DeviceOnOpen);
        deviceOffClosedText = view.findViewById(R.id.EditRule_TextView_DeviceOffClosed);
        deviceStoppedText = view.findViewById(R.id.EditRule_TextView_DeviceStopped);

        alertOnOpenToggle = view.findViewById(R.id.EditRule_Toggle_AlertOnOpen);
        alertOffClosedToggle = view.findViewById(R.id.EditRule_Toggle_AlertOffClosed);
        alertStoppedToggle = view.findViewById(R.id.EditRule_Toggle_AlertStopped);

        // The stopped row is shown only for types 5 and 9, matching the stopped labels that
        // bindRule sets.
        if (rule.getType() == 5 || rule.getType() == 9) {
            RelativeLayout alertRow = view.findViewById(R.id.EditRule_Layout_Device_Stopped);
            alertRow.setVisibility(View.VISIBLE);
        }

        alertInstantlyToggle = view.findViewById(R.id.EditRule_Toggle_AlertInstantly);
        RelativeLayout longerThanRow = view.findViewById(R.id.EditRule_Layout_Toggle_AlertInstantly);
        longerThanRows = view.findViewById(R.id.EditRule_LinearLayout_ForLongerThanRows);
        delayText = view.findViewById(R.id.EditRule_TextView_AlertDelay);
        alertAlwaysToggle = view.findViewById(R.id.EditRule_Toggle_AlertAlways);
        timeDaysSection = view.findViewById(R.id.EditRule_TimeDaysSection);
        fromTimeText = view.findViewById(R.id.EditRule_TextView_FromTime);
        toTimeText = view.findViewById(R.id.EditRule_TextView_ToTime);
        daysText = view.findViewById(R.id.EditRule_TextView_Days);

        sendPushToggle = view.findViewById(R.id.EditRule_Toggle_SendPush);
        sendEmailToggle = view.findViewById(R.id.EditRule_Toggle_SendEmail);
        enabledToggle = view.findViewById(R.id.EditRule_Toggle_Enabled);

        // Only a saved rule can be tested, so the test row is hidden for a new one.
        RelativeLayout testRow = view.findViewById(R.id.EditRule_TestRow);
        if (newRule) {
            testRow.setVisibility(View.GONE);
        } else {
            testRow.setVisibility(View.VISIBLE);
        }

        // This must run before bindListeners so the setChecked calls in bindRule do not fire the
        // toggle listeners.
        bindRule();
        bindListeners(view);
        ((RulesActivity) getActivity()).isGpsDisabled();
        return view;
    }

    /**
     * Clears the activity's items before inflating the edit menu, so only this fragment's items
     * appear. Delete is hidden for a rule that was never saved.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.clear();
        Objects.requireNonNull(getActivity()).getMenuInflater().inflate(R.menu.menu_edit, menu);
        if (newRule) {
            menu.findItem(R.id.delete).setVisible(false);
        }
    }

    /**
     * Lets the host reopen saving after a save finishes or fails.
     */
    public void setSaving(boolean saving) {
        this.saving = saving;
    }

    /**
     * Save runs saveRule. Delete asks for confirmation: for a new rule, confirming just discards
     * the edit, and for a saved rule it calls deleteRule. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.delete) {
            if (itemId != R.id.save) {
                return super.onOptionsItemSelected(item);
            }
            saveRule();
            return true;
        }
        AlertDialog.Builder builder;
        DialogInterface.OnClickListener confirmListener;
        if (newRule) {
            builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.AreYouSure);
            builder.setMessage(R.string.CancelEditAlertWarning);
            builder.setNegativeButton(R.string.No, null);
            confirmListener = (dialogInterface, i) -> onCancelEditConfirmed(dialogInterface, i);
        } else {
            builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.RemoveGatewayConfirmTitle);
            builder.setMessage(R.string.DeleteAlertConfirmMessage);
            builder.setNegativeButton(R.string.Cancel, null);
            confirmListener = (dialogInterface, i) -> onDeleteConfirmed(dialogInterface, i);
        }
        builder.setPositiveButton(R.string.Yes, confirmListener);
        builder.show();
        return true;
    }

    /**
     * Lets the host mark the fragment as active or inactive.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * getView is non-null here because onCreateView has already returned a view, and the whole
     * layout is registered for context menus.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        registerForContextMenu(Objects.requireNonNull(getView()));
    }

    /**
     * Compares each edited value with the rule. Any difference, or a new rule, asks before
     * discarding, and otherwise it logs a cancel and leaves at once. For example, changing only
     * the delay from 0 to 15 minutes makes delayMinutes differ, so the dialog appears. The name
     * comparison is untrimmed, so an added trailing space counts as a change.
     */
    public void confirmDiscard() {
        if (!(enabledToggle.isChecked() == rule.isValid() &&
                alertOnOpenToggle.isChecked() == rule.isAfterEvent() &&
                alertOffClosedToggle.isChecked() == rule.isBeforeEvent() &&
                sendEmailToggle.isChecked() == rule.isRecurring() &&
                alertStoppedToggle.isChecked() == rule.isDuringEvent() &&
                sendPushToggle.isChecked() == rule.isNotify() &&
                alertAlwaysToggle.isChecked() == rule.isRepeating() &&
                alertInstantlyToggle.isChecked() == rule.isMinutesZero() &&
                delayMinutes == rule.getMinutes() &&
                fromTimeSeconds == rule.getStartSecond() &&
                toTimeSeconds == rule.getEndSecond() &&
                Arrays.equals(selectedDays, rule.getDays()) &&
                rule.getName().equals(ruleNameEdit.getText().toString())) || newRule) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.AreYouSure);
            builder.setMessage(R.string.CancelEditAlertWarning);
            builder.setNegativeButton(R.string.No, null);
            builder.setPositiveButton(R.string.Yes, this::onDiscardConfirmed);
            builder.show();

        } else {
            active = false;
            if (getActivity() != null) {
                AnalyticsTimer.logOutcome(newRuleArg, AnalyticsTimer.Outcome.CANCEL, AnalyticsTimer.EventType.RULE);
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Same exit as the no-change path of confirmDiscard, run after the user confirms.
     */
    private void onDiscardConfirmed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        active = false;
        if (getActivity() != null) {
            AnalyticsTimer.logOutcome(newRuleArg, AnalyticsTimer.Outcome.CANCEL, AnalyticsTimer.EventType.RULE);
            getActivity().onBackPressed();
        }
    }

    /**
     * False once any leave path has started.
     */
    public boolean isActive() {
        return active;
    }
}
