/*
 * Shows one message dialog at a time through a single shared helper object. Every showMessage
 * overload funnels into showDialog, which first dismisses and forgets any dialog still showing,
 * then builds a new one with an optional title and an OK button and keeps it in the dialog field.
 * The OK button runs the caller's click listener before dismissing. dismiss() lets callers close
 * the current dialog from outside. Failures from windows that are detached, or whose activity is
 * gone, are logged or ignored rather than thrown.
 */
package com.veldetro.myq.network;

import static com.veldetro.logging.AppLogger.LogLevel.ERROR;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;

/**
 * Shows simple message dialogs through a shared instance, one dialog at a time.
 */
public class DialogHelper
{
    /**
     * Created on the first getInstance call and reused by every later call, so all callers share
     * the same current dialog.
     */
    private static DialogHelper instance;
    private AlertDialog dialog;
    /**
     * Read and cleared by clickListener, so each assigned listener is invoked at most once.
     */
    private DialogInterface.OnClickListener pendingListener;

    public static DialogHelper getInstance()
    {
        if(instance == null)
        {
            instance = new DialogHelper();
        }
        return instance;
    }

    public void showMessage(Activity activity, int message)
    {
        if(activity != null)
        {
            // Resolves the string resource through the activity; a null activity makes this
            // overload do nothing.
            showMessage(activity, activity.getString(message));
        }
    }

    public void showMessage(final Activity activity, String message)
    {
        // Untitled dialogs from this overload, and titled ones from the title-only overload, use
        // clickListener as their OK handler.
        showMessage(activity, message, null, clickListener);
    }

    public void showMessage(final Activity activity, String message, DialogInterface.OnClickListener listener)
    {
        showMessage(activity, message, null, listener);
    }

    public void showMessage(final Activity activity, String message, String title)
    {
        showMessage(activity, message, title, clickListener);
    }

    public void showMessage(Activity activity, String message, String title, DialogInterface.OnClickListener listener)
    {
        showDialog(activity, message, title, listener, null);
    }

    /** Replaces any showing dialog with one holding the message, an optional title and an OK button. */
    public void showDialog(Activity activity, String message, String title, DialogInterface.OnClickListener listener,
                           DialogInterface.OnDismissListener dismissListener)
    {
        if(dialog != null && dialog.isShowing())
        {
            try
            {
                dialog.dismiss();
            }
            catch(IllegalArgumentException e)
            {
                AppLogger.log(ERROR, this, "Attempted to remove dialog that was not attached to a window");
            }

            // Cleared even when dismiss threw, so the stale dialog is not dismissed a second time.
            dialog = null;
        }

        boolean destroyed = false;
        try
        {
            // A null activity throws here; the exception is swallowed, destroyed stays false, and
            // the null check below then skips the dialog.
            destroyed = activity.isDestroyed();
        }
        catch(Exception e)
        {
            // Ignore
        }

        if(activity != null && !destroyed)
        {
            AppLogger.debug(this, "displaying error dialog.");

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // A null or empty title leaves the dialog untitled.
            if(title != null && !title.isEmpty())
            {
                builder.setTitle(title);
            }

            // OK runs the caller's listener first, then dismisses and clears the stored dialog if
            // it is still this one.
            builder.setMessage(message).setPositiveButton(R.string.OK, (dialog, id) -> DialogHelper.this
                    .runListenerAndDismiss(listener, dialog, id));

            if(dismissListener != null)
            {
                builder.setOnDismissListener(dismissListener);
            }

            dialog = builder.create();
            try
            {
                // If showing fails with a bad window token the dialog is still stored, but
                // isShowing stays false, so the next call will not try to dismiss it.
                dialog.show();
            }
            catch(WindowManager.BadTokenException e)
            {
                // Ignore
            }
        }
    }

    /** Dismisses the showing dialog, if any. */
    public void dismiss()
    {
        if(this.dialog != null && this.dialog.isShowing())
        {
            try
            {
                this.dialog.dismiss();
            }
            catch(IllegalArgumentException e)
            {
                AppLogger.log(ERROR, this, "Attempted to remove dialog that was not attached to a window");
            }

            this.dialog = null;
        }
    }

    /** Runs the given listener and then dismisses the dialog. */
    private void runListenerAndDismiss(DialogInterface.OnClickListener listener, DialogInterface dialog, int id)
    {
        if(listener != null)
        {
            listener.onClick(dialog, id);
        }

        dialog.dismiss();
        // Compared by reference: if the listener opened a new dialog through this helper, the
        // field now holds that one and must keep it.
        if(this.dialog == dialog)
        {
            this.dialog = null;
        }
    }

    /**
     * Forwards the click to pendingListener once and then clears it, so a second OK with no new
     * listener does nothing.
     */
    private final DialogInterface.OnClickListener clickListener = (dialog, id) ->
    {
        if(pendingListener != null)
        {
            pendingListener.onClick(dialog, id);
            pendingListener = null;
        }
    };
}
