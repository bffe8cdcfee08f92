/*
 * Checks connectivity, reads and manages the device's Wi-Fi state, and ties this process to Wi-Fi
 * for networks whose SSID starts with "MyQ-". A single shared instance is used; most checks begin
 * from getCurrentSsid, which gives an empty string unless the active network is connected.
 * bindForSsid, resetWifiConnection and disconnectIfMyQNetwork combine the SSID test with binding,
 * unbinding, forgetting and removing saved networks. Removing saved networks runs on a new
 * background thread, so in resetWifiConnection it may overlap with the unbind and disconnect that
 * follow.
 */
package com.veldetro.myq.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.logging.AppLogger;
import com.veldetro.wifi.model.NetworkBase;
import com.veldetro.myq.veldetro.R;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class NetworkHelper {

	/**
	 * Last failure message from ensureNetworkConnected; set only when no connection is found and
	 * kept across later calls.
	 */
	private String errorMessage;
	private static NetworkHelper instance;

	/**
	 * Created on the first call and the same object returned after that.
	 */
	public static NetworkHelper getInstance() {

		if (instance == null) {
			instance = new NetworkHelper();
		}

		return instance;
	}

	/**
	 * Returns true when the active network is connected. Otherwise it stores the airplane-mode or
	 * no-connection message in errorMessage and, if showError is set, shows that message in a
	 * dialog before returning false.
	 */
	public boolean ensureNetworkConnected(Activity activity, boolean showError) {

		if (activity == null)
			return false;

		ConnectivityManager connectivityManager = (ConnectivityManager)
				Objects.requireNonNull(activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// Make sure network connected
		if (networkInfo != null && networkInfo.isConnected())
			return true;

		// Set backup error message
		errorMessage = activity.getString(isAirplaneModeOn(activity) ? R.string.AirplaneModeError : R.string.NoConnectionMessage);

		// Do we need to show error dialog?
		if (showError) {

			AppLogger.debug(this, "displaying No Network dialog.");

			DialogHelper.getInstance().showMessage(
				activity,
				errorMessage,
				activity.getString(R.string.NoConnectionTitle));
		}

		return false;
	}

	/**
	 * Same connectivity test as ensureNetworkConnected, with no message or dialog; a null context
	 * gives false.
	 */
	public boolean isNetworkConnected(Context activity) {
		boolean bRet = false;
		if (activity == null)
			return false;

		ConnectivityManager connectivityManager = (ConnectivityManager)
				Objects.requireNonNull(activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// Make sure network connected
		if (networkInfo != null && networkInfo.isConnected())
			bRet = true;

		return bRet;
	}

	/**
	 * Exact match against the current SSID after quotes are removed; an empty current SSID always
	 * gives false.
	 */
	public boolean isConnectedToSsid(String ssid) {
		String currentSsid = getCurrentSsid();
		return !TextUtils.isEmpty(currentSsid) && currentSsid.equals(ssid);
	}

	/**
	 * Quotes are stripped from the Wi-Fi SSID, and an empty string is returned when the active
	 * network is missing or not connected, so callers can test with isEmpty.
	 */
	public String getCurrentSsid() {
		String ssid;
		WifiManager manager = (WifiManager)
			Objects.requireNonNull(AppServices.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE));
		WifiInfo info = manager.getConnectionInfo();

		ConnectivityManager connectivityManager =
				(ConnectivityManager)Objects.requireNonNull(AppServices.getApplication().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			ssid = info.getSSID();
			if (!TextUtils.isEmpty(ssid))
				ssid = ssid.replace("\"", "");
		} else
			ssid = "";

		return ssid;
	}

	/**
	 * Removes the saved configuration for the network in use by its id, then disconnects.
	 */
	public void forgetCurrentNetwork(Context context) {
		WifiManager manager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (manager != null)
		{
			WifiInfo info = manager.getConnectionInfo();
			manager.removeNetwork(info.getNetworkId());
			manager.disconnect();
		}
	}

	public void bindForSsid(String ssid) {

		if (isMyQNetwork()) {

			if (ssid.contains(getGatewayAddress()))
				bindToWifiNetwork(AppServices.getApplication());
			else
				unbindProcessFromNetwork(AppServices.getApplication());
		}
	}

	/**
	 * The SSID is always set. Security is set to "open" or "protected" only when a saved
	 * configuration with the same quote-stripped SSID exists; otherwise it is left unset.
	 */
	public NetworkBase getCurrentNetworkInfo() {
		WifiManager wifiManager = (WifiManager) AppServices.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> wifiConfigurations = Objects.requireNonNull(wifiManager).getConfiguredNetworks();
		String currentSsid = AppUtils.stripQuotes(wifiManager.getConnectionInfo().getSSID());

		NetworkBase info = new NetworkBase();
		info.setSsid(currentSsid);

		if (wifiConfigurations != null)
		for (WifiConfiguration config : wifiConfigurations)
		{
			if (AppUtils.stripQuotes(config.SSID).equals(currentSsid))
			{
				info.setSecurity(isOpenNetwork(config) ? "open" : "protected");
				break;
			}
		}
		return info;
	}

	/**
	 * Open means no key management bits, or only bit 0 (KeyMgmt.NONE), and no non-null WEP key.
	 * For example, a single WPA_PSK bit makes it protected.
	 */
	private static boolean isOpenNetwork(WifiConfiguration config) {
		int mask = config.allowedKeyManagement.cardinality();
		boolean hasNoAlgorithms = mask == 0 || (mask == 1 && config.allowedKeyManagement.get(0));
		boolean hasNoKeys = true;
		if (config.wepKeys != null) {
			for (int i = 0; i < config.wepKeys.length; i++) {
				if (config.wepKeys[i] != null) {
					hasNoKeys = false;
					break;
				}
			}
		}
		return hasNoAlgorithms && hasNoKeys;
	}

	private int getIpAddress2() {
		WifiManager wifiManager = (WifiManager) Objects.requireNonNull(AppServices.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE));
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getIpAddress();
	}

	/**
	 * Returns whether the device was on a MyQ network and so had that network forgotten.
	 */
	public boolean disconnectIfMyQNetwork(Context context) {
		// Disconnect from the network if we are currently connected to a MyQ network
		if (isMyQNetwork()) {
			forgetCurrentNetwork(context);
			return true;
		}
		return false;
	}

	/**
	 * Requests a Wi-Fi network. When one becomes available the whole process is bound to it, and
	 * the callback unregisters itself so the binding happens once per request. Below API 23
	 * nothing is done; failures are logged.
	 */
	public void bindToWifiNetwork(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkRequest.Builder builder = new NetworkRequest.Builder();
				builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

				Objects.requireNonNull(connectivityManager).requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback()
				{
					@Override
					public void onAvailable(Network network)
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
							Objects.requireNonNull(connectivityManager).bindProcessToNetwork(network);

						connectivityManager.unregisterNetworkCallback(this);
					}
				});
			} catch (Exception e) {
				AppLogger.log(AppLogger.LogLevel.ERROR, Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Prefix test on the current SSID; an empty SSID means not connected.
	 */
	public boolean isMyQNetwork() {
		String ssid = getCurrentSsid();

		return !TextUtils.isEmpty(ssid) && ssid.replace("\"", "").startsWith("MyQ-");
	}

	public String getGatewayAddress() {
		int ipAddress = getIpAddress2();

		return String.format(Locale.US, "%d.%d.%d.1", ipAddress & 0xff, (ipAddress >> 8) & 0xff, (ipAddress >> 16) & 0xff);
	}

	/**
	 * Passing null clears any earlier binding, so traffic follows the default network again.
	 */
	public void unbindProcessFromNetwork(Context context) {

		// Clears the process network binding on Android 6.0 or greater.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) Objects.requireNonNull(context.getSystemService(Context.CONNECTIVITY_SERVICE));
				connectivityManager.bindProcessToNetwork(null);
			} catch (Exception e) {
				AppLogger.log(AppLogger.LogLevel.ERROR, Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Deletes every saved configuration whose SSID, with quotes removed, starts with "MyQ-", then
	 * saves the configuration list.
	 */
	private static void removeMyQNetworks() {

		WifiManager wifiManager = (WifiManager) AppServices.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		List<WifiConfiguration> networks = Objects.requireNonNull(wifiManager).getConfiguredNetworks();
		if (networks != null) {

			for (WifiConfiguration network : networks) {

				if (network.SSID != null && (network.SSID.replace("\"", "").startsWith("MyQ-")))
					wifiManager.removeNetwork(network.networkId);
			}
		}

		wifiManager.saveConfiguration();
	}

	public void removeMyQNetworksAsync() {
		new Thread(NetworkHelper::removeMyQNetworks).start();
	}

	/**
	 * Saved MyQ entries are removed in the background while the process is unbound, and the
	 * current network is forgotten if it is a MyQ network.
	 */
	public void resetWifiConnection(Context context) {
		removeMyQNetworksAsync();
		unbindProcessFromNetwork(context);
		disconnectIfMyQNetwork(context);
	}

	private boolean isAirplaneModeOn(Context context) {

		// A missing setting reads as 0, meaning off.
		int isAirplaneMode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
		AppLogger.debug("NetworkHelper", "Is Airplane Mode: " + isAirplaneMode);
		return (isAirplaneMode != 0);
	}

}
