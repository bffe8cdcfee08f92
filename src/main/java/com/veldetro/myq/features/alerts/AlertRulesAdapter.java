/*
 * Backs an expandable list with one group per device and a single child row per group, where the
 * child either shows a switch for the device's existing alert or an inline form for building a new
 * one. The constructor fills editableRules at the same indexes as devices, and every form control
 * writes into the draft at its group position. Saving validates that draft, creates it on the
 * server, enables it, then replaces the draft with a fresh one. The switch paths create or delete
 * rules, keep the shared rules list in step, and redraw.
 */
package com.veldetro.myq.features.alerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.HttpRequest;
import com.veldetro.api.client.RuleSceneApi;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.dialog.TimePickerDialogFragment;
import com.veldetro.myq.features.analytics.AnalyticsTimer;
import com.veldetro.myq.network.NetworkHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class AlertRulesAdapter extends BaseExpandableListAdapter
{
    private final Activity activity;
    private final List<Device2> devices;
    /**
     * Alerts already on the server; getChildView matches them to devices by label, and the switch
     * callbacks add to or remove from this list.
     */
    private final ArrayList<Alert> rules;
    private final Listener listener;

    /**
     * One draft Alert per device, at the same index as devices; a successful save replaces the
     * entry with a fresh Alert(device).
     */
    public final List<Alert> editableRules;
    /**
     * Set to the group of the child row most recently bound, so it follows drawing order rather
     * than a user choice.
     */
    public int selectedPosition;
    /**
     * Used as the neutral-button handler of the validation and save-failure dialogs.
     */
    private DialogInterface.OnClickListener okListener;

    /**
     * Implemented by the host: onTimeSet receives a prepared time picker to display, and
     * onRuleEdit receives the draft of the tapped group.
     */
    public interface Listener
    {
        void onTimeSet(final TimePickerDialogFragment timePicker);

        void onRuleEdit(final Alert rule);
    }

    /**
     * Creates one fresh draft per device in device order, so editableRules.get(i) belongs to
     * devices.get(i).
     */
    AlertRulesAdapter(final Activity activity, final List<Device2> devices, final Listener listener, final ArrayList<Alert> rules)
    {
        this.activity = activity;
        this.devices = devices;
        this.rules = rules;
        this.listener = listener;

        editableRules = new ArrayList<>();
        for (int i=0 ; i < devices.size() ; i++)
            editableRules.add(new Alert(devices.get(i)));
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition)
    {
        // Returns the device, the same object as getGroup, because each group has exactly one
        // child.
        return devices.get(groupPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View alertRulesItemView, final ViewGroup parent)
    {
        final Device2 mSelectedDevice = (Device2)getGroup(groupPosition);
        int position = -1;

        /**
         * This logic is pretty inefficient, could be a hash-map.
         */
        boolean hasDefault = false;
        // Compares the device resolved from each rule's label with this group's device. If several
        // rules match, the last index wins, and that is the rule the switch will delete.
        for (int i=0 ; i < rules.size() ; i++)
        {
            if (Device2.findDevice(rules.get(i).getLabel()).getDeviceId().equals(mSelectedDevice.getDeviceId())) {
                hasDefault = true;
                position = i;
            }
        }


       // The recycled view passed in is ignored; a new row is inflated on every call.
       alertRulesItemView = activity.getLayoutInflater().inflate(R.layout.rulessplit_item, parent, false);


        /**
         * This is the case where the device already has a rule in the list of alerts
         */
        if (hasDefault) {
            LinearLayout noDefaultLayout = (LinearLayout) alertRulesItemView.findViewById(R.id.noDefault);
            noDefaultLayout.setVisibility(View.GONE);

            Switch esair = (Switch) alertRulesItemView.findViewById(R.id.switch_alerts_defaultSplit);
            // The listener is attached only after setChecked(true), so marking the switch on while
            // binding never fires a delete. Only a user toggle reaches onDefaultRuleChecked with
            // the captured rule index.
            esair.setOnCheckedChangeListener(null);
            esair.setChecked(true);
            final int finalPosition = position;
            esair.setOnCheckedChangeListener((button,flag)-> onDefaultRuleChecked(finalPosition,button,flag));

            // Rows for existing rules return here and skip the form wiring below.
            return alertRulesItemView;
        } else {

            /**
             * This is the standard case with a device not present.
             */
            LinearLayout noDefaultLayout = (LinearLayout) alertRulesItemView.findViewById(R.id.noDefault);
            noDefaultLayout.setVisibility(View.VISIBLE);
        }


        final ImageButton mReqDurationBtn =  (ImageButton) alertRulesItemView.findViewById(R.id.button_alerts_ReqDurationBtn);
        final TextView mReqDurationLabel =  (TextView) alertRulesItemView.findViewById(R.id.text_alerts_ReqDurationLabel);
        final ImageButton mWhenEnabledBtn =  (ImageButton) alertRulesItemView.findViewById(R.id.button_alerts_whenEnabledBtn);

        // Splits the draft's stored minutes for the label; for example, 135 gives 2 hours and 15
        // minutes, shown as "2 Hours, 15 Minutes" using the string resources.
        final int duration = editableRules.get(groupPosition).getMinutes();
        final int hours = duration / 60;
        final int minutes = duration - (hours * 60);
        mReqDurationLabel.setText(formatDuration(hours, minutes));
        // Overwritten on every bind, so it ends up holding the last child row drawn.
        selectedPosition = groupPosition;
        // A zero duration is flagged with clearMinutes(true); onDurationSet calls
        // clearMinutes(false) once the user picks a time.
        if (editableRules.get(groupPosition).getMinutes() == 0)
            editableRules.get(groupPosition).clearMinutes(true);
        mWhenEnabledBtn.setOnClickListener((v)->onRuleEditClicked(groupPosition,v));
        mReqDurationBtn.setOnClickListener((v)->showTimePicker(groupPosition, mReqDurationLabel,v));

        final TextView mNameAlert =  (TextView) alertRulesItemView.findViewById(R.id.text_alerts_NameField);
        final TextView mDescription = (TextView) alertRulesItemView.findViewById(R.id.text_alerts_AlertDescription);
        final CheckBox mOpenedCheckBox = (CheckBox) alertRulesItemView.findViewById(R.id.checkBox_alerts_OpenedBox);
        final CheckBox mClosedCheckBox =  (CheckBox) alertRulesItemView.findViewById(R.id.checkBox_alerts_ClosedBox);
        final CheckBox mPushCheckBox =  (CheckBox) alertRulesItemView.findViewById(R.id.checkBox_alerts_PushBox);
        final CheckBox mEmailCheckBox =  (CheckBox) alertRulesItemView.findViewById(R.id.checkBox_alerts_EmailBox);

        String deviceType = mSelectedDevice.getDeviceType();

        // Only these device types get specific texts, and any other type keeps what the layout
        // declares. A null type throws NullPointerException, because a string switch dereferences
        // its value.
        switch (deviceType) {

            case "lamp":

                mDescription.setText(R.string.AlertDescriptionLight);
                mOpenedCheckBox.setText(R.string.TurnedOn);
                mClosedCheckBox.setText(R.string.TurnedOff);
                break;

            case "gate":

                mDescription.setText(R.string.AlertDescriptionGate);
                mOpenedCheckBox.setText(R.string.Opened);
                mClosedCheckBox.setText(R.string.Closed);
                break;

            /**
             * add other device cases here
             */

            case "garagedooropener":
            case "commercialdooropener":

                mDescription.setText(R.string.AlertDescriptionDoor);
                mOpenedCheckBox.setText(R.string.Opened);
                mClosedCheckBox.setText(R.string.Closed);
                break;

        }

        // Each checkbox is set from the draft before its listener is attached, so binding does not
        // write back. Opened maps to afterEvent, Closed to beforeEvent, Push to notify and Email
        // to recurring.
        mOpenedCheckBox.setChecked(editableRules.get(groupPosition).isAfterEvent());
        mOpenedCheckBox.setOnCheckedChangeListener((b,c)->onOpenedChanged(groupPosition,b,c));

        mClosedCheckBox.setChecked(editableRules.get(groupPosition).isBeforeEvent());
        mClosedCheckBox.setOnCheckedChangeListener((b,c)->onClosedChanged(groupPosition,b,c));

        mPushCheckBox.setChecked(editableRules.get(groupPosition).isNotify());
        mPushCheckBox.setOnCheckedChangeListener((b,c)->onPushChanged(groupPosition,b,c));

        mEmailCheckBox.setChecked(editableRules.get(groupPosition).isRecurring());
        mEmailCheckBox.setOnCheckedChangeListener((b,c)->onEmailChanged(groupPosition,b,c));

        mNameAlert.setText(editableRules.get(groupPosition).getName());

        mNameAlert.setOnClickListener((v)->{
            showNameDialog(groupPosition, mNameAlert, v);
        });

        // In the no-rule case the same switch starts unchecked, and a toggle in either direction
        // posts a default rule for the device.
        Switch esaim = (Switch) alertRulesItemView.findViewById(R.id.switch_alerts_defaultSplit);
        esaim.setOnCheckedChangeListener(null);
        esaim.setOnCheckedChangeListener((button,flag)->onDeviceRuleToggled(mSelectedDevice,button,flag));

        Button mPositiveButton = (Button) alertRulesItemView.findViewById(R.id.button_alerts_SaveButton);

        mPositiveButton.setOnClickListener((v)->saveRule(groupPosition, mSelectedDevice, v));

        return alertRulesItemView;
    }

    /**
     * Marks the draft valid, then stops if validateRule rejects it, since that method has already
     * shown the reason. Otherwise it shows a progress dialog that stays up until onRuleSaveResult
     * or onRuleReplaced dismisses it.
     */
    private void saveRule(final int position, final Device2 device, final View view)
    {
        editableRules.get(position).setValid(true);

        if (!validateRule(editableRules.get(position)))
            return;


        final ProgressDialog mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage("Saving Alert...");
        mProgressDialog.show();

        AppServices.getServerConfig().createRule(editableRules.get(position), (a,b) -> onRuleSaveResult(position, device, mProgressDialog, a,b));
    }

    /**
     * On success it chains a second call that enables the created rule, and that callback closes
     * the progress dialog. On failure it closes the dialog here and shows the failure dialog.
     */
    private void onRuleSaveResult(final int position, final Device2 device, final ProgressDialog dialog, final HttpRequest.ApiResponse result, final Alert rule)
    {
        if (result.isSuccess())
        {
            AppServices.getServerConfig().setRuleEnabled(rule, (a,b) -> onRuleReplaced(position, device, dialog, a,b));
            AnalyticsTimer.logOutcome(true, AnalyticsTimer.Outcome.SUCCESS, AnalyticsTimer.EventType.RULE);
        }
        else {
            dialog.dismiss();
            showSaveFailedDialog();
        }
    }

    /**
     * Runs whatever the enable call returned: it resets the group's draft to a new Alert(device)
     * so the form clears, redraws, and closes the progress dialog.
     */
    private void onRuleReplaced(final int position, final Device2 device, final ProgressDialog dialog, final HttpRequest.ApiResponse result, final Alert rule)
    {
        editableRules.set(position, new Alert(device));
        notifyDataSetChanged();
        dialog.dismiss();
    }


    /**
     * Handles the default rule created from the switch. On success the rule joins rules, and the
     * redraw turns that device's row into the existing-rule switch; enabling follows with its
     * result ignored.
     */
    private void onRuleAddResult(final HttpRequest.ApiResponse result, final Alert rule)
    {
        if(result.isSuccess())
        {
            rules.add(rule);
            notifyDataSetChanged();

            AppServices.getServerConfig().setRuleEnabled(rule, (a,b) -> ignoreResult(a,b));
            AnalyticsTimer.logOutcome(true, AnalyticsTimer.Outcome.SUCCESS, AnalyticsTimer.EventType.RULE);
        }
        else
        {
            showSaveFailedDialog();
        }
    }

    /**
     * No-op callback for calls whose outcome is not acted on.
     */
    private static void ignoreResult(final HttpRequest.ApiResponse result, final Alert rule)
    {

    }

    /**
     * Handles a click on the rule switch: saves a new rule with the device's
     * defaults and adds it to the local 'rules' list on success.
     *
     * @param button The compound button view whose state has changed.
     * @param flag   The new checked state of buttonView.
     */
    private void onDeviceRuleToggled(final Device2 device, final CompoundButton button, final boolean flag)
    {
        // The toggle state is not read; each change of the switch sends a fresh draft with its
        // defaults reset.
        final Alert rule = new Alert(device);
        rule.resetDefaults();

        AppServices.getServerConfig().createRule(rule, (a,b) -> onRuleAddResult(a,b));
    }

    private void onDefaultRuleChecked(final int position, final CompoundButton button, final boolean flag)
    {
        // Does nothing without a network connection; otherwise it deletes the rule at the index
        // captured when the row was bound. The cast gives the lambda its callback type.
        if (NetworkHelper.getInstance().ensureNetworkConnected(activity, true)) {
            final Alert rule = rules.get(position);
            AppServices.getServerConfig().deleteRule(rule, (RuleSceneApi.RuleCallback) (a,b) -> onRuleDeleteResult(position, a,b));
        }

    }

    /**
     * Removes the rule at the given position from the local list when the delete succeeded.
     */
    private void onRuleDeleteResult(final int position, final HttpRequest.ApiResponse result, final Alert rule)
    {
        // Removes by the index captured at bind time. The redraw also runs on failure, so the row
        // is rebuilt from rules and the switch shows checked again while the rule remains.
        if (result.isSuccess())
            rules.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Prefills the editor with the draft's name. The keyboard Done action and the OK button both
     * store the text in the draft and the row label and hide the keyboard.
     */
    private void showNameDialog(final int groupPosition, final TextView mNameAlert, final View view)
    {
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.EnterNameAlert);

        // Set an EditText view to get user input
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(editableRules.get(groupPosition).getName());

        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        input.setOnEditorActionListener((a, b, c) -> onNameEditorAction(input, groupPosition, mNameAlert, imm, a, b, c));
        alert.setView(input);

        alert.setPositiveButton(R.string.OK, (a,b) -> applyRuleName(input, groupPosition, mNameAlert, imm, a,b));
        alert.setNegativeButton(R.string.Cancel, (a,b) -> dismissDialog(a,b));
        alert.show();
    }

    private void applyRuleName(final EditText input, final int groupPosition, final TextView mNameAlert, final InputMethodManager imm, final DialogInterface a, final int b)
    {
        final String ruleName = input.getText().toString();
        editableRules.get(groupPosition).setName(ruleName);
        mNameAlert.setText(ruleName);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    private static void dismissDialog(final DialogInterface a, final int b)
    {
        a.cancel();
    }

    /**
     * Returning false leaves the event unconsumed, so the default editor handling still runs after
     * the name is stored. Other editor actions change nothing.
     */
    private boolean onNameEditorAction(final EditText input, final int groupPosition, final TextView mNameAlert, final InputMethodManager imm, final TextView a, final int b, final KeyEvent c)
    {
        if(b == EditorInfo.IME_ACTION_DONE)
        {
            final String ruleName = input.getText().toString();
            editableRules.get(groupPosition).setName(ruleName);
           mNameAlert.setText(ruleName);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }

        return false;
    }

    /**
     * Checks in a fixed order and reports only the first failure: empty name, neither before nor
     * after event, neither recurring nor notify, then no day selected. Each failure sets the
     * dialog text and logs a validation outcome with the same message before the dialog is shown.
     */
    private boolean validateRule(final Alert rule)
    {
        boolean valid = false;
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        if(rule.getName().equals(""))
        {
            dialog.setTitle(R.string.NoAlertName);
            dialog.setMessage(R.string.NoAlertNameMessage);
            AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.RULE, activity.getText(R.string.NoAlertNameMessage).toString());
        }
        else if(!rule.isBeforeEvent() && !rule.isAfterEvent())
        {
            dialog.setTitle(R.string.NoRuleActionsChosen);
            dialog.setMessage(R.string.NoActionsChosenMessage);
            AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.RULE, activity.getText(R.string.NoActionsChosenMessage).toString());
        }
        else if(!rule.isRecurring() && !rule.isNotify())
        {
            dialog.setTitle(R.string.NoNotificationsChosen);
            dialog.setMessage(R.string.NoNotificationsChosenMessage);
            AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.RULE, activity.getText(R.string.NoNotificationsChosenMessage).toString());
        }
        else if(!rule.hasAnyDay())
        {
            dialog.setTitle(R.string.NoAlertDaySelectedTitle);
            dialog.setMessage(R.string.NoAlertDaySelectedMessage);
            AnalyticsTimer.logOutcomeWithDetail(true, AnalyticsTimer.Outcome.VALIDATION_ERROR, AnalyticsTimer.EventType.RULE, activity.getText(R.string.NoAlertDaySelectedMessage).toString());
        }
        else
            valid = true;

        if (!valid)
        {
            dialog.setNeutralButton(R.string.OK, okListener);
            dialog.show();
        }

        return valid;
    }

    /**
     * Shown when creating a rule fails; it also logs a failure outcome for rules.
     */
    private void showSaveFailedDialog()
    {
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.SaveRuleFailed);
        alert.setMessage(R.string.SaveRuleFailedDetail);
        alert.setNeutralButton(R.string.OK, okListener);
        alert.show();
        AnalyticsTimer.logOutcome(true, AnalyticsTimer.Outcome.FAILURE, AnalyticsTimer.EventType.RULE);
    }

    /**
     * Carries the draft's duration as a clock time in a Calendar; for example, 90 minutes becomes
     * 01:30. It is passed under the TimePickerFragment argument key with a 24-hour view, and the
     * host displays the fragment through onTimeSet.
     */
    private void showTimePicker(final int groupPosition, final TextView mReqDurationLabel,final View view)
    {
        final int hours = editableRules.get(groupPosition).getMinutes()/60;
        final int minutes = editableRules.get(groupPosition).getMinutes() - hours*60;

        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);

        final TimePickerDialogFragment timePicker = new TimePickerDialogFragment();
        timePicker.setOnTimeChosenListener((a,b) -> onDurationSet(groupPosition, mReqDurationLabel,a,b));
        timePicker.setIs24HourView(true);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("TimePickerFragment", cal);
        timePicker.setArguments(bundle);
        listener.onTimeSet(timePicker);
    }

    /**
     * The first value is hours, so 1 and 30 store 90 minutes. The label follows the same rules as
     * formatDuration.
     */
    private void onDurationSet(final int groupPosition, final TextView mReqDurationLabel, final int duration, final int minute)
    {
        editableRules.get(groupPosition).setMinutes(duration*60 + minute);
        editableRules.get(groupPosition).clearMinutes(false);
        final StringBuilder builder = new StringBuilder();
        if (duration == 0 && minute == 0)
        {
            builder.append("0 ");
            builder.append(activity.getResources().getString(R.string.Minutes));
        }
        else
        {
            if (duration > 0)
            {
                builder.append(duration);
                builder.append(" ");
                builder.append((duration == 1) ? activity.getResources().getString(R.string.Hour) : activity.getResources().getString(R.string.Hours));
                if (minute > 0)
                    builder.append(", ");
            }

            if (minute > 0)
            {
                builder.append(minute);
                builder.append(" ");
                builder.append((minute == 1) ? activity.getResources().getString(R.string.Minute) : activity.getResources().getString(R.string.Minutes));
            }
        }

        mReqDurationLabel.setText(builder.toString());
    }

    /**
     * Builds the duration label, with the words taken from string resources. For example, 0 and 0
     * give "0 Minutes", 1 and 0 give "1 Hour", 0 and 1 give "1 Minute", and 2 and 5 give "2 Hours,
     * 5 Minutes".
     */
    private StringBuilder formatDuration(final int duration, final int minute)
    {
        final StringBuilder builder = new StringBuilder();
        if (duration == 0 && minute == 0)
        {
            builder.append("0 ");
            builder.append(activity.getString(R.string.Minutes));
        }
        else
        {
            if (duration > 0)
            {
                builder.append(duration);
                builder.append(" ");
                builder.append((duration == 1) ? activity.getString(R.string.Hour) : activity.getString(R.string.Hours));
                if (minute > 0)
                    builder.append(", ");
            }

            if (minute > 0)
            {
                builder.append(minute);
                builder.append(" ");
                builder.append((minute == 1) ? activity.getString(R.string.Minute) : activity.getString(R.string.Minutes));
            }
        }

        return builder;
    }


    /**
     * Each checkbox handler writes only its own flag into the draft at the bound group; nothing
     * reaches the server until save.
     */
    private void onClosedChanged(final int groupPosition, final CompoundButton b, final boolean c)
    {
        editableRules.get(groupPosition).setBeforeEvent(c);
    }

    private void onOpenedChanged(final int groupPosition, final CompoundButton b, final boolean c)
    {
        editableRules.get(groupPosition).setAfterEvent(c);
    }

    private void onPushChanged(final int groupPosition, final CompoundButton b, final boolean c)
    {
        editableRules.get(groupPosition).setNotify(c);
    }

    private void onEmailChanged(final int groupPosition, final CompoundButton b, final boolean c)
    {
        editableRules.get(groupPosition).setRecurring(c);
    }

    private void onRuleEditClicked(final int groupPosition, final View view)
    {
       // Passes the list's own draft object, so changes the host makes to it are what saveRule
       // later sends.
       listener.onRuleEdit(editableRules.get(groupPosition));
    }

    @Override
    public int getChildrenCount(final int groupPosition)
    {
        // Every device has exactly one child row, either the editor or the existing-rule switch.
        return 1;
    }

    @Override
    public Object getGroup(final int groupPosition)
    {
        return devices.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return devices.size();
    }

    @Override
    public long getGroupId(final int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View alertRulesItemView, final ViewGroup parent)
    {
        final Device2 mSelectedDevice = (Device2)getGroup(groupPosition);

        if (alertRulesItemView == null)
            alertRulesItemView = activity.getLayoutInflater().inflate(R.layout.rulessplit_item_expanded, parent, false);

        final ImageView mExpandableItemIcon =  (ImageView) alertRulesItemView.findViewById(R.id.image_alerts_deviceIcon_split);
        final TextView mDeviceTitle =  (TextView) alertRulesItemView.findViewById(R.id.text_alerts_deviceTitle);
        mDeviceTitle.setText(mSelectedDevice.getName());
        mExpandableItemIcon.setImageResource(mSelectedDevice.getHistoryIcon(mSelectedDevice.getDeviceType()));


        return alertRulesItemView;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are positions, which shift when devices change, so they are declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition)
    {
        return true;
    }
}
