/*
 * Wraps the platform TimePickerDialog in a support DialogFragment and reports the chosen hour and
 * minute to an OnTimeChosenListener. The starting time comes from a Calendar in the arguments,
 * which is read in onCreate. Title and 24-hour mode must be set before onCreateDialog runs. Cancel
 * sets a flag that keeps the result from reaching the listener.
 */
package com.veldetro.myq.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.veldetro.myq.veldetro.R;

import java.util.Calendar;
import java.util.Objects;

public class TimePickerDialogFragment extends android.support.v4.app.DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Set by the Cancel button and never cleared in this class, so after Cancel this fragment
     * instance reports no more times.
     */
    private boolean cancelled;
    private OnTimeChosenListener listener;
    private Calendar calendar;
    private boolean is24Hour;
    private String title;

    private void onNegativeClicked(DialogInterface dialog, int which) {
        cancelled = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if getArguments() yields null; a missing "TimePickerFragment" entry falls back to the
        // current time.
        calendar = (Calendar) Objects.requireNonNull(getArguments()).getSerializable("TimePickerFragment");
        if (calendar == null) {
            //Use the current time as the default values for the picker
            calendar = Calendar.getInstance();

        }
    }

    public void setOnTimeChosenListener(OnTimeChosenListener listener) {
        this.listener = listener;
    }

    public void setTitle2(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Hour and minute the picker starts with
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // When the system uses 24-hour format, that setting wins. setIs24HourView can only add
        // 24-hour mode, e.g. system 24-hour with is24Hour false still gives a 24-hour picker.
        boolean setIs24Hour = DateFormat.is24HourFormat(getActivity()) || is24Hour;
        TitledTimePickerDialog dialog = new TitledTimePickerDialog(getActivity(), this, hourOfDay, minute, setIs24Hour);
        if (title != null) {
            dialog.setTitle(title);
        }
        // The negative button records the cancel, so that onTimeSet skips the listener if it is
        // called later.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Cancel), this::onNegativeClicked);
        return dialog;
    }

    public void setIs24HourView(boolean is24HourView) {
        is24Hour = is24HourView;
    }

    @Override
    //Pass the chosen hour and minute to the listener unless the dialog was cancelled
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (!cancelled) {
            // With no listener set, the chosen time is dropped.
            if (listener != null) {
                listener.timeSet(hourOfDay, minute);
            }
        }
    }

    public interface OnTimeChosenListener {
        void timeSet(int hourOfDay, int minute);
    }

    /**
     * An inner class, so it reads the fragment's current title on every time change.
     */
    private class TitledTimePickerDialog extends android.app.TimePickerDialog {
        TitledTimePickerDialog(Activity activity, TimePickerDialog.OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
            super(activity, listener, hourOfDay, minute, is24HourView);
        }

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            super.onTimeChanged(view, hourOfDay, minute);
            // Reapplies the custom title after the superclass has handled the change, so the title
            // shown stays fixed while the time is adjusted.
            if (title != null) {
                setTitle(title);
            }
        }
    }

}
