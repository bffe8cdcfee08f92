/*
 * Hosts the lock setup flow as a stack of fragments and holds the state those fragments share: the
 * discovered lock's id, address, name and serial number, the name the user typed, and counters for
 * Bluetooth, location and add failures. onCreate picks the first step from a feature flag.
 * Fragments then call the setters as they learn data and the getters when a later step needs it.
 * The Bluetooth and location prompts request the setting on Yes and pass a callback that dismisses
 * every dialog the helper shows. Error and give-up paths either push an error fragment or open the
 * Lockitron FAQ.
 */
package com.veldetro.myq.features.setup.lock;

import android.content.DialogInterface;
import android.os.Bundle;

import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceBaseActivity;
import com.veldetro.myq.features.setup.SetupSuccessFragment;
import com.veldetro.myq.network.MessageHelper;

public class SetupLockActivity extends SetupDeviceBaseActivity
{
    /**
     * Retry counters change only through the increment and reset methods; no limit is checked in
     * this class, so whoever reads them through the getters decides when to stop retrying.
     */
    private int bluetoothRetries;
    private int locationRetries;
    /**
     * These start as empty strings, not null, so each getter returns "" until setLockInfo or
     * setSerialNumber has run.
     */
    private String deviceId = "";
    private String deviceAddress = "";
    private String serialNumber = "";
    private String deviceName = "";
    private String lockName = "";
    /**
     * Counts failed add attempts; onLockProvisioned resets it to 0, and getFailureCount exposes it
     * to the step that decides whether to call showFailureScreen.
     */
    private int failureCount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupToolbar();
        SetupBaseFragment fragment;
        String fragmentName;
        // With the migration flag on, setup opens on the info screen; otherwise it goes straight
        // to lock discovery.
        if (FeatureFlags.getInstance().isLockMigrationFlowEnabled()) {
            fragment = new SetupLockInfoFragment();
            fragmentName = "setup_lock_info";
        } else {
            fragment = new SetupLockDiscoveringFragment();
            fragmentName = "setup_discovered_lock";
        }
        setContentFragment(fragment, fragmentName);
    }

    public void showBluetoothNotSupported()
    {
        MessageHelper dialogHelper = getDialogHelper();
        // A single-button alert whose OK handler does nothing.
        dialogHelper.showAlert(R.string.bluetooth_not_supported,
                R.string.bluetooth_connection_error,
                R.string.OK,
                SetupLockActivity::ignoreDialogClick);
    }

    @SuppressWarnings("EmptyMethod")
    private static void ignoreDialogClick(DialogInterface dialog, int which)
    {
        // Nothing to do here.
    }

    public void selectLockitron()
    {
        // Passes the key "lockitron" to openDeviceFaq, which both showFailureScreen and direct
        // callers use to reach the same help page.
        openDeviceFaq("lockitron");
    }

    public void incrementBluetoothRetries()
    {
        bluetoothRetries++;
    }

    public void incrementLocationRetries()
    {
        locationRetries++;
    }

    public int getBluetoothRetries()
    {
        return bluetoothRetries;
    }

    public int getLocationRetries()
    {
        return locationRetries;
    }

    public void resetBluetoothRetries()
    {
        bluetoothRetries = 0;
    }

    public void resetLocationRetries()
    {
        locationRetries = 0;
    }

    /**
     * Despite the name, this pushes an error fragment instead of opening a dialog; its button goes
     * back to the step that failed. Both arguments are string resource ids.
     */
    public void showErrorDialog(int title, int message)
    {
        String errorTitle = getString(title);
        String errorMessage = getString(message);
        SetupLockDiscoveryErrorFragment errorFragment = SetupLockDiscoveryErrorFragment.newInstance(errorTitle, errorMessage);
        pushFragment(errorFragment, "setup_lock_error");
    }

    /**
     * The argument order is id, name, address, which differs from the order the fields are
     * assigned; because all three are strings, swapping the last two at a call site would compile
     * and silently store the address as the name.
     */
    public void setLockInfo(String deviceId, String deviceName, String deviceAddress)
    {
        this.deviceId = deviceId;
        this.deviceAddress = deviceAddress;
        this.deviceName = deviceName;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    /**
     * The name the user typed; it is sent with the add command.
     */
    public void setLockName(String lockName)
    {
        this.lockName = lockName;
    }

    public String getLockName()
    {
        return lockName;
    }

    public void showMessage(int messageResId)
    {
        getDialogHelper().showMessage(messageResId);
    }

    /**
     * Clearing the counter on success means a later add attempt counts its failures from zero
     * again.
     */
    public void onLockProvisioned()
    {
        failureCount = 0;
    }

    public void incrementFailureCount()
    {
        failureCount++;
    }

    public int getFailureCount()
    {
        return failureCount;
    }

    /**
     * After repeated add failures the user is sent to the Lockitron help, as after repeated
     * discovery failures.
     */
    public void showFailureScreen()
    {
        selectLockitron();
    }

    /**
     * Declining hub pairing ends the setup with the success screen.
     */
    public void skipHubPairing()
    {
        setContentFragment(new SetupSuccessFragment(), "setup_device_success");
    }


    public void showTurnOnBluetoothDialog(int messageResId)
    {
        MessageHelper dialogHelper = getDialogHelper();
        // Yes asks the base activity to enable Bluetooth; No does nothing.
        dialogHelper.showConfirmDialog(R.string.turn_on_bluetooth,
                messageResId,
                R.string.No,
                R.string.Yes,
                SetupLockActivity::onBluetoothDialogNo,
                this::onBluetoothDialogYes);
    }

    private void onBluetoothDialogYes(DialogInterface dialog, int which)
    {
        // onBluetoothEnabled is handed over as the result callback, so the dialogs close when the
        // base activity reports back.
        requestBluetoothEnable(this::onBluetoothEnabled);
    }

    @SuppressWarnings("EmptyMethod")
    private static void onBluetoothDialogNo(DialogInterface dialog, int which)
    {
        // Nothing to do here.
    }

    public void showTurnOnLocationDialog(int messageResId)
    {
        MessageHelper dialogHelper = getDialogHelper();
        // Same shape as the Bluetooth prompt, but Yes requests the location permission.
        dialogHelper.showConfirmDialog(R.string.turn_on_location,
                messageResId,
                R.string.No,
                R.string.Yes,
                SetupLockActivity::onLocationDialogNo,
                this::onLocationDialogYes);
    }

    private void onLocationDialogYes(DialogInterface dialog, int which)
    {
        requestLocationPermission(this::onLocationEnabled);
    }

    @SuppressWarnings("EmptyMethod")
    private static void onLocationDialogNo(DialogInterface dialog, int which)
    {
        // Nothing to do here.
    }

    /**
     * Both result callbacks ignore requestCode and only dismiss every dialog the helper is
     * showing.
     */
    private void onLocationEnabled(int requestCode)
    {
        MessageHelper dialogHelper = getDialogHelper();
        dialogHelper.dismissAll();
    }

    private void onBluetoothEnabled(int requestCode)
    {
        MessageHelper dialogHelper = getDialogHelper();
        dialogHelper.dismissAll();
    }

    public String getLockDeviceId()
    {
        return deviceId;
    }

    public String getDeviceAddress()
    {
        return deviceAddress;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public String getDeviceName()
    {
        return deviceName;
    }
}
