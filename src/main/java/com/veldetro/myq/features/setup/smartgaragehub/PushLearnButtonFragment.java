/*
 * Shows the learn-button setup step and starts a door check on the activity-scoped
 * ProgramDoorViewModel as soon as the view is built. A successful program result replaces the
 * content with HubPairDoorFragment, and a failed one shows its error message in a dialog. The next
 * button pushes the same fragment directly, and the help link opens a help URL.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.help.HelpNavigator;
import com.veldetro.myq.features.places.devices.ProgramDoorViewModel;
import com.veldetro.myq.features.setup.SetupBaseFragment;

public class PushLearnButtonFragment extends SetupBaseFragment {
    /**
     * Set in onCreate, before onCreateView registers the observer that uses it.
     */
    private BaseActivity hostActivity;
    private ProgramDoorViewModel viewModel;

    @Override public View onCreateView (LayoutInflater pi, ViewGroup container, Bundle savedInstanceState) {
        View view = pi.inflate(R.layout.smart_hub_push_learn_button, container, false);

        setTitleRes(R.string.press_button);
        view.findViewById(R.id.button_setup_next).setOnClickListener(this);
        view.findViewById(R.id.text_setup_link).setOnClickListener(this);

        observeResult();

        viewModel.verifyDoor();

        return view;
    }

    private void observeResult() {
        viewModel.getProgramError().observe(this, result -> {
            // Null results are ignored.
            if (result != null) {
                if (result.isSuccess()) {
                    setContentFragment(new HubPairDoorFragment(), "hub_pairing_door");
                } else {
                    hostActivity.getDialogHelper().showMessage(result.getErrorMessage());
                }
            }
        });
    }

    @Override public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getBaseActivity();
        viewModel = ViewModelProviders.of(hostActivity).get(ProgramDoorViewModel.class);
    }

    @Override public void onClick (View view) {
        switch (view.getId()) {
            case R.id.button_setup_next:
                // Pushed here, while the success path above uses setContentFragment with the same
                // tag.
                pushFragment(new HubPairDoorFragment(), "hub_pairing_door");
                break;
            case R.id.text_setup_link:
                HelpNavigator.openLicenseUrl(getBaseActivity(), getString(R.string.VgdoLearnButtonHelpUrl));
                break;
        }
    }
}
