/*
 * Lets the user name the newly set-up device and saves that name through the shared Wi-Fi setup
 * view model. onCreate fetches the view model, so onCreateView can prefill the field with a unique
 * name built from the access point SSID and a default label. Pressing next trims the input and
 * rejects an empty name with a message. Otherwise it logs an analytics event and observes the save
 * result, which either opens the success screen or shows the error. A second link swaps in a list
 * of name ideas, and the session manager's refresh is cancelled on pause and scheduled again when
 * the view is destroyed.
 */
package com.veldetro.myq.features.setup.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.DeviceListManager;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.wifi.ProvisionSuccessFragment;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

import java.util.Objects;

public class DeviceNameFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreate, which runs before onCreateView reads the SSID from it.
     */
    private WiFiSetupViewModel viewModel;
    private EditText nameInput;

    /**
     * Shows the outcome of provisioning the device.
     *
     * @param result provisioning result, ignored when null
     */
    private void handleProvisionResult(WiFiSetupViewModel.SetupResult result) {
        // A null result is skipped, so neither a screen nor a message appears for it.
        if (result != null) {
            if (result.isSuccess()) {
                pushFragment(new ProvisionSuccessFragment(),"device_provision_success");
            } else {
                // The failure text comes from the result itself, not from a resource.
                getBaseActivity().getDialogHelper().showMessage(result.getErrorMessage());
            }
        }
    }

    private void saveDeviceName() {

        // Trimming makes input of only spaces count as empty: for example, "   " becomes "" and
        // shows the empty-name message.
        String deviceName = nameInput.getText().toString().trim();

        if (deviceName.isEmpty()) {
            // name isn't valid
            getBaseActivity().getDialogHelper().showMessage(R.string.EmptyDeviceNameErrorMessage);
        } else {
            // The event is logged only when a non-empty name is about to be saved.
            getFeatureManager().logScreenEvent(getBaseActivity(), AnalyticsEvents.FlowEvent.SETUP_WGDO_DOORNAME, AnalyticsEvents.ScreenName.SETUP_WGDO_DOORNAME, viewModel.getDisplayName());
            // save name
            viewModel.saveDeviceName(deviceName).observe(DeviceNameFragment.this, result -> handleProvisionResult(result));
        }
    }

    private void showGarageDoorNames() {
        // If the fragment no longer has a base activity, the tap does nothing.
        if (getBaseActivity() != null) {
            BaseFragment frag = new GarageDoorNamesFragment();
            getBaseActivity().swapFragment(frag, "garage_door_names");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with cancelRefresh in onPause, so refreshing resumes once this screen's view is
        // gone.
        AppServices.getSessionManager().scheduleRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.setup_name_device, container, false);
        setToolbarShown(true);
        setTitleRes(R.string.Name);
        // Back stays disabled on this step. onHiddenChanged restores the same title and back state
        // whenever the fragment is shown again.
        setBackButtonEnabled(false);

        nameInput = layout.findViewById(R.id.edit_device_name);

        String apSsid = viewModel.getApSsid();
        String defaultName = getString(R.string.Garage_Door_Label);
        // assign new device a name that is unique.
        String name = AppServices.getSessionManager().getUniqueName(apSsid, defaultName, DeviceListManager.DeviceFilter.ALL);
        nameInput.setText(name);

        layout.findViewById(R.id.button_next).setOnClickListener(this);

        TextView notSureWhatToName = layout.findViewById(R.id.text_name_it);

        // requireNonNull throws if the fragment has no activity at this point.
        CharSequence notSureWhatToNameText = ViewUtils.capitalizeWords(Objects.requireNonNull(getActivity()), R.string.Not_sure_what_to_name);

        notSureWhatToName.setText(notSureWhatToNameText);
        notSureWhatToName.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = SetupDeviceActivity.getWiFiSetupViewModel(getBaseActivity());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setTitleRes(R.string.Name);
            setBackButtonEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppServices.getSessionManager().cancelRefresh();
    }

    @Override
    public void onClick(View view) {
        // handle button clicks
        int id = view.getId();
        if (id == R.id.button_next) {
            saveDeviceName();
        } else if (id == R.id.text_name_it) {
            showGarageDoorNames();
        }
    }
}
