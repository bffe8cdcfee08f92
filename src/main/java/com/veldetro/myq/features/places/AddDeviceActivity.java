/*
 * Hosts the add-device and device-edit screens as a sequence of fragments. onCreate picks the
 * first screen from the "target_fragment" extra, and later screens call the public show and handle
 * methods to move on. A few flags set at start-up steer the later steps. editFlow and learnFlow
 * record which entry point was used and make the back and restart paths close the activity, while
 * isSmartHub, copied from the feature flag, chooses smart-hub screens over the older sensor
 * screens. Two counters bound retries before the user is sent to a FAQ, and onBackPressed maps the
 * current content tag to cancel, restart, leave or ignore.
 */
package com.veldetro.myq.features.places;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.analytics.AnalyticsTimer;
import com.veldetro.myq.features.places.devices.AddDeviceLearnFragment;
import com.veldetro.myq.features.places.devices.AddDeviceSelectionFragment;
import com.veldetro.myq.features.places.devices.DeviceInfoFragment;
import com.veldetro.myq.features.places.devices.FilterableListFragment;
import com.veldetro.myq.features.places.devices.LearnDeviceFragment;
import com.veldetro.myq.features.places.devices.LearnDeviceListFragment;
import com.veldetro.myq.features.places.devices.LockSettingsFragment;
import com.veldetro.myq.features.places.devices.RegisterDeviceNameFragment;
import com.veldetro.myq.features.places.devices.SensorErrorFragment;
import com.veldetro.myq.features.places.devices.SensorPairingFragment;
import com.veldetro.myq.features.places.devices.SensorPairingFragment2;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceFaqActivity;
import com.veldetro.myq.features.setup.bhub.LockDiscoveryErrorFragment;
import com.veldetro.myq.features.setup.bhub.SetupBhubLockPairingFragment;
import com.veldetro.myq.features.setup.bhub.SetupSelectBhubPairingDeviceTypeFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubInstallSensorVideoActivity;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubPullTabSensorFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubQuestionsFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubSelectGdoBrandFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubSensorResultFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubSensorStepFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubStepFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubTestSensorFragment;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubWarningFragment;
import com.veldetro.myq.ui.BaseHeaderFragment;
import com.veldetro.myq.ui.WebViewFragment;

import java.util.HashMap;

public class AddDeviceActivity extends SessionActivity {
  /**
   * Set true by the "change_name", "lock_settings", "learn_explanation_only" and
   * "sensor_questions" entry points. It makes restartAddDevice, and back on the sensor check and
   * questions screens, close the activity instead of stepping back.
   */
  private boolean editFlow = false;
  /**
   * Set only by the "learn_explanation" entry point; showDeviceNameRegister then closes the
   * activity instead of showing the name screen.
   */
  private boolean learnFlow = false;
  /**
   * Counts showSmartHubPairing calls made under the smart-hub flag; reset to zero when starting at
   * "sgh_test_door_sensor".
   */
  private int sensorTestCount = 0;
  /**
   * Counts handleLockPairFailure calls; reset when starting at either lock entry point.
   */
  private int lockPairAttempts = 0;
  private boolean isSmartHub = false;

  /**
   * Device type the user picked, read from the "userDeviceChoice" extra, passed on through it
   * again and sent with add-device analytics events.
   */
  private String userDeviceChoice;

  /**
   * Opens the FAQ screen for the given device type and finishes this activity, so back from the
   * FAQ does not return to the failed step.
   */
  private void openDeviceFaq(String deviceName) {
    Intent intent = new Intent(this, SetupDeviceFaqActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("device_type", deviceName);
    startActivity(intent);
    finish();
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  /**
   * Edit and smart-hub flows just close. Otherwise a new instance starts at the device selection
   * screen, carrying userDeviceChoice forward, and this one finishes with the slide reversed so it
   * looks like going back.
   */
  private void restartAddDevice() {
    if (editFlow || isSmartHub) {
      closeActivity();
    } else {
      Intent intent = new Intent(this, AddDeviceActivity.class);
      intent.putExtra("target_fragment", "add_device");
      intent.putExtra("userDeviceChoice", userDeviceChoice);
      startActivity(intent);
      finish();
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
  }

  /**
   * pairingMethod goes to the fragment as "learning_device" and skipExplanation as
   * "gdo_explanation1"; shouldReplaceContent chooses between replacing the shown screen and
   * pushing on top of it.
   */
  public void showLearnExplanation(int pairingMethod, boolean skipExplanation, boolean shouldReplaceContent) {
    AddDeviceLearnFragment fragment = new AddDeviceLearnFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("learning_device", pairingMethod);
    bundle.putBoolean("gdo_explanation1", skipExplanation);
    fragment.setArguments(bundle);
    AppLogger.debug(this, "Should return home: " + getEditFlow());
    if (shouldReplaceContent) {
      setContentFragment(fragment, "learn_explanation");
    } else {
      pushFragment(fragment, "learn_explanation");
    }
  }

  public void showDeviceNameRegister(Device2 device) {
    // When learnFlow is set, the name step is skipped and the activity closes.
    if (learnFlow) {
      closeActivity();
    } else {
      // Only shows the name screen for a known device, unless that device is a hub device and this one is a garage door opener
      Device2 existingDevice = Device2.findDevice(device.getGatewayId());
      // When no device matches the gateway id, nothing is pushed and the current screen stays.
      if (existingDevice != null && !(existingDevice.isHubDevice() && device.isGarageDoorOpener())) {
        RegisterDeviceNameFragment fragment = new RegisterDeviceNameFragment();
        fragment.setDevice(device);
        pushFragment(fragment, "device_name_register");
      }
    }
  }

  /**
   * Create a filterable list and replace the current contents.
   *
   * @param options  The options to use for searching.
   * @param listener The listener to be invoked when an item is picked.
   * @param title    The title for the search.
   */
  public void showFilterableList(HashMap<String,String> options, FilterableListFragment.OnItemPickedListener listener, String title) {
    FilterableListFragment fragment = new FilterableListFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("search_arg", options);
    fragment.setArguments(bundle);
    fragment.setListener(listener);
    fragment.setTitle(title);
    swapFragment(fragment, "filterable_list");
  }

  /**
   * Stored so that restartAddDevice and the analytics calls in onBackPressed and logPairFailure
   * carry the choice.
   */
  public void setUserDeviceChoice(String userDeviceChoice) {
    this.userDeviceChoice = userDeviceChoice;
  }

  public void showWebView(String webViewUrl, boolean replaceContent) {
    WebViewFragment webFragment = new WebViewFragment();
    webFragment.setUrl(webViewUrl);
    if (replaceContent) {
      setContentFragment(webFragment, "web_view");
    } else {
      pushFragment(webFragment, "web_view");
    }
  }

  public void showLearnDevice(int pairingMethod) {
    BaseHeaderFragment fragment;
    // Both fragment kinds get the same "learning_device" argument; the preference only picks the
    // list screen or the single-device screen.
    if (AppServices.getPreferences().isLearnDeviceListEnabled()) {
      fragment = new LearnDeviceListFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("learning_device", pairingMethod);
      fragment.setArguments(bundle);
    } else {
      fragment = new LearnDeviceFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("learning_device", pairingMethod);
      fragment.setArguments(bundle);
    }

    pushFragment(fragment, "learn_device");
  }

  public void isGpsDisabled() {
    SensorPairingFragment fragment = new SensorPairingFragment();
    pushFragment(fragment, "door_sensor_check");
  }

  /**
   * Replaces the current content, unlike showLoginScreen, which pushes the same choice of screen
   * on top. onCreate uses this for the "door_sensor_check" entry point.
   */
  public void scheduleRefresh() {
    SetupBaseFragment fragment;
    String tag;
    if (isSmartHub) {
      fragment = new SmartHubPullTabSensorFragment();
      tag = "sgh_remove_tab_sensor";
    } else {
      fragment = new SensorPairingFragment();
      tag = "door_sensor_check";
    }
    setContentFragment(fragment, tag);
  }

  public void showLoginScreen() {
    SetupBaseFragment fragment;
    String tag;
    if (isSmartHub) {
      fragment = new SmartHubPullTabSensorFragment();
      tag = "sgh_remove_tab_sensor";
    } else {
      fragment = new SensorPairingFragment();
      tag = "door_sensor_check";
    }
    pushFragment(fragment, tag);
  }

  public void onDeviceMismatch() {
    // Reads the feature flag directly rather than isSmartHub. Both screens share the
    // "sensor_questions" tag, so onBackPressed treats them alike.
    pushFragment(FeatureFlags.getInstance().isSmartHub() ? new SmartHubSelectGdoBrandFragment() : new SmartHubQuestionsFragment(), "sensor_questions");
  }

  public void showSensorCommunicating() {
    pushFragment(new SensorPairingFragment2(), "sensor_communicating");
  }

  @Override
  public void onBackPressed() {
    // Each case groups screens by what back should do; tags not listed fall to the default stack
    // handling.
    String requestTag = getContentTag();
    switch (requestTag) {
      case "add_device":
      case "change_name":
        // Only leaving from the selection screen is logged as a cancel; leaving the name edit
        // screen is not.
        if (requestTag.equals("add_device")) {
          AnalyticsTimer.logAddDevice("AddedDevice_Cancel", userDeviceChoice);
        }
        closeActivity();
        AppLogger.debug(this, "Fragment now: " + requestTag);
        break;
      case "door_sensor_check":
      case "sensor_questions":
        if (editFlow) {
          closeActivity();
          break;
        }
        // Falls through to the default handling when not editing
      default:
        super.onBackPressed();
        break;
      case "install_instruction":
      case "setup_register_device_name":
        openPlaces();
        break;
      case "device_name_register":
      case "learn_device":
      case "learn_explanation":
      case "sensor_error":
        restartAddDevice();
        break;
      // Back does nothing on these pairing and result screens, so the back key cannot leave
      // mid-step.
      case "smart_hub_pairing_motor":
      case "smart_hub_pair_motor_success":
      case "setup_register_device":
      case "smart_hub_monitor_mode":
      case "smart_hub_program_door_error":
      case "sgh_sensor_pairing_result":
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final String lockId;
    final String serialNumber;

    // Runs before any early return below, so the add-device timing is marked for every entry
    // point.
    AnalyticsTimer.markDeviceAddStart();

    userDeviceChoice = getIntent().getStringExtra("userDeviceChoice");
    String targetFragment = getIntent().getStringExtra("target_fragment");
    String deviceIdentifier = getIntent().getStringExtra("gateway_id");

    // With lock pairing off both values are empty, so the "bhub_lock_pairing" entry point returns
    // below without showing anything.
    if (FeatureFlags.getInstance().isBhubLockPairingEnabled()) {
      lockId = getIntent().getStringExtra("lock_id");
      serialNumber = getIntent().getStringExtra("lock_serial_number");
    } else {
      lockId = "";
      serialNumber = "";
    }

    // Defaults to 0 when absent and is used only to build the smart-hub brand screen.
    int deviceCode = getIntent().getIntExtra("error_count", 0);

    if (deviceIdentifier != null) {
      // Select the gateway we are going to be looking after
      AppServices.getConfig().clear();
      AppServices.getConfig().setGatewayId(deviceIdentifier);
    }

    // Must run before the switch, since the "sensor_questions" case and scheduleRefresh read
    // isSmartHub.
    if (FeatureFlags.getInstance().isSmartHub()) {
      isSmartHub = true;
    }

    // With no target extra, the activity starts with no content fragment.
    if (targetFragment != null) {
      BaseFragment fragment;
      String tag;
      switch (targetFragment) {
        case "sgh_test_door_sensor":
          sensorTestCount = 0;
          fragment = new SmartHubTestSensorFragment();
          tag = targetFragment;
          break;
        case "sgh_sensor_top_panel":
          fragment = new SmartHubSensorStepFragment();
          tag = targetFragment;
          break;
        case "sgh_pair_to_motor":
          fragment = new SmartHubWarningFragment();
          tag = targetFragment;
          break;
        case "sgh_grab_tools":
          fragment = new SmartHubStepFragment();
          tag = targetFragment;
          break;
        // This case and "door_sensor_check" set their own content through helper methods and
        // return, skipping the setContentFragment call at the end.
        case "web_view":
          showWebView(getIntent().getStringExtra("webview_url"), true);
          return;
        case "change_name":
          editFlow = true;
          fragment = new DeviceInfoFragment();
          tag = targetFragment;
          break;
        case "lock_settings":
          editFlow = true;
          fragment = new LockSettingsFragment();
          tag = targetFragment;
          break;
        // Starting with "learn_explanation_only" shows the sensor check with editFlow set, so back
        // closes the activity. "learn_explanation" shows the same screen but sets learnFlow
        // instead.
        case "learn_explanation_only":
          editFlow = true;
          fragment = new SensorPairingFragment();
          tag = "door_sensor_check";
          break;
        case "sensor_questions":
          editFlow = true;
          fragment = isSmartHub ? SmartHubSelectGdoBrandFragment.FACTORY.create(deviceCode) : new SmartHubQuestionsFragment();
          tag = "sensor_questions";
          break;
        case "learn_explanation":
          learnFlow = true;
          fragment = new SensorPairingFragment();
          tag = "door_sensor_check";
          break;
        case "door_sensor_check":
          scheduleRefresh();
          return;
        case "add_device":
          fragment = new AddDeviceSelectionFragment();
          tag = "add_device";
          break;
        case "add_lock_gdo":
          lockPairAttempts = 0;
          fragment = new SetupSelectBhubPairingDeviceTypeFragment();
          tag = "bhub_select_device_type";
          break;
        case "bhub_lock_pairing":
          // Both lock values are required; with either one missing, no screen is shown.
          if (TextUtils.isEmpty(lockId) || TextUtils.isEmpty(serialNumber)) {
            return;
          }
          lockPairAttempts = 0;
          fragment = SetupBhubLockPairingFragment.Companion.newInstance(lockId, serialNumber);
          tag = "bhub_lock_pairing";
          break;
        // An unknown target is logged and leaves the activity without content.
        default:
          AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected tag");
          return;
      }
      setContentFragment(fragment, tag);
    }
  }

  public boolean getEditFlow() {
    return editFlow;
  }

  public void goHome() {
    // Go to the home screen
    Intent intent = new Intent(this, HomeTabsActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  /**
   * Without the smart-hub flag, every call shows the sensor error screen; with it, the count
   * decides between the result screen and the FAQ.
   */
  public void showSmartHubPairing() {
    Fragment fragment;
    String tag;
    if (!FeatureFlags.getInstance().isSmartHub()) {
      fragment = new SensorErrorFragment();
      tag = "sensor_error";
    } else {
      sensorTestCount++;
      // Send them to the FAQ
      if (sensorTestCount > 1) {
        Intent intent = new Intent(this, SetupDeviceFaqActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("device_type", "smarthub");
        intent.putExtra("target_fragment", "sgh_test_door_sensor");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        return;
      }
      boolean skipEmptyMessage = false;
      fragment = SmartHubSensorResultFragment.newInstance(skipEmptyMessage);
      tag = "sgh_sensor_pairing_result";
    }
    pushFragment(fragment, tag);
  }

  /**
   * Attempts 1 and 2 show the error screen over the pairing step, which back returns to and which
   * asks for the pairing again; the third opens the lock FAQ. The count resets on "add_lock_gdo"
   * and "bhub_lock_pairing".
   */
  public void handleLockPairFailure() {
    lockPairAttempts++;

    if (lockPairAttempts > 2) {
      openDeviceFaq("lockitron");
    } else {
      String errorTitle = getString(R.string.Sorry);
      String errorMessage = getString(R.string.looks_like_we_could_not_pair_lock);
      pushFragment(LockDiscoveryErrorFragment.newInstance(errorTitle, errorMessage), "bhub_error");
    }
  }

  /**
   * Same as goHome, but also adds FLAG_ACTIVITY_NEW_TASK.
   */
  public void goHomeClearTop() {
    Intent intent = new Intent(this, HomeTabsActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  public void closeActivity() {
    AppLogger.debug(this, "Finishing activity");
    finish();
  }

  /**
   * Logs a failed add with the same device choice used for the cancel event.
   */
  public void logPairFailure() {
    AnalyticsTimer.logAddDevice("AddedDevice_Failure", userDeviceChoice);
  }

  /**
   * Starts the video screen without finishing, so back returns here.
   */
  public void showSensorVideo() {
    Intent intent = new Intent(this, SmartHubInstallSensorVideoActivity.class);
    startActivity(intent);
  }
}
