/*
 * Lets the user rename the currently selected gateway. It reads the gateway id and an attribute
 * value when created, and refills an edit field with the stored name on each start. On Save it
 * checks the trimmed input before asking DeviceAttributeClient to store it. The save reports back
 * through a callback that dismisses the loading dialog and goes back on success;
 * onDeviceSetAttributeComplete handles results delivered through the listener interface.
 */
package com.veldetro.myq.features.places;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldetro.account.device.ActionResult;
import com.veldetro.account.device.DeviceAttributeClient;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.network.MessageHelper;
import com.veldetro.myq.network.NetworkHelper;
import com.veldetro.myq.ui.BaseHeaderFragment;

public class EditGatewayNameFragment extends BaseHeaderFragment
    implements DeviceAttributeClient.SetAttributeListener {

  protected TextView label;
  protected String gatewayId;
  private EditText nameEdit;
  /**
   * The device's rank when the device is found, otherwise the config's device attribute; it is
   * sent with the new name.
   */
  private int deviceAttribute;
  /**
   * Cast from getActivity in onCreate, so the host must be a SessionActivity; onCreateView and the
   * later callbacks use it.
   */
  private SessionActivity baseActivity;
  private DeviceAttributeClient deviceAttributeClient;

  /**
   * Used as the OK action of the success dialog, so confirming it leaves the screen.
   */
  private final DialogInterface.OnClickListener dismissListener = (dialogInterface, i) -> dismissErrorDialog(dialogInterface, i);

  private void handleSaveResult(final Activity activity, boolean success) {
    // Dismisses the saving dialog first in both outcomes, then goes back on success or shows a
    // failure message.
    baseActivity.getDialogHelper().dismissAll();

    if (success) {
      // If the save was successful, go back to the previous screen
      activity.onBackPressed();
    } else {
      baseActivity.getDialogHelper().showMessage(R.string.DeviceUpdateFailed);
    }
  }

  private void dismissErrorDialog(DialogInterface dialog, int which) {
    // The fragment may be detached by the time the dialog is closed.
    if (getActivity() != null) {
      getActivity().onBackPressed();
    }
  }

  private void saveDeviceName(Device2 device, View view) {
    // Nothing happens without a device or when the network check fails.
    if (device != null) {
      final Activity activity = getActivity();
      if (NetworkHelper.getInstance().ensureNetworkConnected(activity, true)) {
        // Example: "  Garage " becomes "Garage"; input of only spaces trims to empty and gets the
        // empty-name message.
        String value = nameEdit.getText().toString().trim();
        if (value.isEmpty()) {
          baseActivity.getDialogHelper().showMessage(getString(R.string.EmptyDeviceNameErrorMessage));
        } else if (device.getName().equals(value)) {
          // An unchanged name counts as done, with no server call.
          activity.onBackPressed();
        } else if (!AppServices.getSessionManager().isGatewayNameUnique(value)) {
          baseActivity.getDialogHelper().showMessage(getString(R.string.ExtantNamePopupMessage), getString(R.string.ExtantNamePopupTitle));
        } else {
          // The loading dialog stays until handleSaveResult or onPause dismisses it.
          baseActivity.getDialogHelper().showTitledMessage(0, R.string.SavingNameLoading);
          deviceAttributeClient.setDeviceName(gatewayId, deviceAttribute, value, success -> handleSaveResult(activity, success));
        }
      }
    }
  }

  private void refreshNameField() {
    // Guarded because the field may not exist yet. On each start it overwrites the field with the
    // stored name.
    if (nameEdit != null) {
      nameEdit.setText(AppServices.getSessionManager().getDeviceName(gatewayId, getActivity()));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    addCustomLayout(R.layout.fragment_edit_device);
    baseActivity.setTitle(R.string.EditGatewayNameNavLabel);
    showRightButtonOnly(R.string.Save);

    deviceAttributeClient = new DeviceAttributeClient(true);

    label = (TextView) view.findViewById(R.id.label);

    // Get the edit field
    nameEdit = (EditText) view.findViewById(R.id.edit_deviceedit_device_name);

    // Get the device
    final Device2 device = Device2.findDevice(gatewayId);

    // Set the hint from the device, if there is one
    if (device != null) {
      // The hint shows the device's error message text.
      String message = device.getErrorMessage(getActivity());
      nameEdit.setHint(message);
    }

    View.OnClickListener listener = view1 -> saveDeviceName(device, view1);
    // Set the save button onClick
    rightButton.setOnClickListener(listener);

    Button sensorSetupButton = (Button) view.findViewById(R.id.button_deviceedit_sensor_setup);
    // The shared layout has device buttons this screen does not use, so both are hidden.
    sensorSetupButton.setVisibility(View.GONE);
    Button removeDeviceButton = (Button) view.findViewById(R.id.button_deviceedit_program_opener);
    removeDeviceButton.setVisibility(View.GONE);

    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    baseActivity = (SessionActivity) getActivity();
    // Read here, before onCreateView, so the view and the save path use one id for this fragment's
    // life.
    gatewayId = getGatewayId();
    deviceAttribute = getDeviceAttribute();
  }

  protected String getGatewayId() {
    return AppServices.getConfig().getGatewayId();
  }

  protected int getDeviceAttribute() {
    Device2 device = Device2.findDevice(AppServices.getConfig().getGatewayId());
    // Looks the device up by the config's gateway id and falls back to the config value when none
    // matches.
    if (device != null) {
      return device.getRank();
    }
    // Default in the case where no device is found
    return AppServices.getConfig().getDeviceAttribute();
  }

  @Override
  public void onPause() {
    super.onPause();

    baseActivity.getDialogHelper().dismissAll();
    // The null check covers a pause before onCreateView has created the client.
    if (deviceAttributeClient != null) {
      deviceAttributeClient.reset();
    }
    if (nameEdit != null) {
      ViewUtils.hideKeyboard(getContext(), nameEdit);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    View v = getView();

    // The serial number is looked up from the config's gateway id, not from the stored gatewayId
    // field.
    ViewUtils.setSerialNumber(baseActivity, v, Device2.getSerialNumberFor(AppServices.getConfig().getGatewayId()));

    refreshNameField();
  }

  @Override
  public void onDeviceSetAttributeComplete(Device2 device, String attributeName, ActionResult actionResult) {
    MessageHelper dialogHelper = baseActivity.getDialogHelper();
    dialogHelper.dismissAll();

    // On success, the screen waits for the user to tap OK before leaving; on failure it shows the
    // result's message and stays.
    if (actionResult.isSuccess()) {
      // Inform the user and move back to the previous screen when they tap OK
      dialogHelper.showMessage(R.string.SavingNameSuccessful, dismissListener);
    } else {
      dialogHelper.showMessage(actionResult.getMessage());
    }
  }
}
