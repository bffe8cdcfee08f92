/*
 * Shows the current account's non-gateway devices as swipe rows and switches the screen between a
 * progress bar, an empty state with an add button, and the list. While resumed, the fragment
 * listens to the session manager and the BLE state manager and keeps a refresh scheduled; onPause
 * undoes all three. On resume, on device-list changes and on account switches, onSetupCancelled
 * first pulls fresh devices and gateways into the adapter and the hosting HomeTabsActivity.
 * updateViewVisibility then picks the views from that result. onCreate must run before
 * onCreateView because it sets the activity field used there.
 */
package com.veldetro.myq.features.places;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.api.ble.BleStateManager;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.adapter.SwipeDeviceAdapter;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.DeviceRegistry;
import com.veldetro.myq.features.multiuser.AccountHeaderFragment;
import com.veldetro.myq.features.notifications.NotificationHelper;

import java.util.List;

/**
 * Lists the selected account's devices with swipe rows, switching between the empty state, a progress
 * bar and the list as loading and account switches happen.
 */
public class DevicesListFragment extends AccountHeaderFragment implements View.OnClickListener,
		BleStateManager.StateListener,
		AccountHeaderFragment.OnSwitchListener,
		DeviceRegistry.DeviceListListener {
	/**
	 * Created on the first non-empty device list and reused afterwards, so later loads only swap
	 * its items.
	 */
	private SwipeDeviceAdapter adapter;
	/**
	 * Set by onPrepareOptionsMenu; updateAddButtonVisibility reads it, so it relies on the menu
	 * having been prepared first.
	 */
	private Menu menu;
	private ListView listView;
	/**
	 * Last list read from the session manager; null until onSetupCancelled runs. Once loading is
	 * done, null or empty selects the empty state.
	 */
	private List<Device2> devices;
	private HomeTabsActivity activity;
	private Button addDeviceButton;
	private Button downloadAppButton;
	private ImageView inAppImageView;
	private View bannerView;
	@Override
	public void onResume() {
		super.onResume();
		AppServices.getSessionManager().addListener(this);
		AppServices.getSessionManager().scheduleRefresh();
		// Each registration here is paired with a removal in onPause, so callbacks only arrive
		// while the fragment is resumed.
		AppServices.getBleStateManager().addListener(this);
		// update the adapter
		onSetupCancelled();
		// Must follow onSetupCancelled, because the visibility choice reads the devices field that
		// call has just refreshed.
		updateViewVisibility();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parent = super.onCreateView(inflater, container,
				savedInstanceState);
		activity.setTitle(AppUtils.remapHubStringId(R.string.Devices));
		addHeaderView(R.layout.devices_list_view);
		setSwitchListener(this);
		listView = (ListView) parent.findViewById(R.id.devices_view);
		addDeviceButton = (Button)parent.findViewById(R.id.add_new_device);
		// The add button goes through onSwitchClicked, while the banner image and download button
		// share onClick.
		addDeviceButton.setOnClickListener(this::onSwitchClicked);
		bannerView = parent.findViewById(R.id.inapp_messaging_banner);
		downloadAppButton = (Button) bannerView.findViewById(R.id.download_new_app_button);
		inAppImageView = (ImageView)bannerView.findViewById(R.id.in_app_image);
		inAppImageView.setOnClickListener(this);
		downloadAppButton.setOnClickListener(this);
		setHasOptionsMenu(true);
		setMenuVisibility(true);
		// Forces onPrepareOptionsMenu to run again, so the menu is rebuilt for this fragment.
		getActivity().invalidateOptionsMenu();
		return parent;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (HomeTabsActivity) getActivity();
		NotificationHelper notificationHelper = new NotificationHelper();
		notificationHelper.register(getActivity());
		devices = null;
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Clearing first keeps repeated prepare calls from stacking duplicate items from the
		// inflated menu.
		menu.clear();
		MenuInflater inflater = new MenuInflater(activity);
		inflater.inflate(R.menu.menu_listview, menu);
		this.menu = menu;
		MenuItem placesItem =this.menu.findItem(R.id.manage_places);
		AppUtils.updateMenuVisibility(placesItem);
	}

	@Override
	public void onStateChanged(String deviceId, int state, String deviceType) {
		updateViewVisibility();
	}

	@Override
	public void onDeviceListChanged() {
		HomeTabsActivity activity = (HomeTabsActivity) getActivity();
		// getActivity() can be null once the fragment is detached. When the activity asks for a
		// tab reload, that replaces the in-place refresh below.
		if (activity != null && activity.shouldReloadTabs()) {
			activity.reloadTabs();
		} else {
			onSetupCancelled();
			updateViewVisibility();
		}
	}

	/**
	 * Does nothing unless isAdded() is true and getView() is non-null. Until the session reports the list as
	 * loaded, only the progress bar shows. After that, an empty or null list shows the empty state
	 * and the add button, and a non-empty list shows the list view.
	 */
	private void updateViewVisibility() {
		if (!isAdded() || getView() == null) {
			return;
		}
		if(AppServices.getSessionManager().isDeviceListLoaded()){
			if (devices == null || devices.isEmpty()) {
				ViewUtils.showView(getView(), R.id.empty_devices_container);
				ViewUtils.showView(getView(), R.id.add_new_device);
				ViewUtils.hideView(getView(), R.id.place_progressBar);
				ViewUtils.hideView(getView(), R.id.devices_view);
				// Overrides the showView call above, so the add button stays hidden when the app
				// state says devices cannot be managed.
				addDeviceButton.setVisibility(AppServices.getAppState().canManageDevices() ? View.VISIBLE : View.GONE);
				bindEmptyMessage(getView());
			} else {
				ViewUtils.hideView(getView(), R.id.empty_devices_container);
				ViewUtils.hideView(getView(), R.id.add_new_device);
				ViewUtils.hideView(getView(), R.id.place_progressBar);
				ViewUtils.showView(getView(), R.id.devices_view);
			}
		}else{
			ViewUtils.hideView(getView(), R.id.empty_devices_container);
			ViewUtils.hideView(getView(), R.id.add_new_device);
			ViewUtils.showView(getView(), R.id.place_progressBar);
			ViewUtils.hideView(getView(), R.id.devices_view);
		}
		// Runs on every branch, so the in-app banner is refreshed whatever state is shown.
		activity.displayInAppMessage(getView());
	}

	/**
	 * Reads non-gateway devices and gateways from the session manager. A non-empty list fills the
	 * adapter and is passed to the activity. An empty or null list with an existing adapter clears
	 * it and shows the progress bar. With no adapter yet, an empty list changes nothing. Gateways
	 * are handed to the activity in every case.
	 */
	private void onSetupCancelled() {

		devices = AppServices.getSessionManager().getNonGatewayDevices();
		List<Device2> gateways = AppServices.getSessionManager().getGatewayDevices();
		if(devices != null && !devices.isEmpty()) {
			
			if (adapter == null){
				adapter = new SwipeDeviceAdapter(activity, devices);
				listView.setAdapter(adapter);
			}
			else {
				adapter.replaceItems(devices);
				adapter.notifyDataSetChanged();
			}
			activity.setDevices(devices);
		} else if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
			if(isAdded() && getView() !=null){
				ViewUtils.showView(getView(), R.id.place_progressBar);
			}
		}
		if (activity != null){
			activity.setGateways(gateways);
		}
	}

	/**
	 * Reapplies the manage-devices permission to the add button and the places menu item after an
	 * account switch.
	 */
	private void updateAddButtonVisibility() {
		addDeviceButton.setVisibility(AppServices.getAppState().canManageDevices() ? View.VISIBLE : View.GONE);
		MenuItem placesItem =this.menu.findItem(R.id.manage_places);
		AppUtils.updateMenuVisibility(placesItem);
	}

	private void onSwitchClicked(View v) {
		activity.openAddDevice();
	}
	@Override
	public void onSwitched(boolean isMultiUser){
		AppServices.getSessionManager().scheduleRefresh();
		onSetupCancelled();
		updateAddButtonVisibility();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Only the device-view item is handled; returning false lets other handlers process any
		// other item.
		if(id ==R.id.device_view){
			activity.switchDeviceView();
			return true;
		}
		return false;
	}
	@Override
	public void onPause(){
		super.onPause();
		AppServices.getSessionManager().removeListener(this);
		AppServices.getSessionManager().cancelRefresh();
		AppServices.getBleStateManager().removeListener(this);
	}


	@Override
	public void onClick(View v) {
		// The banner's button and image both open the store listing; a click from any view then
		// re-runs the visibility update.
		if ((v == downloadAppButton) ||
				(v == inAppImageView)){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldetro.android.liftmaster.myq"));
			startActivity(intent);
		}
		updateViewVisibility();
	}
}
