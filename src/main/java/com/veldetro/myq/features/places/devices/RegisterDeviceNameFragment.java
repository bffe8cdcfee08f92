/*
 * Lets the user name a device that has just been added, then moves on in the add flow. The device
 * comes from setDevice or, if none was set, from the configured device id during onCreateView;
 * that method also picks Smart Hub garage door wording and writes the device id and rank to
 * config. Tapping the right button checks the trimmed name: an unchanged name skips the server, a
 * name already in use shows an error, and a new name is sent through DeviceAttributeClient. A
 * successful onUpdateNameComplete links the device to the gateway, and continueSetup then opens
 * Smart Hub install steps or returns home.
 */
package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.account.device.DeviceAttributeClient;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.analytics.AnalyticsTimer;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubInstallFragment;
import com.veldetro.myq.ui.BaseHeaderFragment;

/**
 * This fragment is used to set the initial name of the added device.
 */

public class RegisterDeviceNameFragment extends BaseHeaderFragment implements DeviceAttributeClient.NameUpdateListener
{
    private AddDeviceActivity activity;
    private EditText nameEdit;
    /**
     * Set by setDevice before the view is created, or looked up from config in onCreateView when
     * it was not.
     */
    private Device2 device;
    /**
     * The device's gateway, looked up only when device came from setDevice; continueSetup reads it
     * to choose the next screen.
     */
    private Device2 existingDevice;

    /**
     * Validates the device name entered by the user and saves it.
     **/
    private void saveDeviceName()
    {
        ViewUtils.hideKeyboard(getActivity(), getView());

        // Trimming means a name made only of spaces counts as empty.
        String deviceNameString = nameEdit.getText().toString().trim();

        // Check to see if a name was entered
        if (deviceNameString.isEmpty())
        {
            activity.getDialogHelper().showMessage(getString(R.string.EmptyDeviceNameErrorMessage));
        }
        else if (device != null)
        {
            // An unchanged name needs no update.
            if (device.getName().equals(deviceNameString))
            {
                continueSetup();
            }
            else if (!AppServices.getSessionManager().isNonGatewayNameUnique(deviceNameString))
            {
                activity.getDialogHelper().showMessage(getString(R.string.ExtantNamePopupMessage),
                        getString(R.string.ExtantNamePopupTitle));
            }
            else
            {
                // Show a loading screen
                activity.getDialogHelper().showTitledMessage(0, R.string.SavingNameLoading);

                // The device id goes out as the serial number, together with the device's rank.
                String serialNumber = device.getDeviceId();
                int deviceNumber = device.getRank();

                // The result comes back to onUpdateNameComplete on this fragment, which dismisses
                // the saving message.
                new DeviceAttributeClient(true).setDeviceName(serialNumber, deviceNumber, deviceNameString, this);
            }
        }
        else
        {
            // With no device there is nothing to name, so an add-failed message is shown.
            activity.getDialogHelper().showMessage(R.string.DeviceAddFailed);
        }
    }

    private void continueSetup()
    {
        // Only a garage door opener on a hub gateway goes on to install instructions; when
        // existingDevice is null, as when the device came from config, setup goes home.
        if (existingDevice != null && existingDevice.isHubDevice() && device.isGarageDoorOpener())
        {
            activity.pushFragment(new SmartHubInstallFragment(), "install_instruction");
        }
        else
        {
            activity.goHome();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        addCustomLayout(R.layout.fragment_register_device_name);

        activity = (AddDeviceActivity) getActivity();

        final int stringId = R.string.AddNewDeviceNavLabel;
        getActivity().setTitle(stringId);
        final int stringRightId = R.string.NestFinishChoosingHome;
        // The right button reads NestFinishChoosingHome unless the Smart Hub case below replaces
        // it with Next.
        showRightButtonOnly(stringRightId);

        nameEdit = customView.findViewById(R.id.edit_register_device_name);
        TextView smartHubSuccessText = customView.findViewById(R.id.smart_hub_success_text);
        TextView enterNameText = customView.findViewById(R.id.enter_name);
        TextView successText = customView.findViewById(R.id.success_text);

        if (device != null)
        {
            // The gateway must exist, because isHubDevice is called on it right after without a
            // null check.
            existingDevice = Device2.findDevice(device.getGatewayId());

            if (existingDevice.isHubDevice() && device.isGarageDoorOpener())
            {
                showRightButtonOnly(R.string.Next);
                getActivity().setTitle(R.string.Name);
                smartHubSuccessText.setVisibility(View.VISIBLE);
                smartHubSuccessText.setText(R.string.garage_door_opener_paired_text);
                enterNameText.setText(R.string.enter_name);
                successText.setGravity(Gravity.CENTER_VERTICAL);
            }

            nameEdit.setText(device.getName());
            nameEdit.setHint(device.getErrorMessage(activity));

            // Set the deviceID to the config.
            AppServices.getConfig().setDeviceId(device.getDeviceId());
            AppServices.getConfig().setDeviceRank(device.getRank());
        }
        else
        {
            // With no device passed in, the configured device is used, existingDevice stays null,
            // and the field starts with the GarageDoor text whatever the device type.
            device = Device2.findDevice(AppServices.getConfig().getDeviceId());
            nameEdit.setText(R.string.GarageDoor);
        }

        // Track what kind of device was added
        AnalyticsTimer.logAddDevice("AddedDevice_Success", nameEdit.getText().toString());

        return contentView;
    }

    /**
     * Must be called before the view is created for this device's name and Smart Hub wording to be
     * used.
     */
    public void setDevice(Device2 device)
    {
        this.device = device;
    }

    /**
     * The right button (save) has been clicked; the entered name is validated and saved.
     */
    @Override
    public void onClick(View v)
    {
        saveDeviceName();
    }

    @Override
    public void onUpdateNameComplete(boolean success)
    {
        // The saving message is closed first in both outcomes.
        activity.getDialogHelper().dismissAll();
        if (success)
        {
            // On success the renamed device is linked to the configured gateway in the session
            // before setup continues.
            AppServices.getSessionManager().linkDevice(AppServices.getConfig().getGatewayId(), device.getDeviceId());
            continueSetup();
        }
        else
        {
            activity.getDialogHelper().showMessage(R.string.DeviceAddFailed);
        }
    }
}
