/*
 * Moves a phone onto a hub's open Wi-Fi access point, asks the hub how many setup attempts it has
 * seen, and then sends the user either to in-app network setup or to the hub's web page. A
 * broadcast receiver reacts to scan and connection events, and a WeakHandler delivers delayed
 * messages for connect timeouts, the start of hub setup and the final check. The ProvisioningState
 * field picks what a connection event means, and pendingSsid holds the network being joined, with
 * an empty value meaning none. registerWifiReceiver must be called before startProvisioning, and
 * stop unregisters the receiver, so stop needs a matching earlier registration.
 */
package com.veldetro.myq.features.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.api.client.DeviceSetupClient;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.activity.WebViewFragmentActivity;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.features.places.GatewayActivity;
import com.veldetro.myq.features.places.RegisterGatewayFragment;
import com.veldetro.myq.network.MessageHelper;
import com.veldetro.myq.network.NetworkHelper;
import com.veldetro.myq.network.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WifiProvisioner implements WeakHandler.MessageListener
{
    public interface ProvisioningView
    {
        void onHubsFound(List<String> ssids);

        void onSetupCancelled();
    }

    public enum ProvisioningState
    {
        AP_NONE,
        AP_START,
        AP_CONNECTED_TO_HUB,
        AP_IN_APP_PROGRESS,
        AP_WEB_PROGRESS,
        AP_COMPLETE_PENDING,
        AP_COMPLETED
    }

    /**
     * The three ints below are handler message codes dispatched in onMessage. COMMAND_TIMEOUT is a
     * delay in milliseconds, 30 seconds.
     */
    private final int REFRESH_WIFI_LIST = 1;

    private final int COMPLETE_PROVISIONING = 2;

    private final int CONNECT_TIMEOUT = 3;

    private final int COMMAND_TIMEOUT = 30000;

    /**
     * When the count the hub reports reaches this value, in-app setup is used instead of the web
     * page.
     */
    private final int TRIES_TIL_SETUP = 3;

    private final MessageHelper dialogs;

    private final ProvisioningView view;

    private final List<String> foundHubs;

    private final GoogleAnalyticsTracker analytics;

    private final SessionActivity activity;

    private final WifiManager wifiManager;

    private final WeakHandler<WifiProvisioner> handler;

    private final DeviceSetupClient hubConnector;

    /**
     * Only checkConnectionState reads the state. Every other state change just records where the
     * flow is.
     */
    private ProvisioningState state = ProvisioningState.AP_NONE;

    private boolean inAppSetup;

    private int attemptCount = 0;

    private String pendingSsid;

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // requireNonNull makes a broadcast without an action throw at once instead of failing
            // on a later comparison.
            if (Objects.requireNonNull(action).contentEquals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                    || action.contentEquals(LocationManager.PROVIDERS_CHANGED_ACTION))
            {
                refreshHubList();
            }
            else if (action.contentEquals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            {
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only events where the network has become connected move the flow forward.
                // Disconnects are ignored here.
                if (netInfo.isConnected())
                {
                    checkConnectionState();
                }
            }
        }
    };

    public WifiProvisioner(SessionActivity activity, ProvisioningView view)
    {
        this.activity = activity;
        wifiManager = (WifiManager) this.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        dialogs = this.activity.getDialogHelper();
        foundHubs = new ArrayList<>();
        this.view = view;
        analytics = GoogleAnalyticsTracker.getInstance();
        hubConnector = AppServices.getServerConfig().getDeviceSetupClient();
        handler = new WeakHandler<>(this);
    }

    public void registerWifiReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);

        activity.registerReceiver(wifiReceiver, filter);
    }

    public void startProvisioning(String ssid, boolean inAppSetup)
    {
        this.inAppSetup = inAppSetup;
        setState(ProvisioningState.AP_START);
        // If the phone is already on the requested network, the prompt and the connect step are
        // skipped and the hub request is sent at once.
        if (ssid.contentEquals(NetworkHelper.getInstance().getCurrentSsid()))
        {
            beginHubSetup();
        }
        else
        {
            showConnectPrompt(ssid);
        }
    }

    public void stop()
    {
        // Android throws if this receiver was not registered first, so stop must follow
        // registerWifiReceiver.
        activity.unregisterReceiver(wifiReceiver);
        NetworkHelper.getInstance().removeMyQNetworksAsync();
        NetworkHelper.getInstance().unbindProcessFromNetwork(activity);
    }

    public void enableWifiAndScan()
    {
        if (!wifiManager.isWifiEnabled())
        {
            wifiManager.setWifiEnabled(true);
        }

        wifiManager.startScan();

        // This reads whatever results are already cached. The fresh scan is delivered later by the
        // scan-results broadcast, which calls refreshHubList again.
        refreshHubList();
    }

    public void reset()
    {
        setState(ProvisioningState.AP_NONE);
        pendingSsid = "";
        // Clearing all three message codes stops a queued timeout, hub-setup start or final check
        // from acting on the flow after it has been reset.
        handler.removeMessages(REFRESH_WIFI_LIST);
        handler.removeMessages(COMPLETE_PROVISIONING);
        handler.removeMessages(CONNECT_TIMEOUT);
    }

    @Override
    public void onMessage(Message msg)
    {
        switch (msg.what)
        {
            case REFRESH_WIFI_LIST:
                // This message code starts the hub request instead of a list refresh. It is queued
                // 5 seconds after the hub network connects.
                beginHubSetup();
                return;
            case COMPLETE_PROVISIONING:
                completeProvisioning();
                return;
            case CONNECT_TIMEOUT:
                handleConnectTimeout();
                return;
            default:
                AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected state");
        }
    }

    private void onDialogCancel(DialogInterface dialog, int which)
    {
        activity.onBackPressed();
    }

    private void onConnectConfirmed(String ssid, DialogInterface dialog, int which)
    {
        connectToNetwork(ssid);
        analytics.startTiming("wifi_provisioning", "wp_attempt_connect_to_Hub");
        dialogs.showProgress(activity.getString(R.string.WiFiProvisioningTitle), activity.getString(R.string.Connecting_to, ssid), true);
        // If the connection broadcast arrives first, checkConnectionState removes this timeout.
        // Otherwise handleConnectTimeout decides after 30 seconds.
        handler.sendEmptyMessageDelayed(CONNECT_TIMEOUT, COMMAND_TIMEOUT);
    }

    private void onProvisionRetry(DialogInterface dialog, int which)
    {
        view.onSetupCancelled();
    }

    private void onRetryCountReceived(ApiResponse response, String body)
    {
        // The body must be a plain integer. Any other text, or no body, ends the attempt with a
        // failure alert.
        try
        {
            attemptCount = Integer.parseInt(body);
        }
        catch (NumberFormatException e)
        {
            dialogs.dismissAll();
            dialogs.showAlert(R.string.Wifi_Provisioning_Failed, R.string.Wifi_Provisioning_Failed_Msg, R.string.OK, null);
            reset();
            return;
        }
        // Example: a body of 3 gives 3 >= 3 and in-app setup, a body of 1 opens the hub web page,
        // and a body of abc shows the failure alert.
        if (attemptCount >= TRIES_TIL_SETUP)
        {
            startInAppSetup();
        }
        else
        {
            showApWebPage();
        }
    }

    private void setState(ProvisioningState state)
    {
        this.state = state;
    }

    private void showConnectPrompt(String ssid)
    {
        dialogs.showConfirmDialog(
                activity.getString(R.string.WiFiProvisioningTitle),
                activity.getString(R.string.Provison_Hub_Msg, ssid),
                R.string.No, R.string.Yes,
                this::onProvisionRetry,
                (dialog, which) -> onConnectConfirmed(ssid, dialog, which),
                false);
    }

    private boolean connectToNetwork(String ssid)
    {
        // The network in use is removed from the saved list and dropped before the open
        // configuration is added.
        int netId = wifiManager.getConnectionInfo().getNetworkId();
        wifiManager.removeNetwork(netId);
        wifiManager.disconnect();

        pendingSsid = ssid;

        WifiConfiguration wifiConfig = new WifiConfiguration();
        // pendingSsid keeps the unquoted name. Quotes are added only to the configuration.
        wifiConfig.SSID = AppUtils.quote(ssid);
        wifiConfig.hiddenSSID = false;
        wifiConfig.status = WifiConfiguration.Status.ENABLED;
        // KeyMgmt.NONE builds an open configuration with no password. enableNetwork with true asks
        // the system to turn the other saved networks off.
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        int networkId = wifiManager.addNetwork(wifiConfig);

        return wifiManager.enableNetwork(networkId, true);
    }

    private void refreshHubList()
    {
        boolean hasPermissions = activity.checkLocationPermission(false, false, 0, 0, null);
        // Without location permission the list is treated as empty, and the view is still told,
        // with no hubs.
        List<ScanResult> scanResults = hasPermissions ? wifiManager.getScanResults() : new ArrayList<>();

        foundHubs.clear();
        for (ScanResult result : scanResults)
        {
            // Hub access points are named "MyQ-" followed by three characters
            if ((result.SSID.startsWith("MyQ-")) && (result.SSID.length() == 7))
            {
                foundHubs.add(result.SSID);
            }
        }
        // The same list object is passed every time and cleared on the next refresh, so a kept
        // reference changes under the caller.
        view.onHubsFound(foundHubs);
    }

    private void checkConnectionState()
    {
        String activeNetwork = NetworkHelper.getInstance().getCurrentSsid();
        switch (state)
        {
            case AP_START:
                // Once the phone is on the pending network, the timeout is cancelled and hub setup
                // starts 5 seconds later through the handler. A connection to any other network
                // while one is pending asks for the pending network again.
                if ((!TextUtils.isEmpty(pendingSsid)) && activeNetwork.contentEquals(pendingSsid))
                {
                    setState(ProvisioningState.AP_CONNECTED_TO_HUB);
                    handler.removeMessages(CONNECT_TIMEOUT);
                    handler.sendEmptyMessageDelayed(REFRESH_WIFI_LIST, 5000);
                    analytics.endTiming("wifi_provisioning", "wp_attempt_connect_to_Hub", "wp_connect_to_Hub_success");
                }
                else if (!TextUtils.isEmpty(pendingSsid))
                {
                    connectToNetwork(pendingSsid);
                }
                break;
            case AP_WEB_PROGRESS:
                // After the web page, leaving the hub network counts as progress. The final check
                // runs 30 seconds later while the phone rejoins the network saved in
                // showApWebPage. Staying on a hub network fails the attempt.
                if (!activeNetwork.contains("MyQ-"))
                {
                    if (activity.getContentTag().contains("wifi_setup"))
                    {
                        setState(ProvisioningState.AP_COMPLETE_PENDING);
                        wifiManager.startScan();
                        handler.sendEmptyMessageDelayed(COMPLETE_PROVISIONING, COMMAND_TIMEOUT);
                        connectToNetwork(pendingSsid.replace("\"", ""));
                        dialogs.showProgress(activity.getString(R.string.WiFiProvisioningTitle), activity.getString(R.string.Complete_Provisioning), false);
                    }
                }
                else
                {
                    failProvisioning();
                }
                break;
            // Connection events in any other state, including AP_CONNECTED_TO_HUB and
            // AP_IN_APP_PROGRESS, only log this error.
            default:
                AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected state");
        }
    }

    private void handleConnectTimeout()
    {
        String activeNetwork = NetworkHelper.getInstance().getCurrentSsid();
        // This repeats the success test from checkConnectionState, so a connection whose broadcast
        // was missed still goes on to hub setup.
        if ((!TextUtils.isEmpty(pendingSsid)) && activeNetwork.contentEquals(pendingSsid))
        {
            setState(ProvisioningState.AP_CONNECTED_TO_HUB);
            handler.sendEmptyMessageDelayed(REFRESH_WIFI_LIST, 5000);
            analytics.endTiming("wifi_provisioning", "wp_attempt_connect_to_Hub", "wp_connect_to_Hub_success");
        }
        else
        {
            dialogs.dismissAll();
            // The failure alert and the failure timing appear only in the manage_devices screen.
            // The reset always happens.
            if (activity.getContentTag().contains("manage_devices"))
            {
                dialogs.showAlert(R.string.Wifi_Provisioning_Failed, R.string.Wifi_Provisioning_Failed_Msg, R.string.OK, null);
                analytics.endTiming("wifi_provisioning", "wp_attempt_connect_to_Hub", "wp_connect_to_Hub_failed");
            }
            reset();
        }
    }

    private void failProvisioning()
    {
        pendingSsid = "";
        setState(ProvisioningState.AP_COMPLETED);

        // The alert appears only in the wifi_setup screen. Its button goes back through
        // onDialogCancel, while the cleared SSID and completed state apply everywhere.
        if (activity.getContentTag().contains("wifi_setup"))
        {
            AppLogger.log(AppLogger.LogLevel.ERROR, this, "Wifi provision failed");
            dialogs.showAlert(R.string.Wifi_Provisioning_Failed, R.string.Wifi_Provisioning_Failed_Msg, R.string.OK, this::onDialogCancel, (Object) null);
        }
    }

    private void completeProvisioning()
    {
        AppLogger.debug(this, "Complete WiFi Provisioning");
        dialogs.dismissAll();

        for (String name: foundHubs)
        {
            // If a scanned hub name still contains the pending SSID, with quotes stripped, the
            // attempt fails and the gateway is not registered.
            if( (!TextUtils.isEmpty(pendingSsid))
                    && name.contains(pendingSsid.replace("\"", "")))
            {
                failProvisioning();
                return;
            }
        }

        final String name = NetworkHelper.getInstance().getCurrentSsid();
        AppLogger.debug(this, "Active Network: " + name);
        boolean onWifiNetwork = !name.contains("MyQ-");

        // The gateway is registered only when an SSID was pending and the current network is not a
        // hub network. The state is marked completed either way.
        if((!TextUtils.isEmpty(pendingSsid)) && onWifiNetwork)
        {
            registerGateway();
        }

        setState(ProvisioningState.AP_COMPLETED);
        pendingSsid = "";
    }

    private void registerGateway()
    {
        RegisterGatewayFragment fragment = new RegisterGatewayFragment();
        activity.pushFragment(fragment, "register_gateway");
    }

    private void beginHubSetup()
    {
        // The process is bound to the Wi-Fi network before the request, so the hub call goes out
        // over that network.
        NetworkHelper.getInstance().bindToWifiNetwork(AppServices.getApplication());

        hubConnector.startSetup(this::onRetryCountReceived);
    }

    private void showApWebPage()
    {
        analytics.trackEvent("wifi_provisioning", "wp_display_AP_webpage");
        dialogs.dismissAll();
        // The current network, the hub's, becomes pendingSsid. After the web page,
        // checkConnectionState reconnects to it and completeProvisioning looks for it among the
        // scanned hubs.
        pendingSsid = NetworkHelper.getInstance().getCurrentSsid();
        Intent web = new Intent(activity, WebViewFragmentActivity.class);
        web.putExtra("web_view_url", "http://config.hub.example");
        web.putExtra("web_view_title", activity.getString(R.string.WiFiProvisioningTitle));
        activity.startActivity(web);
        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);

        // The state is set last, so the next connection event is handled by the web-progress
        // branch.
        setState(ProvisioningState.AP_WEB_PROGRESS);
    }

    private void startInAppSetup()
    {
        setState(ProvisioningState.AP_IN_APP_PROGRESS);
        dialogs.dismissAll();

        // In-app setup either pushes the network selection screen into this activity or opens
        // GatewayActivity on its wifi_setup screen, with activities above it cleared.
        if (inAppSetup)
        {
            activity.pushFragment(new NetworkSelectFragment(), "wifi_setup");
        }
        else
        {
            Intent intent = new Intent(activity, GatewayActivity.class);
            intent.putExtra("requested_fragment", "wifi_setup");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
