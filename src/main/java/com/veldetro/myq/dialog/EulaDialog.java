/*
 * Shows a dialog without a window title, filled with a title and message from string resources and
 * two buttons: disagree on the left, agree on the right. Each press is passed to an optional
 * EulaListener. newInstance is the entry point. onCreateDialog removes the window title, and
 * onCreateView fills the layout from the arguments.
 */
package com.veldetro.myq.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;

public class EulaDialog extends android.support.v4.app.DialogFragment {

    /**
     * Not saved in the arguments, so after the system recreates the dialog this is null and both
     * buttons do nothing.
     */
    private EulaListener listener;
    private BaseActivity eula;

    /**
     * The two texts are kept in the arguments, so a dialog the system recreates shows them again.
     * The listener is kept in a field and may be null, in which case both buttons do nothing.
     */
    public static EulaDialog newInstance(BaseActivity eula, int titleRes, int messageRes, EulaListener listener) {
        EulaDialog eulaDialog = new EulaDialog();
        eulaDialog.eula = eula;
        eulaDialog.listener = listener;
        Bundle args = new Bundle();
        args.putInt("titleRes", titleRes);
        args.putInt("messageRes", messageRes);
        eulaDialog.setArguments(args);
        return eulaDialog;
    }

    private void onAgreeClicked(View v) {
        if (listener != null) {
            listener.onAgree();
        }
    }

    private void onDisagreeClicked(View v) {
        if (listener != null) {
            listener.onDisagree();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_eula, container, false);
        TextView title = (TextView) root.findViewById(R.id.text_eula_title);
        // getArguments() is non-null only when the dialog was built through newInstance; with a
        // bare constructor this line throws a NullPointerException.
        title.setText(getArguments().getInt("titleRes"));
        TextView body = (TextView) root.findViewById(R.id.text_eula_message);
        body.setText(getArguments().getInt("messageRes"));
        // The buttons are wired through method references to the two click handlers, which check
        // for a null listener.
        ViewUtils.setupButton(root, R.id.button_left, R.string.eula_dialog_disagree, this::onDisagreeClicked);
        ViewUtils.setupButton(root, R.id.button_right, R.string.eula_dialog_agree, this::onAgreeClicked);
        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // remove the default dialog title
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Has to happen before the dialog's content view is set, and DialogFragment sets that view
        // only after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public interface EulaListener {
        void onAgree();

        void onDisagree();
    }
}
