/*
 * Registers a gateway from a serial number typed on a hex keyboard across three fields. When the
 * keyboard reports done, the fields are joined and checked for length and for a gateway type
 * matching the "device_type" argument. The serial is then prefixed with "GW" and sent to
 * registerGateway behind a progress dialog. On success, the gateway id and rank are stored in the
 * app config and the device list is refreshed. Once the gateway is found in that list, hub and
 * smarthub types open the connected screen. deviceType is set during validation and read by the
 * later callbacks, so they depend on that order.
 */
package com.veldetro.myq.features.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.api.client.DeviceClient;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.type.GatewayDevice;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubDeviceConnectedFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubDiscoveryFailedFragment;
import com.veldetro.myq.network.NetworkHelper;
import com.veldetro.myq.view.HexKeyboardView;
import com.veldetro.myq.view.SerialNumberEdit;

import java.util.List;

public class SetupSerialNumberFragment extends BaseFragment implements DeviceClient.GatewayRegisteredCallback, HexKeyboardView.HexKeyListener
{
    private SerialNumberEdit serialNumberEdit1;
    private SerialNumberEdit serialNumberEdit2;
    private SerialNumberEdit serialNumberEdit3;
    /**
     * Set only when validation passes. Read in onRegisterGatewayComplete and showSmartHubSetup.
     */
    private String deviceType;
    /**
     * Set in addGatewayDevice. Used to find the gateway after the refresh and passed on to the
     * connected screen.
     */
    private String gatewayId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.setup_device_serial_number, container, false);

        setToolbarShown(true);
        setToolbarTitle(getString(R.string.serial_number));

        serialNumberEdit1 = view.findViewById(R.id.edit_setup_serial1);
        serialNumberEdit2 = view.findViewById(R.id.edit_setup_serial2);
        serialNumberEdit3 = view.findViewById(R.id.edit_setup_serial3);

        HexKeyboardView keyboard = view.findViewById(R.id.keyboard_setup_device);
        keyboard.initialize(getActivity(), R.xml.hexkeyboard);
        // Each field is registered with the keyboard, and the fragment listens for its done key,
        // which calls onDone.
        keyboard.registerEdit(serialNumberEdit1);
        keyboard.registerEdit(serialNumberEdit2);
        keyboard.registerEdit(serialNumberEdit3);
        keyboard.setHexKeyListener(this);

        serialNumberEdit1.requestFocus();

        return view;
    }

    @Override
    public void onDone()
    {
        StringBuilder serialNumber = new StringBuilder("GW");
        // The toString() in the middle turns the expression into string concatenation. For
        // example, "ABC", "DEF1" and "234" give "ABCDEF1234", which is sent as "GWABCDEF1234".
        String tempSerial = serialNumberEdit1.getText() + serialNumberEdit2.getText().toString() + serialNumberEdit3.getText();
        serialNumber.append(tempSerial);
        validateSerial(serialNumber, tempSerial);
    }

    private void validateSerial(StringBuilder serialNumber, String tempSerial)
    {
        // Nothing happens when the fragment is detached.
        if (getBaseActivity() != null) {
            int errorMessageIdInt = R.string.InvalidSizeSerialMessage;
            int errorTitleIdInt = R.string.InvalidSizeSerialTitle;
            BaseActivity activity = getBaseActivity();
            String errorMessageFromInt = null;
            // Length is counted before the "GW" prefix. Nine characters are rejected; ten or more
            // go on to the type check, since no upper limit is applied here.
            if (tempSerial.length() < 10) {
                errorMessageFromInt = getString(errorMessageIdInt);
                activity.getDialogHelper().showMessage(errorMessageFromInt, getString(errorTitleIdInt));
            }
            else if (!isMatchingDeviceType(tempSerial)) {
                errorMessageIdInt = R.string.Serial_Number_Mismatch_Msg;
                errorTitleIdInt = R.string.Serial_Number_Mismatch_Title;
                errorMessageFromInt = getString(errorMessageIdInt);
                activity.getDialogHelper().showMessage(errorMessageFromInt, getString(errorTitleIdInt));
            }
            else {
                // The type is derived from the serial without the prefix.
                deviceType = AppUtils.getGatewayType(tempSerial);
                getBaseActivity().getDialogHelper().showProgress(R.string.Blank, R.string.RegisterGatewayProgressTitle, false);
                // The fragment is the callback, so the result arrives in
                // onRegisterGatewayComplete.
                AppServices.getServerConfig().registerGateway(serialNumber.toString(), this);
            }
        }
    }

    // Hub and smart hub serials are interchangeable; any other type must match the requested one exactly.
    private boolean isMatchingDeviceType(String currentName)
    {
        // With no arguments the check always fails. Example: "hub" against an expected "smarthub"
        // passes, while "hub" against "wifi" reaches the final false. Any other type is compared
        // ignoring case.
        String currentDeviceType = AppUtils.getGatewayType(currentName);
        Bundle args = getArguments();
        if (args != null) {
            String expectedDeviceType = getArguments().getString("device_type");
            if ("smarthub".equalsIgnoreCase(currentDeviceType) || "hub".equalsIgnoreCase(currentDeviceType)) {
                if ("smarthub".equalsIgnoreCase(expectedDeviceType) || "hub".equalsIgnoreCase(expectedDeviceType)) {
                    return true;
                }
            }
            else { return currentDeviceType.equalsIgnoreCase(expectedDeviceType); }
        }
        return false;
    }

    @Override
    public void onRegisterGatewayComplete(ApiResponse response, GatewayDevice deviceResponse)
    {
        String responseCode = response.getReturnCode();
        String errorMessage = response.getErrorMessage();
        // The return code and error message are logged before the outcome is checked.
        AppLogger.debug(SetupSerialNumberFragment.this, "ErrorMessage: " + errorMessage + "responseCode: " + responseCode);
        if (getActivity() != null) {
            BaseActivity activity = getBaseActivity();

            // Three outcomes: success adds the gateway. A response that is neither success nor
            // failure opens the discovery-failed screen for hub types. Everything else, including
            // that case for other types, shows an error.
            if (response.isSuccess()) {
                activity.getDialogHelper().dismissAll();
                addGatewayDevice(deviceResponse);
            }

            else if (!response.isFailure() && (deviceType.equalsIgnoreCase("hub") || deviceType.equalsIgnoreCase("smarthub"))) {
                if (deviceType.equalsIgnoreCase("hub") || deviceType.equalsIgnoreCase("smarthub")) {
                    activity.getDialogHelper().dismissAll();
                    pushFragment(new SmartHubDiscoveryFailedFragment(), "sgh_cannot_add_device");
                }
            }

            else {
                String message = getString(R.string.HubAddFailedTitle);
                // The server's message replaces the default title text only when it is non-empty;
                // TextUtils.isEmpty also treats null as empty.
                if (!TextUtils.isEmpty(errorMessage)) {
                    message = errorMessage;
                }

                activity.getDialogHelper().dismissAll();
                activity.getDialogHelper().showMessage(message);
            }
        }
    }

    private void addGatewayDevice(GatewayDevice device)
    {
        // A null device stops here, after the dialogs were already dismissed.
        if (device != null) {
            gatewayId = device.getDeviceId();
            int rank = device.getRank();

            boolean isNetworkGood = NetworkHelper.getInstance().ensureNetworkConnected(getActivity(), true);
            // If the network check fails, nothing is stored and no refresh is made.
            if (isNetworkGood) {
                AppServices.getConfig().setGatewayId(gatewayId);
                AppServices.getConfig().setGatewayRank(rank);
                subscribeDeviceList();
            }
        }
    }

    private void subscribeDeviceList()
    {
        // The refresh result is handled by onGatewayFetched.
        AppServices.getSessionManager().refreshDeviceList((response, deviceList) -> onGatewayFetched(response, deviceList));
    }

    private void onGatewayFetched(ApiResponse response, List deviceList)
    {
        // Looks the gateway up in the refreshed list. A device that is found is cast to
        // GatewayDevice.
        Device2 device = Device2.findDevice(gatewayId);
        if (getActivity() != null) {
            BaseActivity activity = (BaseActivity)getActivity();

            if (device == null) {
                // Shown on top of the existing dialogs; dismissAll runs only on the success path.
                activity.getDialogHelper().showMessage(R.string.HubAddFailedTitle);
            }
            else {
                activity.getDialogHelper().dismissAll();
                showSmartHubSetup((GatewayDevice)device);
            }
        }
    }

    private void showSmartHubSetup(GatewayDevice device)
    {
        // Types other than hub and smarthub open no screen after registration.
        if (deviceType.equalsIgnoreCase("hub") || deviceType.equalsIgnoreCase("smarthub")) {
            // True only when the feature flag is on and the gateway reports itself reachable.
            boolean isBlueHubEnabled = FeatureFlags.getInstance().isBhubLockPairingEnabled() && device.isReachable();
            pushFragment(SmartHubDeviceConnectedFragment.newInstance(gatewayId, isBlueHubEnabled), "setup_added_to_wifi");
        }
    }

    /**
     * Stores the "device_type" argument that isMatchingDeviceType reads. An instance built without
     * it rejects every serial.
     */
    public static Fragment newInstance(String deviceType)
    {
        Fragment fragment = new SetupSerialNumberFragment();

        Bundle args = new Bundle();
        args.putString("device_type", deviceType);
        fragment.setArguments(args);

        return fragment;
    }
}
