/*
 * Shows bulleted recovery steps for an offline gateway and lets the step carrying the
 * update-settings link start a setup flow. onCreateView reads the device id from the arguments.
 * addInstructionItems then inflates one bullet row per string of the instruction array, replacing
 * the first step for the ethernet gateway type. For that type the row containing the link is
 * hidden. For other types, the link picks a request tag and device type from the gateway type and
 * launches SetupDeviceActivity through launchSetup. Instances come from newInstance, which stores
 * the id under "device_id".
 */
package com.veldetro.myq.features.places;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.LinkSpan;
import com.veldetro.myq.features.setup.SetupDeviceActivity;

import java.util.HashMap;

/**
 * Lists instructions that users should follow if their gateway reported offline.
 * <p>
 * The device id is passed in the arguments under "device_id".
 */
public final class OfflineInstructionsFragment extends BaseFragment {

	public static final Companion Companion = new Companion(null);
	/**
	 * Replaced in onCreateView by the "device_id" argument; a bundle without that key sets it to
	 * null.
	 */
	private String deviceId = "";
	private HashMap viewCache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_offline_instructions, container, false);
		getBaseActivity().setBackButtonEnabled(true);
		getBaseActivity().setTitle(R.string.Offline);

		Bundle bundle = getArguments();
		if (bundle != null) {
			String string = bundle.getString("device_id");
			deviceId = string;
		}

		addInstructionItems(view, inflater);

		return view;
	}

	private final void addInstructionItems(View view, LayoutInflater inflater){
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_list_container);
		String[] instructions = getResources().getStringArray(R.array.device_offline_instructions);
		// Looked up once per layout and captured by the link listener below, so a click uses the
		// type found when the rows were built.
		String deviceType = AppUtils.getGatewayType(deviceId);
		if (kotlin.jvm.internal.Intrinsics.areEqual((Object) deviceType, (Object) "ethernetgateway")){
			// Only the first step changes for ethernet gateways, which assumes the array has at
			// least one entry.
			instructions[0] = getString(R.string.are_devices_powered_up);
		}
		for (String instructionString : instructions){
			View itemView = inflater.inflate(R.layout.list_bullet_item, layout, false);
			TextView textItem = (TextView) itemView.findViewById(R.id.text_bullet_item);
			ImageView dotItem = (ImageView)itemView.findViewById(R.id.image_bullet_item);
			dotItem.setImageResource(R.drawable.ic_blue_dot);
			textItem.setText(instructionString);
			layout.addView(itemView);
			CharSequence instruction = textItem.getText().toString();
			// Only rows whose text contains the link phrase get the clickable span and the
			// ethernet hiding rule.
			if (instruction.toString().contains(getString(R.string.tap_to_update_settings))){
				hideIfEthernetGateway(itemView, deviceType);
				LinkSpan.makeClickable(textItem, getString(R.string.tap_to_update_settings),
						R.color.blue_accent, new LinkSpan.OnLinkClickListener() {
					// Opens the setup flow that matches the gateway type.
					@Override
					public final void onClick() {
						// Matches on the string's hash and then confirms with equals, so a hash
						// collision still falls out through the return. Both "hub" and "smarthub"
						// open the LED colour step with type "smarthub". For example, "hub" gives
						// tag "smart_hub_choose_led_color" and type "smarthub". A null or unlisted
						// type does nothing.
						if (deviceType != null){
							switch (deviceType.hashCode()) {
							case -600752500: {
								if (!deviceType.equals("smarthub")) {
									return;
								}
								launchSetup(OfflineInstructionsFragment.this, "smart_hub_choose_led_color"
										, "smarthub");
								return;
							}
							case 672150439: {
								if (!deviceType.equals("wifigdogateway")) {
									return;
								}
								launchSetup(OfflineInstructionsFragment.this, "setup_wgdo_wall_control"
										, "wifigdogateway");
								return;
							}
							case 103669: {
								if (!deviceType.equals("hub")) {
									return;
								}
								launchSetup(OfflineInstructionsFragment.this, "smart_hub_choose_led_color"
										, "smarthub");
								return;
							}
							case 1342256642: {
								if (!deviceType.equals("wifirjo")) {
									return;
								}
								launchSetup(OfflineInstructionsFragment.this, "setup_rjo_wall_control"
										, "wifirjo");
								return;
							}
							default: return;
							}
						}
					}
				});
			}
		}
	}

	private final void hideIfEthernetGateway(View view, String deviceType){
		if (kotlin.jvm.internal.Intrinsics.areEqual((Object) deviceType, (Object) "ethernetgateway")) {
			view.setVisibility(View.GONE);
		}
	}
	/**
	 * Passes the request tag, the formatted device name as "device_ssid", the type, and a true
	 * "update_wifi_settings" flag. It then finishes the host activity, so going back does not
	 * return to these instructions.
	 */
	private final void startSetupActivity(String requestTag, String deviceType){

		Intent setupIntent = new Intent(getBaseActivity(), SetupDeviceActivity.class);
		setupIntent.putExtra("request_tag", requestTag);
		setupIntent.putExtra("device_ssid",
				AppUtils.formatDeviceName(deviceId));
		setupIntent.putExtra("device_type",
				deviceType);
		setupIntent.putExtra("update_wifi_settings", true);
		startActivity(setupIntent);
		getBaseActivity().finish();

	}
	/**
	 * Static bridge the anonymous link listener calls to reach the private startSetupActivity on
	 * the given fragment.
	 */
	public static final void launchSetup(OfflineInstructionsFragment offlineInstructionsFragment, String requestTag, String deviceType) {
		offlineInstructionsFragment.startSetupActivity( requestTag, 	 deviceType) ;
	}

	public static final OfflineInstructionsFragment newInstance(String deviceId) {
		return OfflineInstructionsFragment.Companion.newInstance(deviceId);
	}

	/**
	 * Creates instances of the fragment with their arguments.
	 */
	public static final class Companion {
		private Companion() {
		}

		/**
		 * Delegates to the private constructor; the static Companion field is built through it
		 * with a null marker.
		 */
		public Companion(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
			this();
		}

		/**
		 * Stores the id under the same "device_id" key that onCreateView reads back.
		 */
		public final OfflineInstructionsFragment newInstance(String deviceId) {
			OfflineInstructionsFragment fragment = new OfflineInstructionsFragment();
			Bundle args = new Bundle();
			args.putString("device_id", deviceId);
			fragment.setArguments(args);
			return fragment;
		}
	}

	public void clearViewCache() {
		if (viewCache != null) {
			viewCache.clear();
		}
	}

	/**
	 * Drops cached view references once the view is destroyed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearViewCache();
	}
}
