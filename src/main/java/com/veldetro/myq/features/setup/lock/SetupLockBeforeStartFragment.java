/*
 * Shows the "before you start" warning step of lock setup. Next opens an Are-you-sure dialog, and
 * Yes in that dialog pushes the serial number entry step onto the owning SetupLockActivity. The
 * activity reference is captured in onCreate. The dialog and push steps do nothing when that
 * reference or the dialog helper is null. The static onNextClicked and onConfirmAddClicked let the
 * anonymous listeners reach the private steps.
 */
package com.veldetro.myq.features.setup.lock;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.resources.ResourceIds.Ids;
import com.veldetro.myq.network.MessageHelper;

import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;
import java.util.HashMap;

public final class SetupLockBeforeStartFragment extends SetupBaseFragment
{
    private SetupLockActivity lockActivity;
    private HashMap viewCache;

    /**
     * Joins the warning label and the warning sentence with a single space, using the "%s %s"
     * pattern.
     */
    private String buildWarningText()
    {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] parts = new Object[]{this.getString(R.string.warning), this.getString(R.string.once_you_add_your_lock_to_myq)};
        // Arrays.copyOf hands a copy of the two-element array to format as its varargs, so the two
        // placeholders take parts[0] and parts[1] in that order.
        String text = java.lang.String.format("%s %s", Arrays.copyOf(parts, parts.length));
        return text;
    }

    private final void showConfirmAddDialog()
    {
        SetupLockActivity activity = this.lockActivity;
        // The two null checks make this a silent no-op when the fragment has no activity or the
        // activity has no dialog helper.
        if (activity != null) {
            MessageHelper dialogHelper = activity.getDialogHelper();
            if (dialogHelper != null) {
                // Yes runs onConfirmAddClicked; No uses the shared do-nothing listener.
                dialogHelper.showConfirmDialog(this.getString(R.string.AreYouSure), this.getString(R.string.once_you_add_your_lock_to_myq),
                        R.string.No, R.string.Yes, (DialogInterface.OnClickListener) NoOpClickListener.instance,
                        (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                onConfirmAddClicked(SetupLockBeforeStartFragment.this);
                            }
                        }), false);
            }
        }

    }

    private final void showEnterSerialNumber()
    {
        SetupLockActivity activity = this.lockActivity;
        if (activity != null) {
            // Pushed rather than set as content, so the new step goes onto the activity's fragment
            // stack.
            activity.pushFragment((Fragment) (new EnterSerialNumberFragment()), "setup_lock_enter_serial_number");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.setTitleRes(R.string.before_you_start);
        View root = inflater.inflate(R.layout.setup_lock_before_you_start, container, false);
        TextView warningText = (TextView) root.findViewById(Ids.text_warning_add_lockitron_to_myq);
        // The warning text is built at runtime from two string resources instead of being set in
        // the layout.
        warningText.setText((CharSequence) this.buildWarningText());
        Button nextButton = (Button) root.findViewById(Ids.button_setup_next);
        nextButton.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Routes through the static helper, which opens the confirm dialog.
                onNextClicked(SetupLockBeforeStartFragment.this);
            }
        }));
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to SetupLockActivity: hosting it in any other activity type
        // throws ClassCastException here.
        this.lockActivity = (SetupLockActivity)this.getActivity();
    }

    /**
     * A no-op while the map has never been created; onDestroyView calls it so cached views of a
     * destroyed layout are not kept.
     */
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Static entry points used by the anonymous listeners; each only forwards to one private step.
     */
    public static final void onNextClicked(SetupLockBeforeStartFragment fragment)
    {
        fragment.showConfirmAddDialog();
    }

    public static final void onConfirmAddClicked(SetupLockBeforeStartFragment fragment)
    {
        fragment.showEnterSerialNumber();
    }
}
