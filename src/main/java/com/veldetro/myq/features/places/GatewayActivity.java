/*
 * Routes gateway-related requests to a screen. onCreate reads the "requested_fragment" extra and
 * sets one matching fragment as content. Two helpers start AddDeviceActivity with a
 * "target_fragment" extra, for adding a device or editing a name; neither finishes this activity,
 * so back from AddDeviceActivity returns here.
 */
package com.veldetro.myq.features.places;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.devices.GatewaySerialFragment;
import com.veldetro.myq.features.wifi.ConnectingHubFragment;
import com.veldetro.myq.features.wifi.NetworkSelectFragment;

public class GatewayActivity extends SessionActivity {

  public void openAddDevice() {
    Intent intent = new Intent(this, AddDeviceActivity.class);
    intent.putExtra("target_fragment", "add_device");
    startActivity(intent);
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  /**
   * Starts the "change_name" entry point of AddDeviceActivity, which sets editFlow there.
   */
  public void scheduleRefresh() {
    Intent intent = new Intent(this, AddDeviceActivity.class);
    intent.putExtra("target_fragment", "change_name");
    startActivity(intent);
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Read from "requested_fragment", a different key from the "target_fragment" used by
    // AddDeviceActivity.
    String target_fragment = getIntent().getStringExtra("requested_fragment");
    Fragment fragment;
    if (target_fragment != null) {
      String tag;
      switch (target_fragment) {
        case "register_gateway":
          fragment = new RegisterGatewayFragment();
          tag = "register_gateway";
          break;
        case "gateway_info":
          fragment = new GatewayInfoFragment();
          // The id comes from this intent's "gateway_id" extra and is null when that extra is
          // absent.
          String gwID = getIntent().getStringExtra("gateway_id");
          ((GatewayInfoFragment)fragment).setGatewayId(gwID);
          boolean off = getIntent().getBooleanExtra("from_amazon_deep_link", false);
          // Only a true extra sets the flag; otherwise the fragment keeps its own default.
          if (off) {
            ((GatewayInfoFragment)fragment).setFromAmazonDeepLink(true);
          }
          tag = "gateway_info";
          break;
        case "nest_info":
          fragment = new NestDeviceListFragment();
          tag = "nest_info";
          break;
        case "wifi_setup":
          fragment = new NetworkSelectFragment();
          tag = "wifi_setup";
          break;
        case "wifi_connect":
          fragment = new ConnectingHubFragment();
          // Shares the "wifi_setup" tag with the network selection screen.
          tag = "wifi_setup";
          break;
        case "change_gw_name":
          fragment = new EditGatewayNameFragment();
          tag = "change_gw_name";
          break;
        case "camera_info":
          fragment = new GatewaySerialFragment();
          // Shares the "change_gw_name" tag with the name edit screen.
          tag = "change_gw_name";
          break;
        case "device_offline":
          fragment = OfflineInstructionsFragment.newInstance(getIntent().getStringExtra("gateway_id"));
          tag = "device_offline";
          break;
        // Unknown values are logged and no content is set; a missing extra also sets none.
        default:
          AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected requestTag");
          return;
      }

      setContentFragment(fragment, tag);
    }
  }
}
