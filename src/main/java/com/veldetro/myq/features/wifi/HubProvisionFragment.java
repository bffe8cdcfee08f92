/*
 * Drives a hub's Wi-Fi provisioning and registration, then the naming of the registered gateway.
 * The chain runs through callbacks: onCreateView shows progress and saves the network config on
 * the hub. A successful save asks the hub for its serial number, then waits a minute with a
 * delayed handler message. The handler then checks that the phone has left the setup network and
 * registers the hub with the server. A successful registration shows the naming form. A click
 * sends the names, and onUpdateNameComplete finishes the activity. setConfig must be called before
 * the view is created, and the host activity must be a GatewayActivity, since onCreate casts to
 * it.
 */
package com.veldetro.myq.features.wifi;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.api.client.DeviceSetupClient;
import com.veldetro.account.device.DeviceAttributeClient;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.type.GatewayDevice;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.features.help.HelpNavigator;
import com.veldetro.myq.features.places.GatewayActivity;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubResetInstructionFragment;
import com.veldetro.myq.network.DialogHelper;
import com.veldetro.myq.network.MessageHelper;
import com.veldetro.myq.network.NetworkHelper;
import com.veldetro.myq.network.WeakHandler;
import com.veldetro.myq.ui.BaseHeaderFragment;
import com.veldetro.wifi.model.WifiNetwork;

import java.util.List;
import java.util.Objects;

/**
 * Receives the gateway-rename result through NameUpdateListener and the delayed connection check
 * through WeakHandler.MessageListener.
 */
public class HubProvisionFragment extends BaseHeaderFragment implements DeviceAttributeClient.NameUpdateListener, WeakHandler.MessageListener {

    private TextView connectHubMessage;
    private EditText gatewayNameEdit;
    private View successContainer;
    private View failContainer;
    private EditText deviceNameEdit;
    /**
     * Stays null until handleRegisterResult succeeds; registerGateway and onUpdateNameComplete
     * read it after that.
     */
    private Device2 gateway;
    private MessageHelper progressHandler;
    private DeviceSetupClient hubClient;
    private WeakHandler<HubProvisionFragment> messageHandler;
    /**
     * Set together with pendingHubId in handleConnectResult; handleRegisterResult compares it with
     * "smarthub" to choose the smart hub screens.
     */
    private String hubType;
    private String pendingHubId;
    /**
     * Supplied by setConfig and sent to the hub as soon as the view is created.
     */
    private WifiNetwork config;
    private GatewayActivity activity;
    private TextView nextStepMessage;
    private TextView enterHubName;
    private TextView enterNewSmartHub;
    private TextView successText;
    private TextView deviceNameLabel;
    private GoogleAnalyticsTracker analytics;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // activity is assigned in onCreate, which the fragment lifecycle runs before onCreateView.
        activity.setTitle(R.string.Connecting);
        addCustomLayout(R.layout.wifi_connect_hub);
        connectHubMessage = (TextView) Objects.requireNonNull(view).findViewById(R.id.connect_hub_message);
        successContainer = view.findViewById(R.id.connect_success_container);
        failContainer = view.findViewById(R.id.connect_fail_container);
        gatewayNameEdit = (EditText) view.findViewById(R.id.edit_register_gateway_name);
        deviceNameEdit = (EditText) view.findViewById(R.id.edit_register_device_name);
        nextStepMessage = (TextView) view.findViewById(R.id.next_step_msg);
        enterHubName = (TextView) view.findViewById(R.id.enter_hub_name);
        enterNewSmartHub = (TextView) view.findViewById(R.id.enter_new_smart_hub);
        successText = (TextView) view.findViewById(R.id.Success);
        deviceNameLabel = (TextView) view.findViewById(R.id.text_register_device_label);
        view.findViewById(R.id.customer_support).setOnClickListener(this::onCustomerSupportClick);

        // This progress dialog stays up through save, serial lookup and registration; dismissAll
        // in showFailure or handleRegisterResult closes it.
        progressHandler.showProgress(0, R.string.Connecting, true);
        // Starts the provisioning chain; every later step is reached only through the callbacks
        // that follow from this call.
        saveNetworkConfig(config);
        return view;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (GatewayActivity) getActivity();
        progressHandler = Objects.requireNonNull(activity).getDialogHelper();
        hubClient = AppServices.getServerConfig().getDeviceSetupClient();
        analytics = GoogleAnalyticsTracker.getInstance();

        // Handler used to post the delayed "what = 2" message that resumes the flow after the hub
        // has had time to join the home network.
        messageHandler = new WeakHandler<>(this);
    }

    /**
     * Only what 2, posted by handleConnectResult, has a handler; any other code is just logged.
     */
    @Override public void onMessage(Message msg) {
        switch (msg.what) {
            case 2:
                checkNetworkAndRegister();
                break;
            default:
                AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected state");
        }
    }

    /**
     * Must be called before the fragment is shown, because onCreateView hands this value straight
     * to saveNetworkConfig; NetworkSelectFragment sets it before calling setContentFragment.
     */
    public void setConfig(WifiNetwork config) {
        this.config = config;
    }

    @Override public void onPause() {
        super.onPause();
        // Stops the session refresh that a successful registration starts with scheduleRefresh.
        AppServices.getSessionManager().cancelRefresh();
    }

    private void onCustomerSupportClick(View view) {
        HelpNavigator.openFaq(activity);
    }

    /**
     * Every click delivered here starts the rename step in registerGateway.
     */
    @Override public void onClick(View v) {
        registerGateway();
    }

    private void saveNetworkConfig(WifiNetwork config) {
        // Paired with the endTiming calls in onSaveConfigResult, which close this timing as
        // success or failure.
        analytics.startTiming("wifi_provisioning", "wifi_provision_save_config");
        hubClient.saveConfig(config, this::onSaveConfigResult);
    }

    /**
     * On success the chain goes on to the serial number lookup. On failure the progress is
     * cleared, the fail container is shown, and a save error dialog appears.
     */
    private void onSaveConfigResult(boolean result) {
        if (result) {
            listenForConnection();
            analytics.endTiming("wifi_provisioning", "wifi_provision_save_config", "wp_save_config_success");
        } else {
            analytics.endTiming("wifi_provisioning", "wifi_provision_save_config", "wp_save_config_failure");
            progressHandler.dismissAll();
            showFailure();
            DialogHelper.getInstance().showMessage(activity, R.string.Save_WiFI_Failed);
        }
    }

    private void checkNetworkAndRegister() {
        // A true result means the phone is still on the setup network, so registration is not
        // attempted and the failure view is shown.
        boolean stillOnMyq = NetworkHelper.getInstance()
                .disconnectIfMyQNetwork(activity.getApplicationContext());
        if (!stillOnMyq) {
            analytics.trackEvent("wifi_provisioning", "wp_connected_to_home_network");
            registerHub(pendingHubId);
        } else {
            showFailure();
        }
        // Runs on both branches, so the setup networks are removed whether or not registration
        // starts.
        NetworkHelper.getInstance().removeMyQNetworksAsync();
    }

    private void listenForConnection() {
        hubClient.getSerialNumber(this::handleConnectResult);
    }

    /**
     * deviceId becomes the id used for registration and the source of hubType; a failed response
     * ends the flow at showFailure.
     */
    private void handleConnectResult(ApiResponse response, String deviceId) {
        if (!response.isSuccess()) {
            showFailure();
            return;
        }
        pendingHubId = deviceId;
        hubType = AppUtils.getGatewayType(deviceId);

        // Check the network connection again after one minute
        messageHandler.sendEmptyMessageDelayed(2, 60 * 1000);
    }

    private void registerHub(String hubId) {
        // Drops the process's network binding before calling the server, so the request is not
        // tied to the hub's network.
        NetworkHelper.getInstance().unbindProcessFromNetwork(AppServices.getApplication());
        analytics.startTiming("wifi_provisioning", "wp_attempt_register_Hub");
        // The progress dialog from onCreateView is reused, and only its message changes to the
        // registering text.
        activity.setTitle(R.string.Register);
        progressHandler.setProgressMessage(R.string.Registering_Hub);

        // Register the hub
        AppServices.getServerConfig()
                .registerGateway(hubId, this::handleRegisterResult);
    }

    /**
     * Renames the registered gateway and then the first device in its group. An empty name field
     * falls back to the gateway's getErrorMessage text for the gateway and to the GarageDoor
     * string for the device.
     */
    private void registerGateway() {
        AppServices.getConfig().setDeviceId(gateway.getDeviceId());
        AppServices.getConfig().setDeviceRank(gateway.getRank());
        // One client sends both renames; only the gateway rename reports back to
        // onUpdateNameComplete through this fragment.
        DeviceAttributeClient attributeClient = new DeviceAttributeClient(true);

        if (gateway != null) {
            String gatewayName = gatewayNameEdit.getText().toString();
            if (TextUtils.isEmpty(gatewayName)) {
                gatewayName = gateway.getErrorMessage(activity);
            }
            attributeClient.setDeviceName(gateway.getDeviceId(), gateway.getRank(), gatewayName, this);

            // Devices are looked up by the gateway's id as the group key; only element 0 is
            // renamed, and a null or empty list skips the device rename.
            List<Device2> dps = AppServices.getSessionManager()
                    .getDevicesByGroup(gateway.getDeviceId());

            if (dps != null && !dps.isEmpty()) {
                Device2 dp = dps.get(0);
                if (dp != null) {
                    // The device name is trimmed, so a field of only spaces also falls back to the
                    // GarageDoor string.
                    String dpName = deviceNameEdit.getText().toString().trim();
                    String dpId = dp.getDeviceId();
                    int rank = dp.getRank();

                    if (TextUtils.isEmpty(dpName)) {
                        dpName = activity.getString(R.string.GarageDoor);
                    }
                    attributeClient.setDeviceName(dpId, rank, dpName, b -> onDeviceSaved(b));
                }
            }
        }
    }

    // The result of renaming the attached device is ignored.
    private static void onDeviceSaved(boolean b) {
    }

    /**
     * A successful gateway rename closes the activity. For a gateway that is not gateway-type,
     * openAddDevice runs first. A failed rename leaves the form open with a message so the user
     * can click again.
     */
    @Override public void onUpdateNameComplete(boolean result) {

        if (result) {
            if (!gateway.isGatewayType()) {
                activity.openAddDevice();
            }
            activity.finish();
        } else {
            progressHandler.showMessage(R.string.SavingNameFailed);
        }
    }

    /**
     * Has three outcomes. Success shows the naming form. A response that is neither success nor
     * failure for a smart hub opens the reset instructions. Every other response shows the error
     * and the failure view.
     */
    private void handleRegisterResult(ApiResponse response, GatewayDevice device) {
        progressHandler.dismissAll();
        connectHubMessage.setVisibility(View.GONE);

        if (response.isSuccess()) {
            gateway = device;
            successContainer.setVisibility(View.VISIBLE);
            // The hint shows the same text that registerGateway uses when the gateway name field
            // is left empty.
            gatewayNameEdit.setHint(gateway.getErrorMessage(activity));

            // Gateway-type devices get the extra device name field; other devices hide it with
            // INVISIBLE, which keeps its space in the layout.
            if (gateway.isGatewayType()) {
                deviceNameLabel.setVisibility(View.VISIBLE);
                deviceNameEdit.setVisibility(View.VISIBLE);
            } else {
                activity.setTitle(R.string.device_added);
                deviceNameEdit.setVisibility(View.INVISIBLE);
                deviceNameLabel.setVisibility(View.INVISIBLE);

                // For a smart hub the success text and name prompt are swapped for the next-step
                // and new smart hub messages.
                if (hubType.equalsIgnoreCase("smarthub")) {
                    nextStepMessage.setVisibility(View.VISIBLE);
                    enterNewSmartHub.setVisibility(View.VISIBLE);
                    successText.setVisibility(View.GONE);
                    enterHubName.setVisibility(View.GONE);
                }
            }
            showRightButtonOnly(R.string.Save);

            // Started here and cancelled in onPause.
            AppServices.getSessionManager().scheduleRefresh();
            analytics.endTiming("wifi_provisioning", "wp_attempt_register_Hub", "wp_register_Hub_success");
            // Ends the whole in-app timing that NetworkSelectFragment started when its view was
            // created.
            analytics.endTiming("wifi_provisioning", "wp_enter_in_app_provisioning", "wp_in_app_provisioning_success");
        } else if (!response.isFailure() && hubType.equalsIgnoreCase("smarthub")) {
            // This is a smartHub so send the user to the instruction page to reset the hub.
            if (getActivity() != null) {
                SmartHubResetInstructionFragment instructionFragment = new SmartHubResetInstructionFragment();
                Bundle fragmentBundle = new Bundle();
                // The "wifi_setup" flag tells the reset instruction screen that it was opened from
                // this Wi-Fi flow.
                fragmentBundle.putBoolean("wifi_setup", true);
                instructionFragment.setArguments(fragmentBundle);
                ((SessionActivity)getActivity()).setContentFragment(instructionFragment, "sgh_reset_device");
            }
        } else {
            analytics.endTiming("wifi_provisioning", "wp_attempt_register_Hub", "wp_register_Hub_failed");
            // Shows the server's own error text before the generic failure view.
            progressHandler.showMessage(response.getErrorMessage());
            showFailure();
        }
    }

    /**
     * Reached from a failed save, a failed serial lookup, a phone still on the setup network, or a
     * failed registration. Each of these ends the in-app provisioning timing as failure.
     */
    private void showFailure() {
        analytics.endTiming("wifi_provisioning", "wp_enter_in_app_provisioning", "wp_in_app_provisioning_failure");
        progressHandler.dismissAll();
        failContainer.setVisibility(View.VISIBLE);
        connectHubMessage.setVisibility(View.GONE);
    }
}
