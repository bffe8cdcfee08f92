/*
 * Drives the phone side of Wi-Fi gateway setup: it scans for networks, joins an open device
 * network, asks the device for its setup mode and serial number, then registers the gateway with
 * the server and reports outcomes through LiveData events. Progress lives in shared fields
 * (connecting, deviceSsid, apState, apSsid) and in numbered WeakHandler messages that time retries
 * and checks. registerReceiver2 must run for scans and connection changes to arrive. connect must
 * run before onWifiConnected acts, because apState starts null and only connect or reset set it to
 * AP_NONE.
 */
package com.veldetro.myq.features.wifi;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.MutableLiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.veldetro.android.liftmaster.myq.MyQApplication;
import com.veldetro.api.HttpRequest;
import com.veldetro.api.client.DeviceSetupClient;
import com.veldetro.account.device.DeviceAttributeClient;
import com.veldetro.myq.adapter.WifiNetworkAdapter;
import com.veldetro.myq.base.SessionState;
import com.veldetro.myq.base.SingleLiveEvent;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.type.GatewayDevice;
import com.veldetro.myq.network.NetworkHelper;
import com.veldetro.myq.network.WeakHandler;
import com.veldetro.wifi.model.NetworkBase;
import com.veldetro.wifi.model.WifiNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public final class WiFiSetupViewModel extends AndroidViewModel implements WeakHandler.MessageListener
{
	/**
	 * Returns one process-wide factory: the first call keeps its Application, and later calls
	 * return the same instance and ignore their argument.
	 */
	public static final class ViewModelFactory implements ViewModelProvider.Factory
	{
		@SuppressLint("StaticFieldLeak")
		private static ViewModelFactory instance;

		private final Application application;

		public static ViewModelFactory getInstance(Application application)
		{
			if (instance == null)
			{
				instance = new ViewModelFactory(application);
			}

			return instance;
		}

		private ViewModelFactory(Application application)
		{
			this.application = application;
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T extends ViewModel>
		T create(Class<T> modelClass)
		{
			// isAssignableFrom also accepts supertypes, so create(AndroidViewModel.class) returns
			// a WiFiSetupViewModel too; unrelated classes throw.
			if (modelClass.isAssignableFrom(WiFiSetupViewModel.class))
			{
				return (T) new WiFiSetupViewModel(application);
			}

			throw new IllegalArgumentException("Unknown ViewModel class");
		}
	}

	/**
	 * Outcome of a registration, rename or connection step. The setters are package-private, and
	 * an unset result reads as failure with a null message and device.
	 */
	public static class SetupResult extends SessionState
	{
		private GatewayDevice device;
		private boolean success;
		private String message;

		void setDevice(GatewayDevice device)
		{
			this.device = device;
		}

		void setStatus(boolean success)
		{
			this.success = success;
		}

		void setMessage(String message)
		{
			this.message = message;
		}

		public boolean isSuccess()
		{
			return success;
		}

		public String getErrorMessage()
		{
			return message;
		}

		public GatewayDevice getDevice()
		{
			return device;
		}
	}

	/**
	 * AP_IN_APP and AP_WEB are chosen in onModeReceived from the device's setup mode, and AP_ERROR
	 * marks a failed step.
	 */
	public enum ApState
	{
		AP_NONE,
		AP_IN_APP,
		AP_WEB,
		AP_ERROR
	}

	private int mode = 0;
	private boolean connecting = false;
	private String displayName = "";
	private String apSsid;
	private String deviceType = "";
	private ApState apState;
	private boolean myQOnly = true;
	private boolean receiverRegistered;
	private boolean discovered = false;
	/**
	 * Only the step accessors setStep, incrementStep and getStep touch this counter.
	 */
	private int step;

	private final SingleLiveEvent<Void> scanDoneEvent = new SingleLiveEvent<>();
	private final SingleLiveEvent<Void> apReadyEvent = new SingleLiveEvent<>();
	private final MutableLiveData<Boolean> wifiEnabledState = new MutableLiveData<>();
	private final MutableLiveData<NetworkBase> deviceStatus = new MutableLiveData<>();
	private final SingleLiveEvent<List<WifiNetwork>> networkList = new SingleLiveEvent<>();
	private final SingleLiveEvent<List<WifiNetwork>> devicesLive = new SingleLiveEvent<>();
	private final SingleLiveEvent<SetupResult> gatewayResult = new SingleLiveEvent<>();
	private final SingleLiveEvent<SetupResult> connectResult = new SingleLiveEvent<>();
	/**
	 * Registered on the Application context by registerReceiver2. Scan results and
	 * location-provider changes both rebuild the scan lists, and a network state change acts only
	 * once the network is connected.
	 */
	private final BroadcastReceiver networkReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context c, Intent intent)
		{
			if (intent.getAction() != null)
			{
				if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) || intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION))
				{
					onScanResultsAvailable();
				}
				else if (intent.getAction().contentEquals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
				{
					NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					if (info.isConnected())
					{
						onWifiConnected();
					}
				}
			}
		}
	};
	private final WifiManager wifiManager;
	private String deviceSsid;
	private final List<String> ssidList = new ArrayList<>();
	private final DeviceSetupClient apConnector;
	/**
	 * Delivers delayed numbered messages back to onMessage, since this class is its listener.
	 */
	private final WeakHandler<WiFiSetupViewModel> handler;
	private final NetworkHelper wifiUtil;

	private WiFiSetupViewModel(Application application)
	{
		super(application);

		wifiUtil = NetworkHelper.getInstance();
		apConnector = AppServices.getServerConfig().getDeviceSetupClient();
		wifiManager = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		handler = new WeakHandler<>(this);
	}

	private void listenForApSsid()
	{
		apConnector.getSerialNumber((HttpRequest.ApiResponse response, String sn) -> onApSsidReceived(response, sn));
	}

	/**
	 * Runs on message 3. While the phone has no network or is still on a MyQ network, it retries
	 * every 10 seconds. Once the phone is on another network, it rescans for MyQ networks and asks
	 * the server to register the gateway by apSsid.
	 */
	private void checkApConnection()
	{
		wifiUtil.resetWifiConnection(getApplication());
		if (!wifiUtil.isNetworkConnected(getApplication()) || wifiUtil.isMyQNetwork())
		{
			scheduleRetry();
		}
		else
		{
			startScan(true);
			fetchDeviceInfo(apSsid);
		}
	}

	private void scheduleRetry()
	{
		handler.sendEmptyMessageDelayed(3, 10000L);
	}

	private void onApSsidReceived(HttpRequest.ApiResponse response, String sn)
	{
		// Both outcomes fire apReadyEvent, so observers read isApError or isInApp to tell them
		// apart.
		if (!response.isSuccess())
		{
			apState = ApState.AP_ERROR;
			apReadyEvent.sendEvent();
			return;
		}

		// For example, serial 123 gives the access-point SSID GW123.
		apSsid = "GW" + sn;
		apReadyEvent.sendEvent();
	}

	/**
	 * Keeps the networks the device reports, except empty SSIDs and those starting with MyQ-, and
	 * publishes them. It then marks an access-point error unless the phone is on a MyQ network.
	 */
	private void onDevicesFound(HttpRequest.ApiResponse response, HashMap networks)
	{
		List<WifiNetwork> list = new ArrayList<>();

		for (Object obj : networks.values())
		{
			WifiNetwork networkInfo = (WifiNetwork) obj;
			String ssid = networkInfo.getSsid();
			if ((!ssid.isEmpty()) && (!ssid.startsWith("MyQ-")))
			{
				list.add(networkInfo);
			}
		}

		devicesLive.setValue(list);
		onApError();
	}

	private void onDeviceStatusChecked(Device2 gateway, DeviceAttributeClient deviceAttributeClient, String ssid, boolean status)
	{
		final SetupResult result = new SetupResult();

		// A failed first rename posts failure without a second call; otherwise connectResult
		// reflects only the second rename, through postConnectResult.
		if (!status)
		{
			result.setStatus(status);
			connectResult.setValue(result);
		}
		else
		{
			deviceAttributeClient.setDeviceName(gateway.getDeviceId(), gateway.getRank(), ssid, attrCheck -> postConnectResult(attrCheck));
		}
	}

	private void onDeviceDiscovered(String ssid, HttpRequest.ApiResponse response, GatewayDevice gatewayDevice)
	{
		final SetupResult result = new SetupResult();
		result.setStatus(response.isSuccess());
		result.setMessage(response.getErrorMessage());

		// The device list is refreshed before deciding, so onDeviceRegistered can look the new
		// gateway up by its SSID.
		AppServices.getSessionManager().refreshDeviceList((HttpRequest.ApiResponse aResponse, final List<Device2> list) -> onDeviceRegistered(ssid, result, response, aResponse, list));
	}

	private void onDeviceRegistered(String ssid, SetupResult result, HttpRequest.ApiResponse response, HttpRequest.ApiResponse aResponse, List list)
	{
		Device2 device = Device2.findDevice(ssid);

		result.setDevice((GatewayDevice) device);

		// A MyQ code containing 310 counts as success even when the request failed. Otherwise, a
		// failure or a device found but offline schedules another check in 10 seconds and posts
		// nothing. A missing device with a successful response posts the result with a null
		// device.
		if (response.getMyqCode().contains("310"))
		{
			result.setStatus(true);
		}
		else if (!response.isSuccess() || (device != null && !device.isOnline2()))
		{
			scheduleRetry();
			return;
		}

		// A final result cancels the 90 s timeout and the pending retry, so nothing is posted after it.
		handler.removeMessages(3);
		handler.removeMessages(4);
		gatewayResult.setValue(result);
	}

	private void onModeReceived(HttpRequest.ApiResponse response, String modeStr)
	{
		// A failed request arrives as "0" and takes the mode-0 path below. A non-numeric mode
		// string is reported as an access-point error.
		try
		{
			mode = Integer.parseInt(modeStr);
		}
		catch (NumberFormatException e)
		{
			apState = ApState.AP_ERROR;
			apReadyEvent.sendEvent();
			return;
		}

		// For example, a mode string of 4 selects in-app access-point setup and then fetches the
		// serial number. Modes below 3 use web setup if the phone is still on a MyQ network and
		// report an error otherwise.
		if (mode >= 3)
		{
			apState = ApState.AP_IN_APP;
			listenForApSsid();
		}
		else
		{
			if (wifiUtil.isMyQNetwork())
			{
				apState = ApState.AP_WEB;
				apReadyEvent.sendEvent();
			}
			else
			{
				onApError();
			}
		}
	}

	private void checkDevice(WifiNetwork networkInfo)
	{
		// The device's access-point SSID is requested after the save completes, whatever its
		// result.
		apConnector.saveConfig(networkInfo, result -> retryListen(result));
	}

	private void postConnectResult(boolean result)
	{
		final SetupResult sr = new SetupResult();
		sr.setStatus(result);
		connectResult.setValue(sr);
	}

	private void retryListen(boolean result)
	{
		listenForApSsid();
	}

	/**
	 * Joins the device network as an open network and marks the flow as connecting, so
	 * onWifiConnected follows up.
	 */
	private void connectToNetwork(String ssid)
	{
		connecting = true;
		deviceSsid = ssid;

		WifiConfiguration wifiConfig = new WifiConfiguration();
		// The SSID goes through AppUtils.quote on every API level.
		wifiConfig.SSID = AppUtils.quote(ssid);
		wifiConfig.hiddenSSID = false;
		wifiConfig.status = WifiConfiguration.Status.ENABLED;
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

		int netId = wifiManager.addNetwork(wifiConfig);
		wifiManager.enableNetwork(netId, true);

		// Restarts the 30-second connection check, which runs onConnectionRetry unless
		// waitForGateway cancels it first.
		handler.removeMessages(2);
		handler.sendEmptyMessageDelayed(2, 30000L);
	}

	private void fetchDeviceInfo(String ssid)
	{
		AppServices.getServerConfig().registerGateway(ssid, (HttpRequest.ApiResponse response, final GatewayDevice gatewayDevice) -> onDeviceDiscovered(ssid, response, gatewayDevice));
	}

	private static String securityType(String capabilities)
	{
		// Returns the capabilities unchanged when they name a secured scheme, else open. For
		// example, [WPA2-PSK-CCMP][ESS] stays as is and [ESS] becomes open.
		return (capabilities.contains("WPA") || capabilities.contains("WEP") || capabilities.contains("IEEE8021X")) ? capabilities : "open";
	}

	private void onScanResultsAvailable()
	{
		// With location off, the scan results are not read and scanDoneEvent does not fire.
		if (!((MyQApplication) getApplication()).isLocationEnabled())
		{
			return;
		}

		ssidList.clear();
		List<ScanResult> myNetworks = wifiManager.getScanResults();

		if (myQOnly)
		{
			for (ScanResult sr : myNetworks)
			{
				// Only device networks of the form MyQ- plus three characters, seven in all, go
				// into ssidList.
				if (sr.SSID.startsWith("MyQ-") && sr.SSID.length() == 7)
				{
					ssidList.add(sr.SSID);
				}
			}
		}
		else
		{
			// An empty scan in full-list mode returns before scanDoneEvent.
			if (myNetworks.isEmpty())
			{
				return;
			}

			LinkedHashSet<WifiNetwork> m = new LinkedHashSet<>();
			for (ScanResult sr : myNetworks)
			{
				if (!m.contains(sr.SSID) && !sr.SSID.isEmpty())
				{
					WifiNetwork info = new WifiNetwork();
					info.setSsid(sr.SSID);

					// The raw signal level is mapped to one of five buckets, 0 to 4, before it is
					// labelled.
					String strength = WifiNetworkAdapter.strengthLabel(WifiManager.calculateSignalLevel(sr.level, 5));
					info.setStrength(strength);

					String security = securityType(sr.capabilities);
					info.setSecurity(security);

					info.setEnabled(false);// initial view state

					m.add(info);
				}
			}

			ArrayList<WifiNetwork> lst = new ArrayList<>(m);
			networkList.setValue(lst);
		}
		scanDoneEvent.sendEvent();
	}

	private void onWifiConnected()
	{
		// Acts only during a connect attempt; a connection to some other network re-adds and
		// re-enables the device network.
		if (connecting && apState == ApState.AP_NONE)
		{
			if (wifiUtil.isConnectedToSsid(deviceSsid))
			{
				waitForGateway();
			}
			else
			{
				connectToNetwork(deviceSsid);
			}
		}
	}

	/**
	 * Reached once the phone is on the device network. It calls bindToWifiNetwork, then, while
	 * apState is AP_NONE, queries the setup mode after 5 seconds and cancels the 30-second
	 * connection check.
	 */
	private void waitForGateway()
	{
		wifiUtil.bindToWifiNetwork(getApplication());

		if (apState == ApState.AP_NONE)
		{
			handler.sendEmptyMessageDelayed(1, 5000L);
			handler.removeMessages(2);
		}
	}

	private void listenForModel()
	{
		apConnector.startSetup((HttpRequest.ApiResponse response, String data) -> onModeReceived(response, data));
	}

	private void onApError()
	{
		if (!wifiUtil.isMyQNetwork())
		{
			apState = ApState.AP_ERROR;
			apReadyEvent.sendEvent();
		}
	}

	/**
	 * If the phone did join the device network after all, setup proceeds; otherwise an
	 * access-point error is reported unless the phone is on a MyQ network.
	 */
	private void onConnectionRetry()
	{
		if (wifiUtil.isConnectedToSsid(deviceSsid))
		{
			waitForGateway();
		}
		else
		{
			onApError();
		}
	}

	/**
	 * Starts gateway registration and returns gatewayResult. On a MyQ network, the chosen home
	 * network is first saved to the device; otherwise the gateway is registered under apSsid.
	 * Either way, a retry check is queued at 10 seconds and a failure timeout at 90 seconds.
	 */
	SingleLiveEvent<SetupResult> checkConnection(WifiNetwork networkInfo)
	{
		if (wifiUtil.isMyQNetwork())
		{
			checkDevice(networkInfo);
		}
		else
		{
			fetchDeviceInfo(getApSsid());
		}

		handler.sendEmptyMessageDelayed(3, 10000L);
		handler.sendEmptyMessageDelayed(4, 90000L);
		return gatewayResult;
	}

	/**
	 * Turns Wi-Fi on if needed and requests a scan; the broadcast receiver fills the lists later.
	 * true limits results to MyQ device networks in ssidList, and false publishes all networks
	 * through networkList.
	 */
	public SingleLiveEvent<Void> startScan(boolean wifiFlag)
	{
		myQOnly = wifiFlag;
		if (!wifiManager.isWifiEnabled())
		{
			wifiManager.setWifiEnabled(true);
		}

		wifiManager.startScan();
		return scanDoneEvent;
	}

	public void setStep(int step)
	{
		this.step = step;
	}

	// 1: query setup mode, 2: connection check, 3: gateway retry, 4: gateway timeout
	@Override
	public void onMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1:
				listenForModel();
				break;

			case 2:
				onConnectionRetry();
				break;

			case 3:
				checkApConnection();
				break;

			// The timeout stops the retry loop and posts a failure with no device or message.
			case 4:
				handler.removeMessages(3);
				SetupResult sr = new SetupResult();
				sr.setStatus(false);
				gatewayResult.setValue(sr);
				break;

			default:
				break;
		}
	}

	/**
	 * Clears any pending connection check and sets apState to AP_NONE, so connection broadcasts
	 * are acted on. If the phone is already on the given network, the setup mode is queried at
	 * once; otherwise the current network is forgotten and the device network is joined.
	 */
	public void connect(String ssid)
	{
		connecting = false;
		apState = ApState.AP_NONE;
		handler.removeMessages(2);

		if (!connecting)
		{
			if (wifiUtil.isConnectedToSsid(ssid))
			{
				listenForModel();
			}
			else
			{
				wifiUtil.forgetCurrentNetwork(getApplication());
				connectToNetwork(ssid);
			}
		}
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setDiscovered(boolean discovered)
	{
		this.discovered = discovered;
	}

	public void registerReceiver2()
	{
		if (!receiverRegistered)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
			getApplication().registerReceiver(networkReceiver, filter);
			receiverRegistered = true;
		}
	}

	public void setDeviceType(String type)
	{
		deviceType = type;
	}

	/**
	 * Returns connectResult. When no gateway is found under apSsid, no request is made and
	 * observers get no new value.
	 */
	public SingleLiveEvent<SetupResult> saveDeviceName(String deviceName)
	{
		String apSsid = getApSsid();
		final DeviceAttributeClient aClient = new DeviceAttributeClient(false);
		List<Device2> gateways = AppServices.getSessionManager().getDevicesByGroup(apSsid);
		if (gateways != null && !gateways.isEmpty())
		{
			Device2 gateway = gateways.get(0);
			if (gateway != null)
			{
				// The access-point SSID is used as the gateway's device ID. The gateway is renamed,
				// and on success onDeviceStatusChecked gives its first device the same name.
				aClient.setDeviceName(apSsid, Device2.findDevice(apSsid).getRank(), deviceName, result -> onDeviceStatusChecked(gateway, aClient, deviceName, result));
			}
		}

		return connectResult;
	}

	public void unregisterReceiver2()
	{
		if (receiverRegistered)
		{
			getApplication().unregisterReceiver(networkReceiver);
			receiverRegistered = false;
		}
		wifiUtil.resetWifiConnection(getApplication());
	}

	/**
	 * Returns the flow to idle and cancels pending messages 2 to 4.
	 */
	public void reset()
	{
		connecting = false;
		deviceSsid = displayName = apSsid = "";
		apState = ApState.AP_NONE;
		handler.removeMessages(2);
		handler.removeMessages(3);
		handler.removeMessages(4);
		wifiUtil.resetWifiConnection(getApplication());
	}

	public SingleLiveEvent<List<WifiNetwork>> getNetworkList()
	{
		return networkList;
	}

	/**
	 * Refreshes the value from WifiManager on each call before returning it.
	 */
	public MutableLiveData<Boolean> getWifiEnabled()
	{
		wifiEnabledState.setValue(wifiManager.isWifiEnabled());
		return wifiEnabledState;
	}

	public List<String> getSsidList()
	{
		return ssidList;
	}

	boolean isInApp()
	{
		return apState == ApState.AP_IN_APP;
	}

	boolean isApError()
	{
		return apState == ApState.AP_ERROR;
	}

	public MutableLiveData<NetworkBase> getDeviceStatus()
	{
		return deviceStatus;
	}

	public void refreshStatus()
	{
		NetworkBase networkInfo = wifiUtil.getCurrentNetworkInfo();

		deviceStatus.setValue(networkInfo);
	}

	public SingleLiveEvent<Void> getApReadyEvent()
	{
		return apReadyEvent;
	}

	public String getApSsid()
	{
		return apSsid;
	}

	/**
	 * While apSsid is set, the name is derived from it through AppUtils.getGatewayType and stored,
	 * replacing any name from setDisplayName.
	 */
	public String getDisplayName()
	{
		if (!TextUtils.isEmpty(apSsid))
		{
			displayName = AppUtils.getGatewayType(apSsid);
		}
		return displayName;
	}

	public String getDeviceType()
	{
		return deviceType;
	}

	/**
	 * Each call asks the device for its scan list again and returns the same event.
	 */
	public SingleLiveEvent<List<WifiNetwork>> getDevices()
	{
		apConnector.scanResults((HttpRequest.ApiResponse response, HashMap<String, WifiNetwork> networks) -> onDevicesFound(response, networks));
		return devicesLive;
	}

	public void incrementStep()
	{
		++step;
	}

	public int getStep()
	{
		return step;
	}

	public boolean isDiscovered()
	{
		return discovered;
	}
}
