/*
 * Shows and edits the settings of one lock chosen by the configured device id: name, locking
 * orientation, battery and firmware, plus delete and help links. onCreate finds the lock and gets
 * a LockSettingsViewModel through LockSettingsViewModelFactory. onCreateView binds the views,
 * subscribes to the view model's LiveData streams and uses an OutOfRangeChecker to confirm the
 * lock can be reached before fetching its state. Saving follows the same chain: network check,
 * then Bluetooth reachability, then the view model save, whose result closes the screen. Progress
 * dialogs opened by these steps are closed by the observers, and onDestroyView unregisters the
 * view model listener and sends a cancel code.
 */
package com.veldetro.myq.features.places.devices;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.api.ble.EncryptedMessageType;
import com.veldetro.api.ble.EncryptedPipeManager;
import com.veldetro.api.ble.OutOfRangeChecker;
import com.veldetro.drop.bluetooth.framework.BluetoothErrorCodes;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.DeviceRecord;
import com.veldetro.myq.device.type.DeviceCodes;
import com.veldetro.myq.device.type.LockDevice;
import com.veldetro.myq.dialog.RemoveDeviceHelper;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.devices.lock.DiscoveryErrorFragment;
import com.veldetro.myq.network.NetworkHelper;

public class LockSettingsFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, ViewUtils.KeyboardListener
{
    /**
     * Set in onCreate only when the configured device exists and is a lock; when it is null,
     * onCreateView backs out of the screen.
     */
    private LockDevice lockDevice;

    private AddDeviceActivity activity;

    private Button leftButton;
    private Button rightButton;
    private View buttonBar;
    private EditText nameEdit;
    private RadioButton lockedRadio;
    private RadioButton unlockedRadio;
    private RadioGroup orientationGroup;
    private TextView batteryText;
    private TextView firmwareText;
    private TextView deleteLockText;

    /**
     * Created in onCreateView only when lockDevice is present; onSaveClick calls it without a null
     * check.
     */
    private OutOfRangeChecker bluetoothHelper;
    /**
     * Set together with lockDevice, so code that has already checked lockDevice uses it without a
     * further check.
     */
    private LockSettingsViewModel viewModel;
    /**
     * Configured device id read in onCreate; used together with the lock's serial number when
     * cancelling a pending request.
     */
    private String deviceId;

    /**
     * The listener fields are built once per fragment instance and attached in bindListeners.
     */
    private final View.OnClickListener saveClickListener = view -> onSaveClick(view);

    /**
     * Handed to RemoveDeviceHelper.confirmRemoveLock, which decides when to run it.
     */
    private final Runnable backPressedRunnable = () -> goBack();

    private final View.OnClickListener deleteClickListener = view -> onDeleteClick(view);

    private final View.OnClickListener helpClickListener = view -> openHelp(view);

    /**
     * No-op handler for the out-of-range alert's OK button.
     */
    private static void ignoreDialogClick(DialogInterface dialogInterface, int i)
    {
        return;
    }

    /**
     * Always closes progress first; only GET_STATE and UPDATE_LOCK failures show an alert, and any
     * other command type shows nothing.
     */
    private void showBluetoothError(EncryptedMessageType pendingCommand)
    {
        hideProgress();
        int errorText = 0;
        if (pendingCommand == EncryptedMessageType.GET_STATE)
        {
            errorText = R.string.please_move_closer_to_your_lock;
        }
        else if (pendingCommand == EncryptedMessageType.UPDATE_LOCK)
        {
            errorText = R.string.changes_will_not_be_saved;
        }
        else
        {
            return;
        }

        showErrorDialog(errorText);
    }

    /**
     * Only the two counter-clockwise directions map to a radio button; any other direction leaves
     * the group and its colors unchanged.
     */
    private void updateLockRadio(DeviceCodes.RotationDirection rotationDirection)
    {
        int selected = 0;
        switch (rotationDirection)
        {
            case COUNTER_CLOCKWISE_LOCKED:
                selected = R.id.radio_button_locked;
                orientationGroup.check(selected);
                break;
            case COUNTER_CLOCKWISE_UNLOCKED:
                selected = R.id.radio_button_unlocked;
                orientationGroup.check(selected);
                break;
            default:
                return;
        }
        // setupViews calls this before bindListeners attaches the change listener, so the colors
        // are set here directly rather than through onCheckedChanged.
        updateRadioColors(selected);
    }

    /**
     * Handles the result of a state fetch; a null record only closes progress.
     */
    private void bindLockState(DeviceRecord device)
    {
        hideProgress();
        if (device != null)
        {
            showName(device.getId());
            showBatteryLevel(device.getLabel(), device.isEnabled());
            showFirmware(device.getType());
            updateLockRadio(device.getState());
        }
    }

    /**
     * A null or false update result only closes progress; true also leaves the screen.
     */
    private void exitIfDone(Boolean updateSucceeded)
    {
        hideProgress();
        if (updateSucceeded != null && updateSucceeded)
        {
            activity.onBackPressed();
        }
    }

    /**
     * Callback from the reachability check; when the lock is not connected, nothing is sent to the
     * view model.
     */
    private void saveLockName(String name, DeviceCodes.RotationDirection orientation, boolean connected)
    {
        if (connected)
        {
            viewModel.saveLockSettings(name, orientation);

        }
    }

    private void showExtantNameError(Void aVoid)
    {
        activity.getDialogHelper().showMessage(getString(R.string.ExtantNamePopupMessage),
                getString(R.string.ExtantNamePopupTitle));
    }

    /**
     * Runs after the initial reachability check; for a reachable lock, fetchState's result comes
     * back through getLockSettingsResult to bindLockState.
     */
    private void onConnectionChanged(boolean lockConnected)
    {
        if (lockConnected)
        {
            viewModel.fetchState();
        }
    }

    /**
     * Each observer is bound to this fragment's view lifecycle, so it stops receiving values once
     * the view is destroyed.
     */
    private void observeViewModel()
    {
        viewModel.getRequestFailed().observe(getViewLifecycleOwner(), a -> hideProgressAlt(a));

        viewModel.getStatusMessage().observe(getViewLifecycleOwner(), i -> showPairingPrompt(i));

        viewModel.getEmptyNameError().observe(getViewLifecycleOwner(), a -> showEmptyNameError(a));

        viewModel.getDeviceNotFound().observe(getViewLifecycleOwner(), a -> showExtantNameError(a));

        viewModel.getLockSettingsResult().observe(getViewLifecycleOwner(), lockState -> bindLockState(lockState));

        viewModel.getSaveSucceeded().observe(getViewLifecycleOwner(), saveSucceeded -> exitIfDoneAlt(saveSucceeded));

        viewModel.getUpdateSucceeded().observe(getViewLifecycleOwner(), updateSucceeded -> exitIfDone(updateSucceeded));

        viewModel.getCommandFailed().observe(getViewLifecycleOwner(), showError -> showBluetoothError(showError));
    }

    private void bindListeners()
    {
        orientationGroup.setOnCheckedChangeListener(this);
        rightButton.setOnClickListener(saveClickListener);
        deleteLockText.setOnClickListener(deleteClickListener);
        batteryText.setOnClickListener(helpClickListener);
    }

    private void setupViews()
    {
        leftButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.VISIBLE);

        final int titleId = R.string.Devices;
        final int rightId = R.string.Save;

        activity.setTitle(titleId);
        rightButton.setText(rightId);

        lockedRadio.setTag("default");
        unlockedRadio.setTag("default");

        // A ViewModel obtained through ViewModelProviders outlives view recreation, so the radio
        // is preset from its last known state before any new fetch.
        if (viewModel != null)
        {
            updateLockRadio(viewModel.getLockSettings().getState());
        }
    }

    /**
     * Dismisses every dialog held by the activity's helper, not only progress dialogs.
     */
    private void hideProgress()
    {
        activity.getDialogHelper().dismissAll();
    }

    /**
     * Cancel action of the pairing progress dialog; it cancels the pending encrypted request for
     * this lock's serial and device id with the user-cancelled reason code.
     */
    private void unpairLock()
    {
        EncryptedPipeManager.getInstance().cancelRequest(lockDevice.getSerialNumber(), deviceId, BluetoothErrorCodes.Reason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.getCode());
    }

    /**
     * activity is only set in onCreateView, so this does nothing before that.
     */
    private void goBack()
    {
        if (activity != null)
        {
            activity.onBackPressed();
        }
    }

    /**
     * Same handling as exitIfDone, but driven by the save result instead of the update result.
     */
    private void exitIfDoneAlt(Boolean saveSucceeded)
    {
        hideProgress();
        if (saveSucceeded != null && saveSucceeded)
        {
            activity.onBackPressed();
        }
    }

    /**
     * level is inserted into the percentage_value string; batteryLow turns the text red, otherwise
     * it is electric_blue.
     */
    private void showBatteryLevel(String level, boolean batteryLow)
    {

        final int colorId = batteryLow ? R.color.red : R.color.electric_blue;
        batteryText.setTextColor(getResources().getColor(colorId));
        final int stringId = R.string.percentage_value;
        batteryText.setText(getString(stringId, level));
    }


    /**
     * Takes a Void payload only so it fits as an observer of the empty-name event.
     */
    private void showEmptyNameError(Void aVoid)
    {
        activity.getDialogHelper().showMessage(R.string.EmptyDeviceNameErrorMessage);
    }

    /**
     * Tapping the battery text pushes DiscoveryErrorFragment under the lock_settings_what_you_need
     * tag.
     */
    private void openHelp(View view)
    {
        DiscoveryErrorFragment whatYouNeedFragment = new DiscoveryErrorFragment();

        pushFragment(whatYouNeedFragment, "lock_settings_what_you_need");
    }

    private void hideProgressAlt(Void aVoid)
    {
        hideProgress();
    }

    /**
     * Deletion needs network; only a true result from ensureNetworkConnected opens the remove
     * confirmation.
     */
    private void onDeleteClick(View view)
    {
        if (activity != null)
        {
            NetworkHelper networkHelper =
                    NetworkHelper.getInstance();

            if (networkHelper.ensureNetworkConnected(activity, true))
            {
                new RemoveDeviceHelper().confirmRemoveLock(activity, backPressedRunnable);
            }
        }
    }

    private void showFirmware(String firmware)
    {
        firmwareText.setText(firmware);
    }
    /**
     * Name and orientation are read at tap time, and those values are what the reachability
     * callback later saves.
     */
    private void onSaveClick(View view)
    {
        ViewUtils.hideKeyboard(getActivity(), getView());
        nameEdit.clearFocus();
        String name = nameEdit.getText().toString().trim();
        int selectedOrientation = orientationGroup.getCheckedRadioButtonId();

        // Any checked id other than the locked button, including -1 when nothing is checked, is
        // saved as COUNTER_CLOCKWISE_UNLOCKED.
        DeviceCodes.RotationDirection orientation = DeviceCodes.RotationDirection.COUNTER_CLOCKWISE_UNLOCKED;
        if (selectedOrientation == R.id.radio_button_locked)
        {
            orientation = DeviceCodes.RotationDirection.COUNTER_CLOCKWISE_LOCKED;
        }

        if (activity != null)
        {
            NetworkHelper networkHelper =
                    NetworkHelper.getInstance();

            if (networkHelper.ensureNetworkConnected(activity, true))
            {
                final DeviceCodes.RotationDirection lockOrientation = orientation;
                // The save runs only inside the checker's callback, which passes its connected
                // flag on to saveLockName.
                bluetoothHelper.checkLockState(true, true,
                        R.string.changes_will_not_be_saved, R.string.Saving,
                        (b) -> saveLockName(name, lockOrientation, b));
            }
        }
    }

    /**
     * An empty or null name falls back to the configured device id string.
     */
    private void showName(String deviceName)
    {
        String name = deviceName;
        if (TextUtils.isEmpty(name))
        {
            name = AppServices.getConfig().getDeviceId();
        }
        nameEdit.setText(name);
    }

    /**
     * The checked button's text turns white and the other electric_blue; unknown ids such as -1
     * change nothing.
     */
    private void updateRadioColors(int checkedId)
    {
        switch (checkedId)
        {
            case R.id.radio_button_locked:
                lockedRadio.setTextColor(ContextCompat.getColor(activity, R.color.white));
                unlockedRadio.setTextColor(ContextCompat.getColor(activity, R.color.electric_blue));
                break;
            case R.id.radio_button_unlocked:
                unlockedRadio.setTextColor(ContextCompat.getColor(activity, R.color.white));
                lockedRadio.setTextColor(ContextCompat.getColor(activity, R.color.electric_blue));
                break;
            default:
                return;
        }
    }

    /**
     * Skipped while any dialog is showing, so repeated status messages do not stack progress
     * dialogs; cancelling this one calls unpairLock.
     */
    private void showPairingPrompt(int message)
    {
        if (!activity.getDialogHelper().isShowing())
        {
            activity.getDialogHelper().showProgress("", getString(message), true,
                    () -> unpairLock());
        }
    }

    /**
     * Every error alert here uses the out_of_range title and a single OK button.
     */
    private void showErrorDialog(int message)
    {
        final int title = R.string.out_of_range;
        final int okLabel = R.string.OK;
        activity.getDialogHelper().showAlert(title, message,
                okLabel, (d, i) -> ignoreDialogClick(d, i), new Object[0]);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {

        // All view fields must be assigned before setupViews and bindListeners, which use them
        // without null checks.
        View contentView = layoutInflater.inflate(R.layout.fragment_lock_settings, viewGroup, false);
        // Keyboard callbacks hide the button bar while the soft keyboard is up and show it again
        // when it closes.
        ViewUtils.addKeyboardListener(contentView, this);
        activity = (AddDeviceActivity) getActivity();

        batteryText = contentView.findViewById(R.id.text_battery_value);
        firmwareText = contentView.findViewById(R.id.text_firmware_value);
        lockedRadio = contentView.findViewById(R.id.radio_button_locked);
        unlockedRadio = contentView.findViewById(R.id.radio_button_unlocked);
        nameEdit = contentView.findViewById(R.id.edit_deviceedit_device_name);
        orientationGroup = contentView.findViewById(R.id.radio_group_orientation);
        buttonBar = contentView.findViewById(R.id.button_bar);
        leftButton = contentView.findViewById(R.id.button_left);
        rightButton = contentView.findViewById(R.id.button_right);
        deleteLockText = contentView.findViewById(R.id.delete_lock);


        setupViews();

        bindListeners();

        // Observers are attached only when onCreate found a lock and built the view model.
        if (viewModel != null)
        {
            observeViewModel();
        }

        if (lockDevice != null)
        {
            bluetoothHelper = new OutOfRangeChecker(activity, lockDevice,
                    R.string.bluetooth_must_be_on_lock_settings,
                    R.string.location_must_be_on_lock_settings);
            // Paired with unregisterListener in onDestroyView.
            viewModel.registerListener();
            bluetoothHelper.checkLockState(true, true,
                    R.string.please_move_closer_to_your_lock, R.string.loading,
                    (b) -> onConnectionChanged(b));
        }
        else
        {
            // No lock for the configured id, so the screen pops itself, although the view is still
            // returned.
            activity.onBackPressed();
        }

        return contentView;
    }

    @Override
    public void onKeyboardShown()
    {
        buttonBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The lock and its view model are resolved once per fragment instance, before any view
        // exists.
        deviceId = AppServices.getConfig().getDeviceId();
        Device2 deviceForSettings = Device2.findDevice(deviceId);
        if (deviceForSettings != null && deviceForSettings.isLock())
        {
            lockDevice = (LockDevice) deviceForSettings;
            LockSettingsViewModelFactory factory = new LockSettingsViewModelFactory(lockDevice);
            // The factory passes lockDevice into the view model; ViewModelProviders returns the
            // existing instance for this fragment if one exists.
            viewModel = ViewModelProviders.of(this, factory).get(LockSettingsViewModel.class);
        }

    }

    @Override
    public void onKeyboardHidden()
    {
        buttonBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView()
    {
        // On every view teardown the listener is removed and a lock command is sent with the
        // user-cancelled reason code.
        super.onDestroyView();
        if (viewModel != null)
        {
            viewModel.unregisterListener();
            viewModel.sendLockCommand(BluetoothErrorCodes.Reason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.getCode());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i)
    {
        // Keeps the radio text colors in step with the user's selection.
        updateRadioColors(i);
    }
}
