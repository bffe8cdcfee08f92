/*
 * Shows the devices of one group, named by the "GatewayId" argument, as cards in a grid under a
 * heading with the gateway's name. loadDevices pulls the group from the session manager on resume
 * and on each device-list change. It creates the adapter on the first non-empty result and
 * replaces or clears its items afterwards. onCreate must run first, as it sets the activity field
 * that onCreateView and loadDevices use.
 */
package com.veldetro.myq.features.places;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.adapter.DeviceCardPagerAdapter;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.DeviceRegistry;

import java.util.List;

public class PlaceDevicesFragment extends Fragment implements
		DeviceRegistry.DeviceListListener{
	private GridView devicesGrid;
	private DeviceCardPagerAdapter adapter ;
	private List<Device2> devices;
	private String gatewayId;
	private HomeTabsActivity activity;
	private TextView gatewayNameView;
	@Override
	public void onResume() {
		super.onResume();
		AppServices.getSessionManager().addListener(this);
		loadDevices();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.places_gridview, container, false);
		activity.setTitle(AppUtils.remapHubStringId(R.string.Devices));
		Bundle arguments = getArguments();
		// The bundle from getArguments() is dereferenced without a null check, so it must always carry it; a
		// missing "GatewayId" leaves gatewayId null.
		gatewayId = arguments.getString("GatewayId");
		gatewayNameView = (TextView)parent.findViewById(R.id.text_gateway_name);
		devicesGrid = (GridView) parent.findViewById(R.id.devices_view);
		return parent;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (HomeTabsActivity) getActivity();
		devices = null;

	}
	@Override
	public void onPause(){
		super.onPause();
		// The session listener is dropped on pause only while the host's current fragment tag
		// contains "GridView"; otherwise it stays until onDestroy removes it.
		if (activity.getCurrentFragmentTag().contains("GridView")){
			AppServices.getSessionManager().removeListener(this);
		}

	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		AppServices.getSessionManager().removeListener(this);
	}

	private void loadDevices() {
		devices = AppServices.getSessionManager().getDevicesByGroup(gatewayId);
		AppLogger.debug(this, "Loading devices from list: ");
		if(devices != null && !devices.isEmpty()){
			for(Device2 dev: devices)
				AppLogger.debug(this, dev.toString());
			// The heading uses the structure string for auxiliary gateways and the hub string
			// otherwise. If the gateway id is not found, the text is left as it was.
			Device2 gateway = Device2.findDevice(gatewayId);
			if (gateway != null){
				String gatewayName =gateway.getDisplayName(activity);
				if (gateway.isAuxiliaryType()){
					gatewayNameView.setText(activity.getString(R.string.Nest_Strurcture, gatewayName));
				}else {
					gatewayNameView.setText(activity.getString(AppUtils.remapHubStringId(R.string.Hub_Name), gatewayName));
				}
			}
			if(adapter == null) {
				adapter = new DeviceCardPagerAdapter(
						activity, devices,R.layout.device_row_grid);
				devicesGrid.setAdapter(adapter);
				// A new adapter already holds the list, so the notify at the end is skipped for
				// it.
				return;
			}
			else
				adapter.replaceItems(devices);
		} else if(adapter != null) {
			// An empty or null group clears an existing adapter; with no adapter yet, the method
			// returns without touching the grid.
			adapter.clear();
		} else {
			return;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDeviceListChanged() {
		loadDevices();
	}
}
