/*
 * Shows the pairing progress for a door and reacts to the outcome of the door check held in the
 * activity-scoped ProgramDoorViewModel. onCreate fetches the view model. onCreateView binds the
 * bar and status text, registers observers and then calls verifyDoor. Progress updates move the
 * bar and show the device name. A true loading value leads on to the naming screen, and a false
 * one opens an error dialog whose two choices either continue to naming or pop back to the sensor
 * questions.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.devices.ProgramDoorViewModel;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupNameDeviceFragment;

public class HubPairDoorFragment extends SetupBaseFragment {

    private TextView statusText;
    private ProgressBar progressBar;
    private ProgramDoorViewModel viewModel;

    @Override public View onCreateView (LayoutInflater pi, ViewGroup container, Bundle savedInstanceState) {
        View view = pi.inflate(R.layout.setup_hub_pair_door, container, false);

        setTitleRes(R.string.pairing);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_pairing_status);
        statusText = (TextView) view.findViewById(R.id.text_pairing_attempt);

        observeViewModel();

        // Runs after observeViewModel, so the bar and text handlers exist before the check
        // produces any update.
        viewModel.verifyDoor();

        return view;
    }

    private void observeViewModel() {
        viewModel.getProgress().observe(this, integer -> {
            if (integer != null) {
                progressBar.setProgress(integer);
                statusText.setText(viewModel.getDeviceName());
            }
        });
        viewModel.getLoading().observe(this, success -> {
            // A null value is ignored; only true or false picks a path.
            if (success != null) {
                if (success) {
                    navigateToDeviceName();
                } else {
                    showPairingError();
                }
            }
        });
    }

    private void navigateToDeviceName() {
        // Passes true here but false in onMonitorOnlyClicked, so the two exits unwind to the same
        // tag with different flags.
        popBackStackTo("sensor_questions", true);
        SetupNameDeviceFragment fragment = new SetupNameDeviceFragment();
        fragment.setDeviceId(viewModel.getDoorId());
        pushFragment(fragment, "setup_register_device_name");
    }

    private void showPairingError() {
        getBaseActivity().getDialogHelper().showConfirmDialog(R.string.GenericErrorTitle,
                R.string.ProgrammingFailed,
                R.string.MonitorOnlyButton,
                R.string.TryAgain,
                this::onTryAgainClicked,
                this::onMonitorOnlyClicked,
                new Object[0]);
    }

    private void onTryAgainClicked(DialogInterface dialogInterface, int i) {
        navigateToDeviceName();
    }

    private void onMonitorOnlyClicked(DialogInterface dialogInterface, int i) {
        popBackStackTo("sensor_questions", false);
    }

    @Override public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so fragments asking for ProgramDoorViewModel this way share one
        // instance. onCreate runs before onCreateView, so viewModel is set by the time it is used
        // there.
        viewModel = ViewModelProviders.of(getBaseActivity()).get(ProgramDoorViewModel.class);
    }
}
