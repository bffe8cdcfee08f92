/*
 * Puts alerts, confirmations, toasts, progress dialogs and a spinner on screen for the activity
 * given at construction. Progress, spinner and some alert dialogs are kept in fields so that
 * dismissAll and the isShowing checks can find them. Every progress and spinner method first
 * closes all tracked dialogs. The showMessage overloads and dismissAlert instead go through the
 * shared DialogHelper, whose dialog these fields never track. Resource ids of zero or less become
 * null strings through getString and formatMessage.
 */
package com.veldetro.myq.network;

import static com.veldetro.logging.AppLogger.LogLevel.ERROR;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.dialog.ProgressSpinnerDialog;
import com.crashlytics.android.Crashlytics;

import java.util.Objects;

// This class shows simple dialogs for messages and progress.
public class MessageHelper
{
    /**
     * Context for every dialog, inflated layout and string lookup; showConfirmDialog and
     * showCustomDialog skip silently when it is null.
     */
    private final Activity activity;
    /**
     * Holds the last dialog from showAlert or showConfirmDialog, for isDialogShowing, isShowing
     * and dismissAll.
     */
    private AlertDialog alertDialog;
    /**
     * Set by each showProgress variant and read by setProgressMessage and isProgressShowing.
     */
    private ProgressDialog progressDialog;
    /**
     * Set only by showSpinner.
     */
    private ProgressSpinnerDialog spinnerDialog;

    public MessageHelper(Activity activity)
    {
        AppLogger.debug(this, "Creating a new message helper class.");
        this.activity = activity;
    }

    public void dismissAlert()
    {
        // Closes the shared DialogHelper dialog used by showMessage, not the alertDialog field.
        DialogHelper.getInstance().dismiss();
    }

    public void showAlert(int titleResId, int messageResId, int positiveResId, DialogInterface.OnClickListener listener, Object... args)
    {
        try
        {
            alertDialog = new AlertDialog.Builder(activity).
                    setTitle(titleResId).
                    setMessage(formatMessage(messageResId, args)).
                    setPositiveButton(positiveResId, listener).
                    show();
        }
        catch(Exception e)
        {
            // Any failure while building or showing the alert is logged to Crashlytics instead of
            // thrown; alertDialog keeps its earlier value in that case.
            Crashlytics.log(Log.ERROR, "", e.getMessage());
        }
    }

    public void showAlert(String title, String message, int positiveResId, DialogInterface.OnClickListener listener)
    {
        try
        {
            alertDialog = new AlertDialog.Builder(activity).
                    setTitle(title).
                    setMessage(message).
                    setPositiveButton(positiveResId, listener).
                    show();
        }
        catch(Exception e)
        {
            Crashlytics.log(Log.ERROR, "", e.getMessage());
        }
    }

    public void showConfirmDialog(int titleResId, int messageResId, int negativeId, int positiveId, DialogInterface.OnClickListener negativeListener,
                                  DialogInterface.OnClickListener positiveListener, Object... args)
    {
        if(activity != null)
        {
            AlertDialog.Builder builder;
            // A zero title id leaves the dialog untitled; the dialog cannot be canceled with back
            // or an outside tap, so one of its two buttons must close it.
            if(titleResId != 0)
            {
                builder = new AlertDialog.Builder(activity).setTitle(titleResId);
            }
            else
            {
                builder = new AlertDialog.Builder(activity);
            }

            alertDialog = builder.setMessage(formatMessage(messageResId, args)).
                    setNegativeButton(negativeId, negativeListener).
                    setPositiveButton(positiveId, positiveListener).
                    setCancelable(false).
                    show();
        }

    }

    public void showToast(Context context, int messageResId)
    {
        showToast(context, getString(messageResId));
    }

    /** Shows the message in the custom toast box. */
    public void showToast(Context context, String message)
    {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public void showToast(Context context, String message, int length)
    {
        // Inflates the custom toast layout without a parent; requireNonNull throws at once if the
        // inflater service is missing.
        final View toastLayout =
                Objects.requireNonNull((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.custom_toast, null);

        TextView text = toastLayout.findViewById(R.id.text_toast);
        text.setText(message);

        Toast toast = new Toast(context);
        toast.setView(toastLayout);
        // length goes straight to Toast, which expects LENGTH_SHORT or LENGTH_LONG.
        toast.setDuration(length);
        toast.show();
    }

    public void showMessage(String messageText, String titleText, DialogInterface.OnClickListener clickListener)
    {
        // These overloads hand the activity to the shared DialogHelper, which replaces whatever
        // dialog it is showing.
        DialogHelper.getInstance().showMessage(activity, messageText, titleText, clickListener);
    }

    public void showMessage(String messageText, String titleText, DialogInterface.OnClickListener clickListener, DialogInterface
            .OnDismissListener
            dismissListener)
    {
        DialogHelper.getInstance().showDialog(activity, messageText, titleText, clickListener, dismissListener);
    }

    public void showMessage(String message, DialogInterface.OnClickListener clickListener)
    {
        DialogHelper.getInstance().showMessage(activity, message, clickListener);
    }

    public void showMessage(int messageResId, DialogInterface.OnClickListener clickListener)
    {
        showMessage(getString(messageResId), clickListener);
    }

    public void showMessage(int messageResId)
    {
        showMessage(getString(messageResId));
    }

    public void showMessage(String messageText)
    {
        DialogHelper.getInstance().showMessage(activity, messageText);
    }

    public void showMessage(String messageText, String titleText)
    {
        DialogHelper.getInstance().showMessage(activity, messageText, titleText);
    }

    public void showTitledMessage(int titleResId, int messageResId)
    {
        // Opens a progress dialog, cancelable both by back and by an outside tap, through
        // showProgress(String, String).
        showProgress(getString(titleResId), getString(messageResId));
    }

    public void showConfirmDialog(String titleText, String messageText, int negativeId, int positiveId, DialogInterface
            .OnClickListener
            negativeListener,
                                  DialogInterface.OnClickListener positiveListener, boolean cancelable)
    {
        // cancelable controls dismissal by back key and outside tap; a null activity shows
        // nothing.
        if(activity != null)
        {
            alertDialog = new AlertDialog.Builder(activity).
                    setTitle(titleText).
                    setMessage(messageText).
                    setNegativeButton(negativeId, negativeListener).
                    setPositiveButton(positiveId, positiveListener).
                    setCancelable(cancelable).
                    show();
        }

    }

    /**
     * Shows a single choice dialog
     *
     * @param title            The title of the dialog
     * @param values           An array with the choices
     * @param checkedItem      An integer representing the default selection
     * @param positiveText     The text of the positive button, 'ok' or 'set' for eg;
     * @param negativeText     The text of the negative button, 'cancel' for eg;
     * @param choiceClickEvent An OnClickEventListener for the single selection
     * @param positiveListener A positive ClickEventListener
     * @param negativeListener A negative ClickEventListener
     */
    public void showChoiceDialog(String title, String[] values, int checkedItem, String positiveText, String negativeText,
                                 DialogInterface.OnClickListener choiceClickEvent, DialogInterface.OnClickListener positiveListener,
                                 DialogInterface.OnClickListener negativeListener)
    {
        // This dialog is not stored, so dismissAll and the isShowing checks do not see it.
        new AlertDialog.Builder(activity).
                setTitle(title).
                setSingleChoiceItems(values, checkedItem, choiceClickEvent).
                setPositiveButton(positiveText, positiveListener).
                setNegativeButton(negativeText, negativeListener).show();
    }

    public void showProgress(int titleResId, int messageResId, boolean cancelable)
    {
        showProgress(getString(titleResId), getString(messageResId), cancelable);
    }

    public void showProgress(int titleResId, int messageResId, Runnable runOnCancel)
    {
        showProgress(getString(titleResId), getString(messageResId), runOnCancel);
    }

    public void showProgress(String titleText, int messageResId, boolean cancelable, Runnable runOnCancel)
    {
        dismissAll();
        // cancelable is passed as the outside-tap flag while the back key always cancels; for
        // example, cancelable false still lets back run runOnCancel.
        showProgress(titleText, getString(messageResId), cancelable, true, runOnCancel);
    }

    private void setProgressMessage(String message)
    {
        // Only updates a stored progress dialog; with none, the message is dropped.
        if(progressDialog != null)
        {
            progressDialog.setMessage(message);
        }
    }


    public void setProgressMessage(int message)
    {
        // Ids of zero or less produce a null message through getString.
        setProgressMessage(getString(message));
    }

    public void showProgress(String titleText, String messageText)
    {
        showProgress(titleText, messageText, true);
    }

    private void showProgress(Activity activity, String title, String message)
    {
        dismissAll();
        // Unlike the other variants, this one uses the passed activity and leaves the cancel
        // settings at the dialog's defaults.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        Drawable myDrawable = activity.getResources().getDrawable(R.drawable.custom_progress_spinner);
        progressDialog.setIndeterminateDrawable(myDrawable);
        progressDialog.show();
    }

    public void showProgress(Activity activity, int titleResId, int messageResId)
    {
        showProgress(activity, getString(titleResId), getString(messageResId));
    }

    public void showProgress(String title, String message, boolean cancelable)
    {
        // The same flag governs both outside taps and the back key.
        showProgress(title, message, cancelable, cancelable);
    }

    private void showProgress(String title, String message, boolean cancelOnTouchOutside, boolean cancelable)
    {
        dismissAll();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        progressDialog.setCancelable(cancelable);
        // Swaps in the app's spinner drawable for the default indeterminate one.
        Drawable myDrawable = activity.getResources().getDrawable(R.drawable.custom_progress_spinner);
        progressDialog.setIndeterminateDrawable(myDrawable);

        progressDialog.show();
    }

    public void showProgress(String titleText, String messageText, Runnable runOnCancel)
    {
        dismissAll();
        // Outside taps never cancel here, while back does and then runs runOnCancel.
        showProgress(titleText, messageText, false, true, runOnCancel);
    }

    public void showProgress(String titleText, String messageText, boolean cancelable, Runnable runOnCancel)
    {
        dismissAll();
        showProgress(titleText, messageText, cancelable, true, runOnCancel);
    }

    private void showProgress(String titleText, String messageText, boolean cancelOnTouchOutside, boolean cancelable, final Runnable runOnCancel)
    {
        // Clears any tracked dialog, so a new progress dialog replaces an open one rather than
        // stacking on it.
        dismissAll();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(titleText);
        progressDialog.setMessage(messageText);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        progressDialog.setCancelable(cancelable);
        // Cancel covers back and outside taps allowed by the flags above, plus cancel() calls; a
        // plain dismiss(), as in dismissAll, does not run runOnCancel.
        progressDialog.setOnCancelListener(dialog -> MessageHelper.runOnCancel(runOnCancel, dialog));
        Drawable myDrawable = activity.getResources().getDrawable(R.drawable.custom_progress_spinner);
        progressDialog.setIndeterminateDrawable(myDrawable);

        progressDialog.show();
    }

    private static void runOnCancel(Runnable runOnCancel, DialogInterface dialog)
    {
        runOnCancel.run();
    }

    public String getString(int stringId)
    {
        // Zero or a negative id means no string and yields null, which callers pass on as a
        // missing title or message.
        if(stringId > 0)
        {
            return activity.getString(stringId);
        }

        return null;
    }

    // Presents a dialog as a spinner.
    public void showSpinner(Runnable runOnDismiss)
    {
        dismissAll();

        spinnerDialog = new ProgressSpinnerDialog(activity, R.style.ProgressSpinnerDialog);

        // The spinner can be canceled by back; the callback is attached only when one is given,
        // and it runs on cancel, not on dismissAll.
        spinnerDialog.setCancelable(true);
        if(runOnDismiss != null)
        {
            spinnerDialog.setOnCancelListener(dialog -> runAndCancel(runOnDismiss, dialog));
        }
        spinnerDialog.show();
    }

    private static void runAndCancel(Runnable runOnDismiss, DialogInterface dialog)
    {
        runOnDismiss.run();
    }

    public boolean isProgressShowing()
    {
        // Each check needs the field non-null and the dialog still showing, because dismissAll
        // leaves a field set when its dismiss threw.
        return progressDialog != null && progressDialog.isShowing();
    }

    public boolean isDialogShowing()
    {
        return alertDialog != null && alertDialog.isShowing();
    }

    public boolean isShowing()
    {
        // Covers only the three tracked fields; DialogHelper, choice, edit and custom dialogs are
        // not counted.
        return (progressDialog != null && progressDialog.isShowing()) || (spinnerDialog != null && spinnerDialog.isShowing())
                || (alertDialog != null && alertDialog.isShowing());
    }

    public void dismissAll()
    {
        // Each field is nulled only after its dismiss succeeds; a failed dismiss is logged and the
        // field kept. Dialogs already closed by the user stay referenced but are skipped by the
        // isShowing checks.
        if(progressDialog != null && progressDialog.isShowing())
        {
            try
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            catch(IllegalArgumentException e)
            {
                AppLogger.log(ERROR, "dismiss failed " + Log.getStackTraceString(e));
            }
        }

        if(spinnerDialog != null && spinnerDialog.isShowing())
        {
            try
            {
                spinnerDialog.dismiss();
                spinnerDialog = null;
            }
            catch(Exception e)
            {
                AppLogger.log(ERROR, "dismiss failed " + Log.getStackTraceString(e));
            }

        }

        if(alertDialog != null && alertDialog.isShowing())
        {
            try
            {
                alertDialog.dismiss();
                alertDialog = null;
            }
            catch(Exception e)
            {
                AppLogger.log(ERROR, "dismiss failed " + Log.getStackTraceString(e));
            }

        }
    }

    private String formatMessage(int messageResId, Object... args)
    {
        if(messageResId > 0)
        {
            // args fill the format placeholders in the resource; for example, a resource with one
            // %s and one string argument yields that string in place of %s.
            return this.activity.getString(messageResId, args);
        }

        return null;
    }

    public void showCustomDialog(int titleResId, int messageResId, int negativeId, int positiveId, DialogInterface.OnClickListener negativeListener,
                                 DialogInterface.OnClickListener positiveListener, Object... args)
    {
        if(activity != null)
        {
            AlertDialog.Builder builder;
            if(titleResId != 0)
            {
                // A non-zero title id is shown in the custom title layout instead of the standard
                // title.
                View title =
                        Objects.requireNonNull((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .
                                        inflate(R.layout.custom_alert_title,
                                        null);
                TextView titleText = title.findViewById(R.id.text_alert_title);
                titleText.setText(titleResId);
                builder = new AlertDialog.Builder(activity).setCustomTitle(title);
            }
            else
            {
                builder = new AlertDialog.Builder(activity);
            }

            // Shown but not stored, so dismissAll does not reach it; it cannot be canceled, so a
            // button must close it.
            AlertDialog customDialog = builder.setMessage(formatMessage(messageResId, args)).
                    setNegativeButton(negativeId, negativeListener).
                    setPositiveButton(positiveId, positiveListener).
                    setCancelable(false).
                    show();

            // The message view and buttons are looked up after show(), when the dialog's views
            // exist; the text size 15 is in scaled pixels.
            TextView messageText = customDialog.findViewById(android.R.id.message);
            messageText.setTextSize(15);
            messageText.setGravity(Gravity.CENTER_HORIZONTAL);
            styleButtons(customDialog);
        }

    }

    private void styleButtons(AlertDialog alertDialog)
    {
        Button button1 = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button button2 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        // Assumes the buttons sit in a LinearLayout; the one params object, weighted 10, is given
        // to both buttons so they take equal shares of spare width.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button1.getLayoutParams();
        params.weight = 10;
        button1.setLayoutParams(params);
        button2.setLayoutParams(params);
    }

    public void showToast2(Context context, String message)
    {
        // Uses the platform toast look, unlike showToast's custom layout.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showEditDialog(EditText editText, int title, int message, int positiveText, int negativeText, DialogInterface.OnClickListener positiveListener,
                               DialogInterface.OnClickListener negativeListener, Object... args)
    {
        // The given EditText becomes the dialog body and must not already have a parent view; the
        // dialog is not stored.
        new AlertDialog.Builder(activity).
                setTitle(title).
                setMessage(formatMessage(message, args)).
                setView(editText).
                setPositiveButton(positiveText, positiveListener).
                setNegativeButton(negativeText, negativeListener).
                show();

    }
}
