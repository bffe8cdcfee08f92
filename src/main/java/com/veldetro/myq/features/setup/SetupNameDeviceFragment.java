/*
 * Collects a name for a device and reacts to naming outcomes reported by a view model shared with
 * the host AddDeviceActivity. Next trims the typed name and passes it, with the id given to
 * setDeviceId, to saveDeviceName. The view model's events then drive the screen: a saved name
 * opens the second-sensor step and an available name opens install instructions. A connection
 * failure launches the install-video activity, and empty, duplicate or failed names show dialogs.
 * A device-added event copies the current text back into the view model. A session refresh is
 * scheduled while resumed and cancelled on stop.
 */
package com.veldetro.myq.features.setup;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubInstallHubVideoActivity;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubInstallFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubSecondSensorFragment;
import com.veldetro.myq.features.setup.steps.GarageDoorNamesFragment;

public class SetupNameDeviceFragment extends SetupBaseFragment implements View.OnClickListener
{
    private SetupRegisterDeviceNameViewModel viewModel;
    private EditText nameEdit;
    /**
     * Must be set through setDeviceId before the view is created, because onCreateView uses it to
     * prefill the field and saveName sends it.
     */
    private String deviceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.setup_name_device, container, false);
        setTitleRes(R.string.Name);
        setBackButtonEnabled(false);

        TextView text = view.findViewById(R.id.text_name_device);
        text.setText(R.string.name_garage_message);

        nameEdit = view.findViewById(R.id.edit_device_name);
        view.findViewById(R.id.button_next).setOnClickListener(this);

        TextView help = view.findViewById(R.id.text_name_it);
        // When a device matches the id, its current name prefills the field; otherwise the field
        // keeps its layout content.
        Device2 device = Device2.findDevice(deviceId);
        if (device != null) {
            nameEdit.setText(device.getName());
        }

        help.setText(ViewUtils.capitalizeWords(getBaseActivity(), R.string.Not_sure_what_to_name));
        help.setOnClickListener(this);

        // Relies on viewModel, which onCreate sets from the host activity. Observers are added
        // again each time the view is created.
        observeViewModel();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    
       AddDeviceActivity activity = (AddDeviceActivity)getActivity();
       if (activity != null) {
            // Scoped to the activity, so every fragment of the same AddDeviceActivity gets this
            // same instance. The cast throws ClassCastException under any other host.
            viewModel = ViewModelProviders.of(activity).get(SetupRegisterDeviceNameViewModel.class);
       }
    }

    public void setDeviceId(String id)
    {
        deviceId = id;
    }

    @Override
    public void onClick(View view)
    {
        // Other view ids are ignored.
        switch (view.getId()) {
            case R.id.button_next:
                saveName();
                break;

            case R.id.text_name_it:
                showNameHelp();
                break;
        }
    }

    private void saveName()
    {
        // Leading and trailing spaces are dropped, so "  Garage  " is sent as "Garage". The
        // outcome comes back only through the events observed in observeViewModel.
        getBaseActivity().hideKeyboard();

        String name = nameEdit.getText().toString().trim();
        viewModel.saveDeviceName(deviceId, name);
    }

    private void updateName()
    {
        // Runs on the device-added event and pushes the current trimmed text to setDeviceName.
        final String name = nameEdit.getText().toString().trim();
        viewModel.setDeviceName(name);
    }

    private void showNameHelp()
    {
        // getBaseActivity can be null after detach, so the help screen is swapped in only while
        // attached.
        if (getBaseActivity() != null) {
            getBaseActivity().swapFragment(new GarageDoorNamesFragment(), "garage_door_names");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with cancelRefresh in onStop, so the session refresh runs only between these two
        // callbacks.
        AppServices.getSessionManager().scheduleRefresh();
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser)
    {
        super.onHiddenChanged(isVisibleToUser);
        // The framework passes true when the fragment becomes hidden. This branch therefore runs
        // when the fragment is shown again, and it restores the toolbar title and the disabled
        // back button.
        if (!isVisibleToUser) {
            setTitleRes(R.string.Name);
            setBackButtonEnabled(false);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        AppServices.getSessionManager().cancelRefresh();
    }

    private void observeViewModel()
    {
        // Each event carries a Void value. Only the event type matters; its value is ignored.
        viewModel.getDeviceAddedEvent().observe(this, v -> onNameChanged(v));
        viewModel.getConnectionFailedEvent().observe(this, v -> onOpenVideo(v));
        viewModel.getEmptyNameEvent().observe(this, v -> showEmptyNameError(v));
        viewModel.getInvalidNameEvent().observe(this, v -> showDuplicateName(v));
        viewModel.getNameUpdateFailedEvent().observe(this, v -> showAddFailed(v));
        viewModel.getNameAvailableEvent().observe(this, v -> onInstallInstructionsRequested(v));
        viewModel.getNameSavedEvent().observe(this, v -> onNextStep(v));
    }

    private void onNextStep(Void empty)
    {
        goToSecondSensor();
    }
    
    private void goToSecondSensor()
    {
        pushFragment(new SmartHubSecondSensorFragment(), "sgh_second_sensor");
    }
    
    private void openInstallVideo()
    {
        // Starts a separate activity rather than pushing a fragment, and only while attached.
        if (getBaseActivity() != null) {
            startActivity(new Intent(getBaseActivity(), SmartHubInstallHubVideoActivity.class));
        }
    }
    
    private void goToInstallInstructions()
    {
        pushFragment(new SmartHubInstallFragment(), "install_instruction");
    }
    
    private void onInstallInstructionsRequested(Void empty)
    {
        goToInstallInstructions();
    }

    private void showAddFailed(Void empty)
    {
        // Uses a single message resource. The duplicate-name dialog below also passes a title.
        getBaseActivity().getDialogHelper().showMessage(R.string.DeviceAddFailed);
    }
    
    private void showDuplicateName(Void empty)
    {
        final String message = getString(R.string.ExtantNamePopupMessage);
        getBaseActivity().getDialogHelper().showMessage(message, getString(R.string.ExtantNamePopupTitle));
    }
    
    private void showEmptyNameError(Void empty)
    {
        getBaseActivity().getDialogHelper().showMessage(R.string.EmptyDeviceNameErrorMessage);
    }

    private void onOpenVideo(Void empty)
    {
        openInstallVideo();
    }

    private void onNameChanged(Void empty)
    {
        updateName();
    }
}
