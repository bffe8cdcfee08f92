package com.veldetro.myq.features.alerts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.dialog.DayPickerDialog;
import com.veldetro.myq.dialog.TimePickerDialogFragment;
import com.veldetro.util.text.format.TextResolver;

import java.util.Calendar;
import java.util.Objects;

/**
 * Edits the days, start and end times and "always" flag of one alert. Every change is written back
 * to the activity result at once, so leaving the screen keeps the edits.
 */
public class WhenEnabledAlertFragment extends Fragment {

    private Alert alert;

    private int fromTime;
    private int toTime;

    private TextView daysView;

    private final Intent resultIntent = new Intent();

    private boolean[] days;

    private TextView fromTimeView;

    private TextView toTimeView;

    private LinearLayout daysSection;

    /**
     * The alert goes in under "alert", the same key the view method reads back. A missing entry
     * makes that method throw NullPointerException.
     */
    public static WhenEnabledAlertFragment newInstance(Alert alert) {
        WhenEnabledAlertFragment fragment = new WhenEnabledAlertFragment();
        Bundle args = new Bundle();
        args.putSerializable("alert", alert);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Index 0 is Monday and 6 is Sunday, so days needs at least 7 entries. For {true, false, true,
     * false, false, false, true} the text is the M, W and Su labels joined with ", ". No selected
     * days gives an empty string.
     */
    private String formatDays(boolean[] days) {
        StringBuilder dayText = new StringBuilder();
        String[] dayArray = new String[7];
        dayArray[0] = getString(R.string.M);
        dayArray[1] = getString(R.string.T);
        dayArray[2] = getString(R.string.W);
        dayArray[3] = getString(R.string.Th);
        dayArray[4] = getString(R.string.F);
        dayArray[5] = getString(R.string.Sa);
        dayArray[6] = getString(R.string.Su);
        for (int i = 0; i < 7; i++) {
            if (days[i]) {
                if (dayText.length() > 0) {
                    dayText.append(", ");
                }
                dayText.append(dayArray[i]);
            }
        }
        return dayText.toString();
    }

    /**
     * Copy the day selection back into this instance's copy of the alert.
     *
     * @param dialog the dialog interface
     * @param which  the button number
     */
    private void onDaysSelected(DialogInterface dialog, int which) {
        // The dialog passed back is the DayPickerDialog created in showDaysDialog, so the cast
        // holds.
        boolean[] selection = ((DayPickerDialog)dialog).getCheckedDays();
        daysView.setText(formatDays(selection));
        alert.setDayPattern(selection);
        alert.setDays(selection);
        saveResult();
    }

    /**
     * Based on the selection, show or hide the day & time sections.
     *
     * @param buttonView the toggle button
     * @param always true if the alert is always active
     */
    private void onAlwaysToggled(CompoundButton buttonView, boolean always) {
        daysSection.setVisibility(always ? View.GONE : View.VISIBLE);
        alert.setRepeating(always);
        saveResult();
    }

    /**
     * Show the elapsed time past midnight in a friendly format.
     *
     * @param timeView  Text view to show the time in
     * @param seconds   The time to show
     */
    private void showTime(TextView timeView, int seconds) {
        timeView.setText(TextResolver.formatTime(getActivity(), seconds));
    }

    /**
     * Show a time picker dialog used to enter the start or end time of the Alert-Window.
     */
    private void showTimePicker(boolean isFrom) {
        // Times are seconds past midnight. For example, 49500 gives 825 minutes, hour 13 and
        // minute 825 - 780 = 45. Leftover seconds are dropped.
        int priorTime = isFrom ? fromTime : toTime;
        int minutes = priorTime / 60;
        int hour = minutes / 60;
        // Only hour and minute are set, so the date and seconds stay at the current time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes - (hour * 60));

        TimePickerDialogFragment timePicker = new TimePickerDialogFragment();
        timePicker.setOnTimeChosenListener(
                (hourOfDay, minute) -> onTimeSet(isFrom, hourOfDay, minute));

        Bundle args = new Bundle();
        args.putSerializable("TimePickerFragment", calendar);
        timePicker.setArguments(args);
        timePicker.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), null);
    }

    /**
     * After a time is selected, save it in the alert and redisplay it.
     *
     * @param isFrom    If picking the start time
     * @param hourOfDay The hour (0-23)
     * @param minute    The minute
     */
    private void onTimeSet(boolean isFrom, int hourOfDay, int minute) {
        // Converts back to seconds past midnight: 13:45 gives (13 * 60 + 45) * 60 = 49500, the
        // unit showTime and the alert use.
        int dateTime = ((hourOfDay * 60) + minute) * 60;
        TextView timeView;
        if (isFrom) {
            fromTime = dateTime;
            alert.setStartSecond(fromTime);
            timeView = fromTimeView;
        } else {
            toTime = dateTime;
            alert.setEndSecond(toTime);
            timeView = toTimeView;
        }

        showTime(timeView, dateTime);
        saveResult();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.when_enabled, container, false);
        Objects.requireNonNull(getActivity()).setTitle(R.string.WhenEnabledAlert);

        alert = (Alert) Objects.requireNonNull(getArguments()).getSerializable("alert");
        fromTime = Objects.requireNonNull(alert).getStartSecond();
        toTime = alert.getEndSecond();

        fromTimeView = view.findViewById(R.id.EditRule_TextView_FromTime);
        toTimeView = view.findViewById(R.id.EditRule_TextView_ToTime);
        daysView = view.findViewById(R.id.EditRule_TextView_Days);

        CompoundButton alwaysToggle = view.findViewById(R.id.EditRule_Toggle_AlertAlways);

        // Get day selections of the current Alert
        days = alert.getDays();

        // Display description of days the Alert-Window is active
        daysView.setText(formatDays(days));

        // Display times of the Alert-Window
        showTime(fromTimeView, alert.getStartSecond());
        showTime(toTimeView, alert.getEndSecond());

        // Show/hide the days & time sections on changes in this toggle group
        daysSection = view.findViewById(R.id.EditRule_TimeDaysSection);
        // The listener is attached before setChecked, so the initial state goes through
        // onAlwaysToggled. That also calls saveResult, which sets RESULT_OK before any edit.
        alwaysToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onAlwaysToggled(buttonView, isChecked));
        alwaysToggle.setChecked(alert.isRepeating());
        // setChecked fires the listener only when the state changes, so the not-always case shows
        // the section here directly.
        if (!alert.isRepeating()) {
            daysSection.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.EditRule_FromTimeRow).setOnClickListener(createFromTimeClickListener());
        view.findViewById(R.id.EditRule_ToTimeRow).setOnClickListener(createToTimeClickListener());

        // Mon, Tue, Wed, Thu, Fri, Sat, Sun
        // Touching opens the day-picker dialog box
        view.findViewById(R.id.on_these_days_row).setOnClickListener(createDaysClickListener());

        return view;
    }

    private View.OnClickListener createDaysClickListener() {
        return view -> showDaysDialog(view);
    }

    private View.OnClickListener createToTimeClickListener() {
        return view -> onToTimeClicked(view);
    }

    private View.OnClickListener createFromTimeClickListener() {
        return view -> onFromTimeClicked(view);
    }

    /**
     * Runs after every change, so the intent always carries the latest alert. requireNonNull
     * throws NullPointerException if getActivity() gives null.
     */
    private void saveResult() {
        resultIntent.putExtra("alert", alert);
        Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK, resultIntent);
    }

    private void onFromTimeClicked(View view) {
        showTimePicker(true);
    }

    private void onToTimeClicked(View view) {
        showTimePicker(false);
    }

    private void showDaysDialog(View view) {
        // The starting selection is the days array read when the view was built.
        DayPickerDialog daysDialog = new DayPickerDialog(getActivity(), (dialog, which) -> onDaysSelected(dialog, which), days);
        daysDialog.show();
    }

}
