/*
 * Collects the user's name for a new lock and moves setup on to provisioning. The field is
 * prefilled with a unique suggestion from the session manager. On Next, the trimmed input is
 * checked for emptiness and for uniqueness among non-gateway devices. Only then is it stored on
 * the SetupLockActivity host and the provision fragment pushed.
 */
package com.veldetro.myq.features.setup.lock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.DeviceListManager;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

public class SetupLockNameFragment extends SetupBaseFragment
{
    private EditText nameInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        View view = inflater.inflate(R.layout.setup_lock_enter_name, container, false);
        setToolbarShown(true);
        setTitleRes(R.string.Name);
        setBackButtonEnabled(true);
        ((TextView)view.findViewById(R.id.text_setup_serial_number)).setText(R.string.lets_name_your_lock);
        nameInput = (EditText)view.findViewById(R.id.edit_lock_name);
        nameInput.setHint(R.string.hint_name_your_lock);
        ((TextView)view.findViewById(R.id.text_setup_link)).setVisibility(8);
        SetupLockActivity activity = (SetupLockActivity)getActivity();
        if(activity != null)
        {
            // Asks the session manager for a name, built from the default hint and keyed by the
            // lock's device id, that no other non-gateway device uses. Without a host, the field
            // shows only its hint.
            String name = AppServices.getSessionManager().getUniqueName(activity.getLockDeviceId(), activity.getString(R.string.hint_name_your_lock), DeviceListManager.DeviceFilter.NON_GATEWAY);
            nameInput.setText(name);
        }
        ((Button)view.findViewById(R.id.button_setup_next)).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.button_setup_next)
        {
            // Trimming makes input of only spaces count as empty; for example, "  Front Door " is
            // checked and stored as "Front Door".
            String lockName = nameInput.getText().toString().trim();
            if(TextUtils.isEmpty(lockName))
            {
                getSetupBaseActivity().getDialogHelper().showMessage(R.string.EmptyDeviceNameErrorMessage);
            } else
            if(AppServices.getSessionManager().isNonGatewayNameUnique(lockName))
            {
                SetupLockActivity activity = (SetupLockActivity)getActivity();
                if(activity != null)
                {
                    // The name is stored on the host before the next step is pushed, so
                    // SetupLockProvisionFragment can read it through getLockName in its onCreate.
                    activity.setLockName(lockName);
                    pushFragment(new SetupLockProvisionFragment(), "setup_lock_direction");
                }
            } else
            {
                // The name is already used by another non-gateway device, so the duplicate-name
                // dialog appears and the user stays on this screen.
                getSetupBaseActivity().getDialogHelper().showMessage(getString(R.string.ExtantNamePopupMessage), getString(R.string.ExtantNamePopupTitle));
            }
        }
    }
}
