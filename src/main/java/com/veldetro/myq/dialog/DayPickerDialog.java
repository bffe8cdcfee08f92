package com.veldetro.myq.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.veldetro.myq.veldetro.R;

/**
 * Dialog that lets the user pick days of the week.
 */
public class DayPickerDialog extends AlertDialog {

    /**
     * Index 0 is Monday through index 6 for Sunday, matching the order of both id arrays below.
     */
    private final boolean[] checkedDays;

    /**
     * Constructor of the day picking dialog.
     */
    public DayPickerDialog(final Activity activity,
                           final android.content.DialogInterface.OnClickListener doneCallback, final boolean[] checkedDays) {
        // The array must have at least 7 entries; fewer throws ArrayIndexOutOfBoundsException when
        // binding.
        super(activity);
        // Make a copy of the checkbox values and initialize this dialog with
        // existing checks that the caller provided.
        this.checkedDays = checkedDays.clone();

        setButton(BUTTON_NEGATIVE, activity.getString(R.string.Done), doneCallback);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.Cancel), DayPickerDialog::cancelDialog);
        setTitle(R.string.Days_Of_The_Week);

        final View view = getLayoutInflater().inflate(R.layout.day_picker_dialog, (ViewGroup) null, false);
        setView(view);
        bindDayCheckboxes(view);
    }

    private static void cancelDialog(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }

    /**
     * Given a top-level view, create the myListener callback and bind the
     * listening widgets.
     */
    private void bindDayCheckboxes(final View inflatedView) {
        // Create and bind a single listener to update the checked days property
        final android.widget.CompoundButton.OnCheckedChangeListener myListener = createCheckListener();

        // Order must match the array in onDayToggled, since the index links each checkbox to its
        // day.
        final int[] resources =
                {R.id.check_daypicker_monday, R.id.check_daypicker_tuesday, R.id.check_daypicker_wednesday,
                        R.id.check_daypicker_thursday, R.id.check_daypicker_friday, R.id.check_daypicker_saturday,
                        R.id.check_daypicker_sunday};
        for (int index = 0; index < resources.length; index++) {
            final CheckBox checkBox = (CheckBox) inflatedView.findViewById(resources[index]);
            // Set before setChecked, so the initial setChecked also fires it, writing back the
            // same value.
            checkBox.setOnCheckedChangeListener(myListener);
            checkBox.setChecked(checkedDays[index]);
        }
    }

    /**
     * Given user action change on a day checkbox, determine which day
     * has changed and update boolean array accordingly.
     */
    private void onDayToggled(CompoundButton checkboxView, boolean isChecked) {
        int resId = checkboxView.getId();
        // An id not listed here leaves the array unchanged.
        final int[] resources =
                {R.id.check_daypicker_monday, R.id.check_daypicker_tuesday, R.id.check_daypicker_wednesday,
                        R.id.check_daypicker_thursday, R.id.check_daypicker_friday, R.id.check_daypicker_saturday,
                        R.id.check_daypicker_sunday};

        boolean found = false;
        // Find out which view was changed and update the corresponding boolean
        for (int index = 0; index < resources.length && !found; index++) {
            if (resId == resources[index]) {
                checkedDays[index] = isChecked;
                found = true;
            }
        }
    }

    private CompoundButton.OnCheckedChangeListener createCheckListener() {
        return this::onDayToggled;
    }

    /**
     * Get the array of days, where Monday is index 0 and Sunday is index 6.
     */
    public boolean[] getCheckedDays() {
        // Returns the working copy itself, not a new one, so later checkbox changes show in it.
        return checkedDays;
    }
}
