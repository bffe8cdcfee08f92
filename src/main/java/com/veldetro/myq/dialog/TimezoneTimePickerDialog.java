/*
 * Shows a custom time picker with a timezone spinner and, when OK is pressed, returns the hour,
 * minute and timezone id to a ScheduleListener. Callers set the starting time, timezone id,
 * 24-hour mode and listener before the dialog is shown. onCreateDialog sets the window title and
 * starts loading timezones from the server config. onCreateView builds the picker and an empty
 * spinner adapter, which the load callback later fills and selects from. The hour and minute
 * fields are shared by the picker callback, the title and the OK handler.
 */
package com.veldetro.myq.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.client.UserApi;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.adapter.MapEntryAdapter;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.ChildDevice;
import com.veldetro.myq.device.RuleDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TimezoneTimePickerDialog extends android.support.v4.app.DialogFragment {

    private TimePicker timePicker;
    private TextView timezoneText;
    private Spinner timezoneSpinner;
    /**
     * Set only by the load callback. While it is null, OK passes on the timezoneId given to
     * setTime unchanged.
     */
    private ArrayList<ChildDevice> timezones;
    private String timezone;
    /**
     * Id given to setTime. It picks the spinner's starting entry and is replaced on OK by the id
     * of the selected entry.
     */
    private String timezoneId;
    private MapEntryAdapter timezoneAdapter;
    private ScheduleListener listener;
    /**
     * Set in onCreateDialog. The title updates and both buttons go through it.
     */
    private Dialog dialog;
    private boolean is24Hour;
    private String title;
    /**
     * hour and minute start from setTime, follow the picker as it changes, and are read again from
     * the picker on OK.
     */
    private int hour;
    private int minute;

    /**
     * Keeps the window title in step with the picker only when no fixed title was given.
     */
    private void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        this.hour = hourOfDay;
        this.minute = minute;
        if (title == null) {
            dialog.setTitle(formatTime(hourOfDay, minute));
        }
    }

    /**
     * The callback uses timezoneAdapter and timezoneSpinner, which onCreateView creates. A failure
     * is ignored, which leaves the spinner empty and timezones null.
     */
    private void loadTimezones() {
        AppServices.getServerConfig().getTimezones(new UserApi.TimezonesListener() {
            @Override
            public void onSuccess(Map<String, String> timezoneMap, ArrayList<ChildDevice> locations, ArrayList<ChildDevice> timezones) {
                RuleDetails details = AppServices.getAppState().getRuleDetails();
                timezoneAdapter.setEntries(timezoneMap);
                timezoneAdapter.notifyDataSetChanged();

                if (timezones != null) {
                    TimezoneTimePickerDialog.this.timezones = timezones;
                    String id = timezoneId;
                    // Without an id from the caller, the rule details' time zone id, passed
                    // through MapEntryAdapter.stripDstSuffix, is the one preselected.
                    if (TextUtils.isEmpty(id)) {
                        id = MapEntryAdapter.stripDstSuffix(details.getTimeZoneId());
                    }
                    for (ChildDevice timezone : timezones) {
                        if (timezone.getId().equals(id)) {
                            // The adapter's values are timezone names, so the position of the
                            // matching name selects that entry in the spinner.
                            Integer integer = timezoneAdapter.indexOfValue(timezone.getName());
                            timezoneSpinner.setSelection(integer);
                            TimezoneTimePickerDialog.this.timezone = timezone.getName().trim();
                            if (title == null) {
                                String tz;
                                // A name with a leading offset in parentheses is split around ')',
                                // e.g. "(-06:00)Central" is shown as "Central (GMT-06:00)". A name
                                // without ')' is shown whole, followed by "(GMT)".
                                int sep = TimezoneTimePickerDialog.this.timezone.indexOf(')');
                                String val = "";
                                if (sep == -1) {
                                    tz = TimezoneTimePickerDialog.this.timezone;
                                } else {
                                    val = TimezoneTimePickerDialog.this.timezone.substring(1, sep);
                                    tz = TimezoneTimePickerDialog.this.timezone.substring(sep + 1);
                                }
                                timezoneText.setText(String.format(Locale.US, "%s (GMT%s)", tz, val));
                            }
                            // Stops at the first timezone whose id matches. With no match, the
                            // spinner selection and the timezone text stay as they were.
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Turns 24-hour values into 12-hour text, e.g. 13 and 5 give "13:05" and then "01:05 PM". If
     * parsing fails, the error is logged and the "13:05" form is returned.
     */
    private String formatTime(int hour, int minute) {
        String time = String.format(Locale.US, "%02d:%02d", hour, minute);
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        try {
            Date date = hourFormat.parse(time);
            time = displayFormat.format(date);
        } catch (ParseException e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, "date parse failed " + Log.getStackTraceString(e));
        }
        return time;
    }

    private void onOkClicked(View v) {
        hour = timePicker.getCurrentHour();
        minute = timePicker.getCurrentMinute();

        if (listener != null) {
            // Maps the spinner's displayed name back to its id by exact name match. If no name
            // matches, timezoneId keeps its earlier value.
            if (timezones != null) {
                String timezone = timezoneSpinner.getSelectedItem().toString();
                for (ChildDevice device : timezones) {
                    if (device.getName().equals(timezone)) {
                        timezoneId = device.getId();
                        break;
                    }
                }
            }
            listener.timeSet(hour, minute, timezoneId);
        }
        // Closes the dialog whether or not a listener is set.
        dialog.dismiss();
    }

    private void onCancelClicked(View v) {
        dialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate the custom time picker view
        View root = inflater.inflate(R.layout.dialog_timepicker, container, false);
        timezoneText = (TextView) root.findViewById(R.id.text_timepicker_timezone);
        timePicker = (TimePicker) root.findViewById(R.id.time_timepicker);
        // The picker starts from the values given to setIs24HourView and setTime, so those must be
        // called before the view is built.
        timePicker.setIs24HourView(is24Hour);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(this::onTimeChanged);

        TextView cancel = (TextView) root.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(this::onCancelClicked);
        TextView ok = (TextView) root.findViewById(R.id.text_timepicker_ok_button);
        ok.setOnClickListener(this::onOkClicked);

        timezoneSpinner = (Spinner) root.findViewById(R.id.spinner_timepicker_timezone);

        HashMap<String, String> timezoneMap = new HashMap<>();
        // Starts with an empty map, which loadTimezones fills once the server list arrives.
        timezoneAdapter = new MapEntryAdapter(getActivity(), android.R.layout.simple_spinner_item, timezoneMap, true);
        timezoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timezoneSpinner.setAdapter(timezoneAdapter);
        return root;
    }

    public void setTime(int hour, int minute, String timezoneId) {
        this.hour = hour;
        this.minute = minute;
        this.timezoneId = timezoneId;
    }

    public void setListener(ScheduleListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // From API 21 on, the window has no title bar, so the titles set below show only on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (title != null) {
            dialog.setTitle(title);
        } else {
            dialog.setTitle(formatTime(hour, minute));
        }

        loadTimezones();
        return dialog;
    }

    public void setIs24HourView(boolean is24Hour) {
        this.is24Hour = is24Hour;
    }

    public interface ScheduleListener {
        void timeSet(int hour, int minute, String timezoneId);
    }
}
