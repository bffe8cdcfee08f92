/*
 * Walks the user through adding a hub by serial number. Three hex fields, filled by the on-screen
 * hex keyboard or by an OCR scan, are joined and sent either to Wi-Fi provisioning, when a
 * discovered hub name matches, or to server registration. The server result arrives in
 * onRegisterGatewayComplete, which on success records the gateway's id and rank and refreshes the
 * device list, retrying a bounded number of times until the gateway appears. Default unique names
 * are then saved for the gateway and for the first device under it, before a name-entry screen
 * lets the user edit both. Name saves report through DeviceAttributeClient callbacks into
 * onUpdateNameComplete, which finishes by opening places or a software update screen.
 */
package com.veldetro.myq.features.places;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.android.liftmaster.myq.DeviceListManager.DeviceFilter;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.api.client.DeviceClient.GatewayRegisteredCallback;
import com.veldetro.account.device.DeviceAttributeClient;
import com.veldetro.account.device.DeviceAttributeClient.NameUpdateListener;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.base.BaseActivity.PermissionResultListener;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.type.GatewayDevice;
import com.veldetro.myq.dialog.HexKeyboard;
import com.veldetro.myq.features.analytics.AnalyticsTimer;
import com.veldetro.myq.features.places.devices.SoftwareUpdateFragment;
import com.veldetro.myq.features.scan.OCRActivity;
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubSetupErrorFragment;
import com.veldetro.myq.features.setup.steps.TwoFactorErrorFragment;
import com.veldetro.myq.features.wifi.WifiProvisioner;
import com.veldetro.myq.features.wifi.WifiProvisioner.ProvisioningView;
import com.veldetro.myq.network.NetworkHelper;
import com.veldetro.myq.view.HexEditText;

import java.util.List;

public class RegisterGatewayFragment extends Fragment
    implements View.OnClickListener, NameUpdateListener, GatewayRegisteredCallback, PermissionResultListener, ProvisioningView
{
	/**
	 * Also the request code for every OCR launch, so scan results from either scanner mode arrive
	 * in the case 1 branch of onActivityResult.
	 */
	private static final int BARCODE_SCANNER = 1;
	/**
	 * Sent only as the VISUAL_VIEW extra when the user says the label has no barcode; it is never
	 * used as a request code.
	 */
	private static final int NO_BARCODE_SCANNER = 0;

	/**
	 * Counts device-list refreshes already retried; showRegisteredGateway resets it to 0 before
	 * the first refresh, and handleDeviceListLoaded stops retrying once it reaches 3.
	 */
	private int retryCount = 3;
	private SessionActivity hostActivity;

	private EditText gatewayNameEdit;
	private EditText deviceNameEdit;

    private HexEditText serialPartOneField;
    private HexEditText serialPartTwoField;
    private HexEditText serialPartThreeField;

	/**
	 * Rank of the registered gateway, taken from the registration result and then refreshed from
	 * the loaded device list.
	 */
	private int gatewayNumber;
	/**
	 * Derived from the typed serial in submitSerial; later branches compare it, ignoring case,
	 * against "smarthub" and "ethernetgateway", so it must be set before any registration callback
	 * runs.
	 */
	private String deviceType;
	/**
	 * Id of the newly registered gateway, set in showRegisteredGateway and used afterwards both to
	 * look the gateway up and to fetch the devices grouped under it.
	 */
	private String deviceId;

	/**
	 * Both stay null until showNameEntry binds the shared button pair, so onClick cannot match
	 * them during serial entry.
	 */
	private Button cancelButton;
	private Button saveButton;

	/**
	 * Null until the options menu is first prepared; setSubmitVisible checks for that.
	 */
	private MenuItem submitMenuItem;

	/** First device listed under the registered gateway */
	private Device2 existingGateway;
	/**
	 * Attached to message dialogs so that closing one restarts the place-adding timer.
	 */
	private DialogInterface.OnClickListener alertClickListener;
	/**
	 * Set when a discovered hub name matched the typed serial, which routes the submit to Wi-Fi
	 * provisioning instead of server registration.
	 */
	private boolean existingDeviceMatched;
	/**
	 * Full serial with the GW prefix, kept for the two-factor screen.
	 */
	private String serialNumber;
	/**
	 * Registers its Wi-Fi receiver in onCreateView and is stopped in onDestroy; hub names it
	 * discovers come back through onHubsFound.
	 */
	private WifiProvisioner locationPermissionHelper;
	/**
	 * Discovered hub names; while null, registerGateway skips name matching.
	 */
	private List<String> extantNames;
	private View buttonsContainer;
	private ViewGroup frameContainer;
	private TextView deviceLabelText;
	private TextView nextStepText;
	private TextView hubNameText;
	private TextView newSmartHubText;
	private TextView successText;
	private Button barcodeButton;
	private Button noBarcodeButton;
	private HexKeyboard keyboardHelper;
	private View rootView;
	private View findSerialView;
	/**
	 * Set once registration succeeds; onDestroy logs a cancellation only while it is false.
	 */
	private boolean registrationCompleted;

	/**
	 * Each dismissal of a message dialog restarts the place timer, so the time measured for a
	 * retry starts from that moment.
	 */
	private static void onDialogClick(DialogInterface dialog, int which)
    {
        AnalyticsTimer.markPlaceStart();
    }

    /**
     * The second name is saved only when the first save succeeded. Otherwise onUpdateNameComplete()
     * reports the failure.
     */
    private void renameExistingDevice(DeviceAttributeClient deviceAttributeClient, String existingName,
        boolean nameUpdateOk)
    {
        if (!nameUpdateOk) {
            onUpdateNameComplete(false);
            return;
        }
        /* Save non-gateway name */
        deviceAttributeClient.setDeviceName(existingGateway.getDeviceId(), existingGateway.getRank(), existingName, this);
    }

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The host is cast to SessionActivity; dialogs, menus and navigation below all go through
		// it.
		hostActivity = (SessionActivity) getActivity();
		// Created in onCreate, which runs once per fragment instance, so the same provisioner
		// serves every view this fragment creates and is stopped in onDestroy.
		locationPermissionHelper = new WifiProvisioner(hostActivity, this);
	}

	@Override
	public void onResume()
	{
	    super.onResume();
        // Restores the submit item when returning to this screen; before the menu exists this does
        // nothing.
        setSubmitVisible(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_register_gateway, container, false);

        // Receiver registration and reset happen on every view creation, before any scan is
        // started further down.
        locationPermissionHelper.registerWifiReceiver();
        locationPermissionHelper.reset();

        getActivity().setTitle(AppUtils.remapHubStringId(R.string.Add_New_Hub));

		serialPartOneField = (HexEditText) rootView.findViewById(R.id.edit_register_gateway_serial1);
		serialPartTwoField = (HexEditText) rootView.findViewById(R.id.edit_register_gateway_serial2);
        serialPartThreeField = (HexEditText) rootView.findViewById(R.id.edit_register_gateway_serial3);
		// Exactly one of the find-serial button and text is kept visible; the other is hidden, and
		// the kept one becomes findSerialView, which onClick compares against.
		if (AppConfig.BuildFlags.showFindSerialButton()) {
            rootView.findViewById(R.id.text_register_gateway_find_serial).setVisibility(View.GONE);
            findSerialView = rootView.findViewById(R.id.button_register_gateway_find_serial);
        }
		else {
            rootView.findViewById(R.id.button_register_gateway_find_serial).setVisibility(View.GONE);
            findSerialView = rootView.findViewById(R.id.text_register_gateway_find_serial);
        }
		findSerialView.setOnClickListener(this);
		buttonsContainer = rootView.findViewById(R.id.include_register_gateway_buttons);
		gatewayNameEdit = (EditText) rootView.findViewById(R.id.edit_register_gateway_name);
		frameContainer = (ViewGroup) rootView.findViewById(R.id.frame);
		deviceNameEdit = (EditText) rootView.findViewById(R.id.edit_register_device_name);
		deviceLabelText = (TextView) rootView.findViewById(R.id.text_register_device_label);
		nextStepText = (TextView) rootView.findViewById(R.id.next_step_msg);
		hubNameText = (TextView) rootView.findViewById(R.id.enter_hub_name);
		newSmartHubText = (TextView) rootView.findViewById(R.id.enter_new_smart_hub);
		successText = (TextView) rootView.findViewById(R.id.Success);
		// Clears the serial fields, shows the serial layout and hides the button container;
		// setButtonsVisibility below then decides whether the container is shown again.
		resetSerialInputs();

		String directions = getString(R.string.EnterGatewaySerialHelpLabel);
		String tenDigit = getString(R.string.TenDigitString);
		// The help label is a format string whose placeholder receives the ten-digit phrase
		// wrapped in bold tags, later rendered by Html.fromHtml.
		String formatted = String.format(directions, "<b>" + tenDigit + "</b>");

		TextView serialHelpText = (TextView) rootView.findViewById(R.id.text_register_gateway_serial_help_label);
		serialHelpText.setText(Html.fromHtml(formatted));

		keyboardHelper = new HexKeyboard(
		        getActivity(),
                rootView,
                (KeyboardView) rootView.findViewById(R.id.keyboard_setup_device),
                R.xml.hexkeyboard
        );
		// All three serial fields take input from the hex keyboard rather than the system one,
		// which is hidden a few lines below.
		keyboardHelper.attach(serialPartOneField);
		keyboardHelper.attach(serialPartTwoField);
		keyboardHelper.attach(serialPartThreeField);

		serialPartOneField.requestFocus();

		setHasOptionsMenu(true);

		AnalyticsTimer.markPlaceStart();

		hostActivity.hideKeyboard();

		alertClickListener = (dialog, which) -> RegisterGatewayFragment.onDialogClick(dialog, which);

        // Before registration these two shared buttons offer barcode scanning; showNameEntry later
        // rebinds the same ids as Cancel and Save.
        barcodeButton = (Button) rootView.findViewById(R.id.button_left);
		noBarcodeButton = (Button) rootView.findViewById(R.id.button_right);
		barcodeButton.setText(R.string.has_barcode);
		noBarcodeButton.setText(R.string.no_barcode_question);

		barcodeButton.setOnClickListener(this::onScanSerialClick);
		noBarcodeButton.setOnClickListener(this::onBarcodeClick);

        // Shown only for test accounts or when the yt_scan feature is on; otherwise the whole
        // button container is hidden.
        setButtonsVisibility(getScanButtonVisibility());

        // If permission is already granted the Wi-Fi scan starts at once; otherwise the result
        // comes back later through onPermissionResult.
        if (((BaseActivity) getActivity()).checkLocationPermission(
		        false, true, R.string.location_services_required,
                R.string.location_services_description, this))
        {
            locationPermissionHelper.enableWifiAndScan();
		}
		return rootView;
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        switch (requestCode) {
            // Request code 1 is BARCODE_SCANNER, the code launchOcr always uses.
            case 1: {
                if(resultCode == Activity.RESULT_OK) {
                    // The scanner is expected to return the serial as three space-separated parts,
                    // which fillSerialFromScan splits into the fields.
                    String serialNumber = returnIntent.getStringExtra("RETURN_VALUE");
                    fillSerialFromScan(serialNumber);
                }
            }
        }
    }

	@Override
	public void onPrepareOptionsMenu(final Menu menu)
	{
        super.onPrepareOptionsMenu(menu);

	    // Clearing first leaves only the items from menu_submit, whatever super.onPrepareOptionsMenu(menu) or the
	    // host added.
	    menu.clear();
		hostActivity.getMenuInflater().inflate(R.menu.menu_submit, menu);

        // Captured on every preparation so setSubmitVisible acts on the current menu's item.
        submitMenuItem = menu.findItem(R.id.submit);
        setSubmitVisible(true);
	}

    @Override
    public void onHubsFound(List<String> names) {
	    // A null list leaves any earlier names in place.
	    if (names != null) {
	        this.extantNames = names;
        }
    }

    @Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
		    case R.id.submit:
                submitSerial();
			    return true;
		    default:
			    return super.onOptionsItemSelected(item);
		}
	}

    @Override
    public void onSetupCancelled()
    {
        // Closes any progress or message dialog left open for provisioning and re-enables submit
        // so the user can try again.
        hostActivity.getDialogHelper().dismissAll();
        setSubmitVisible(true);
    }

    @Override
    public void onDestroy()
    {
        if (!registrationCompleted) {
            // Cancel is logged only when the user leaves before a successful registration;
            // showRegisteredGateway sets the flag that suppresses it.
            AnalyticsTimer.logOutcome(true, AnalyticsTimer.Outcome.CANCEL, AnalyticsTimer.EventType.ADD_PLACE);
        }
        super.onDestroy();
        locationPermissionHelper.stop();
    }

	@Override
	public void onClick(final View view)
	{
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);

		// The hex keyboard is hidden too, so neither keyboard covers whatever screen the click
		// opens.
		keyboardHelper.hide();

        // Cancel and Save are null before showNameEntry, so during serial entry only the
        // find-serial view can match.
        if (view == cancelButton) {
            getActivity().onBackPressed();
        } else if (view == saveButton) {
            saveName();
        } else if (view == findSerialView) {
            Intent i = new Intent(hostActivity, SerialNumHelpActivity.class);
            startActivity(i);
        }
	}

    @Override
    public void onPermissionResult(int result)
    {
        /* On request allowed, kick off wifi setup */
        if (result == PackageManager.PERMISSION_GRANTED) {
            locationPermissionHelper.enableWifiAndScan();
        }
    }

    @Override
    public void onRegisterGatewayComplete(ApiResponse apiLastResult, GatewayDevice device)
    {
        String returnCode = apiLastResult.getReturnCode();
        String errorMessage = apiLastResult.getErrorMessage();
        AnalyticsTimer.Outcome outcome = AnalyticsTimer.Outcome.SUCCESS;
        AppLogger.debug(this, "ErrorMessage: " + errorMessage + " responseCode: " + returnCode);
        hostActivity.getDialogHelper().dismissAll();
        String failReason = null;

        // Branch order matters: a 401 leads to the two-factor screen; server or generic errors,
        // and any failure for a type other than smarthub, show a dialog; only the remaining
        // smarthub failures get the smart hub error screen.
        if (apiLastResult.isSuccess()) {
            // Hides the barcode buttons and their container now that the serial stage is over.
            setButtonsVisibility(View.GONE);
            // A success without a device leaves the screen as it is.
            if (device != null)
                showRegisteredGateway(device);
        } else if (apiLastResult.isAuthError401()) {
            outcome = AnalyticsTimer.Outcome.FAILURE;
            // The fragment may have been detached while the request was in flight, in which case
            // no screen is pushed.
            if(getActivity() != null)
            {
                TwoFactorErrorFragment fragment = new TwoFactorErrorFragment();
                fragment.setSerialNumber(serialNumber);
                // When two-factor verification returns a device, onTwoFactorDone continues as
                // after a successful registration.
                fragment.setListener(this::onTwoFactorDone);
                ((SessionActivity) getActivity()).pushFragment(fragment, "wgdo_two_factor");
            }
        } else if (apiLastResult.isServerError() || apiLastResult.isGenericError() || !deviceType.equalsIgnoreCase("smarthub")) {

            // Falls back to the generic failure title when the server sends no message; only this
            // branch records a failure reason for analytics.
            errorMessage = TextUtils.isEmpty(errorMessage) ? hostActivity.getString(R.string.HubAddFailedTitle) : errorMessage;
            outcome = AnalyticsTimer.Outcome.FAILURE;
            failReason = errorMessage;
            hostActivity.getDialogHelper().showMessage(errorMessage, alertClickListener);
        } else {
            outcome = AnalyticsTimer.Outcome.FAILURE;
            if (getActivity() != null)
            {
                SmartHubSetupErrorFragment fragment = new SmartHubSetupErrorFragment();
                ((SessionActivity) getActivity()).pushFragment(fragment, "smart_hub_SetUp_Error");
            }
        }
        // Submit is shown again in every branch so the user can retry or move on.
        setSubmitVisible(true);
        // One outcome is logged per registration result; failReason stays null except in the
        // dialog branch.
        AnalyticsTimer.logOutcomeWithDetail(true, outcome, AnalyticsTimer.EventType.ADD_PLACE, failReason);
    }

	@Override
	public void onUpdateNameComplete(final boolean result)
	{
		/* Handle case where fragment gets tossed while waiting for network response */
		if (getActivity() != null)
		{
			hostActivity.getDialogHelper().dismissAll();

			if (result)
			{
                finishRegistration();
			}
			else
			{
				/* On failure we notify the user, but call it part-way registered */
				/* TODO: May want to revisit this */
				hostActivity.getDialogHelper().showMessage(R.string.SavingNameFailed);
			}
		}
	}

    private void showRegisteredGateway(GatewayDevice gwdo)
    {
        deviceId = gwdo.getDeviceId();
        gatewayNumber = gwdo.getRank();

            /* Indicate to stop listening for backkey cancellations */
        registrationCompleted = true;

        /* Once registration is complete we give the use a chance to name */
        findSerialView.setVisibility(View.INVISIBLE);

        // Without a network connection the flow stops after hiding the find-serial view; nothing
        // is loaded or named.
        if (NetworkHelper.getInstance().ensureNetworkConnected(getActivity(), true))
        {
            // A gateway-type device gets a second name field for its first child device; other
            // types hide it, and smart hubs also swap the success texts for next-step texts.
            if (gwdo.isGatewayType()) {
                deviceNameEdit.setVisibility(View.VISIBLE);
                deviceLabelText.setVisibility(View.VISIBLE);
            } else {
                hostActivity.setTitle(R.string.device_added);
                deviceNameEdit.setVisibility(View.INVISIBLE);
                deviceLabelText.setVisibility(View.INVISIBLE);
                if (deviceType.equalsIgnoreCase("smarthub")) {
                    nextStepText.setVisibility(View.VISIBLE);
                    newSmartHubText.setVisibility(View.VISIBLE);
                    successText.setVisibility(View.GONE);
                    hubNameText.setVisibility(View.GONE);
                }
            }

            // Makes the new gateway the current device before the refresh, so later lookups use
            // it.
            AppServices.getConfig().setCurrentDeviceId(deviceId);
            AppServices.getConfig().setCurrentRank(gatewayNumber);
            // Starts a fresh retry budget: up to three extra refreshes after the first one if the
            // gateway is not yet listed.
            retryCount = 0;
            loadDevices();
        }
    }

    private void registerGatewayDevice(String deviceName, Device2 device2, boolean nameUpdateOk)
    {
        /* Save non-gateway device name */
        if (existingGateway != null) {
            // Builds a name for the existing device that is unique among non-gateway devices,
            // starting from the text its getErrorMessage returns.
            String unique = AppServices.getSessionManager().getUniqueName(
                    existingGateway.getDeviceId(),
                    existingGateway.getErrorMessage(hostActivity),
                    DeviceFilter.NON_GATEWAY);

            DeviceAttributeClient deviceAttributeClient = new DeviceAttributeClient(true);
            // The name-entry screen is shown from this callback, once the rename reports back,
            // with the unique name passed on for the device field.
            deviceAttributeClient.setDeviceName(
                    existingGateway.getDeviceId(),
                    existingGateway.getRank(),
                    unique,
                    existingOk -> continueRegistration(deviceName, unique, device2, existingOk));
        } else {
            // With no device under the gateway, an empty unique string is passed, so the device
            // field is not prefilled.
            showNameEntry(deviceName, "", device2.getErrorMessage(hostActivity));
        }
    }

    private void continueRegistration(String deviceName, String unique, Device2 device2, boolean existingOk)
    {
        showNameEntry(deviceName, unique, device2.getErrorMessage(hostActivity));
    }

    private void showNameEntry(String deviceName, String unique, String extantMsg)
    {
        // Switches the frame from the serial layout to the name layout.
        ViewUtils.showOnlyChild(frameContainer, R.id.include_register_name);

        buttonsContainer.setVisibility(View.VISIBLE);

        // Rebinds the same left and right buttons used for the barcode options, now with this
        // fragment as listener so onClick can match them.
        cancelButton = ViewUtils.setupButton(rootView, R.id.button_left, R.string.Cancel, this);
        saveButton = ViewUtils.setupButton(rootView, R.id.button_right, R.string.Save, this);
        saveButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        // Submit is hidden because Save takes its place on this screen.
        setSubmitVisible(false);

        gatewayNameEdit.setText(deviceName);
        // The hint shows the device's getErrorMessage text, visible only if the user clears the
        // field.
        gatewayNameEdit.setHint(extantMsg);

        if (!unique.isEmpty()) {
            deviceNameEdit.setText(unique);
        }
    }

    private void setSubmitVisible(boolean visible)
    {
        // Needed because onResume, onSetupCancelled and registration callbacks may call this
        // before the menu is prepared.
        if (submitMenuItem != null) {
            submitMenuItem.setVisible(visible);
        }
    }

    private boolean isYtScanEnabled()
    {
        return AppServices.getPreferences().isFeatureEnabled("yt_scan");
    }

    private int getScanButtonVisibility() {
        // Test accounts see the scan buttons even with the feature off; production builds never
        // count as test accounts.
        return isTestAccount()
               || isYtScanEnabled() ? View.VISIBLE : View.GONE;
    }

    private void submitSerial() {
        String typeSerial = "GW";
        // Example: parts "123", "456" and "7890" give "1234567890", ten characters, so
        // serialNumber becomes "GW1234567890"; nine characters in total would fail the length
        // check below.
        String typeSerialNumber = serialPartOneField.getText() + serialPartTwoField.getText().toString()
                + serialPartThreeField.getText();
        typeSerial += typeSerialNumber;
        // Only a minimum length is enforced, without counting the prefix; a short serial is both
        // logged as a validation error and shown in a dialog.
        if (typeSerialNumber.length() < 10) {
            AnalyticsTimer.logOutcomeWithDetail(
                    true,
                    AnalyticsTimer.Outcome.VALIDATION_ERROR,
                    AnalyticsTimer.EventType.ADD_PLACE,
                    getText(R.string.InvalidSizeSerialMessage).toString()  );
            hostActivity.getDialogHelper()
                    .showMessage(
                            hostActivity.getString(R.string.InvalidSizeSerialMessage),
                            hostActivity.getString(R.string.InvalidSizeSerialTitle),
                            alertClickListener);
        } else {
            // Submit stays hidden while the request is pending; each completion branch and
            // onSetupCancelled show it again.
            setSubmitVisible(false);
            serialNumber = typeSerial;
            // The type is derived from the digits without the GW prefix.
            deviceType = AppUtils.getGatewayType(typeSerialNumber);
            hostActivity.getDialogHelper().showProgress(R.string.Blank, R.string.RegisterGatewayProgressTitle, false);
            // Ethernet gateways skip hub-name matching and go straight to server registration;
            // other types may be provisioned over Wi-Fi instead.
            if (!deviceType.equalsIgnoreCase("ethernetgateway"))
                registerGateway(typeSerial);
            else
                AppServices.getServerConfig().registerGateway(serialNumber, this);

        }
    }

    private void resetSerialInputs()
    {
        serialPartOneField.setText("");
        serialPartTwoField.setText("");
        serialPartThreeField.setText("");
        ViewUtils.showOnlyChild(frameContainer, R.id.layout_register_gateway_number);
        buttonsContainer.setVisibility(View.GONE);
        setSubmitVisible(true);
    }

    private void saveName()
    {
        // Without a connection nothing is saved and the user stays on the name screen.
        if (NetworkHelper.getInstance().ensureNetworkConnected(getActivity(), true))
        {
            DeviceAttributeClient deviceAttributeClient = new DeviceAttributeClient(true);

            // If the gateway is not in the loaded list, Save does nothing.
            Device2 foundDevice = Device2.findDevice(deviceId);
            if (foundDevice == null) {
                return;
            }
            String gatewayName = gatewayNameEdit.getText().toString().trim();
            boolean gatewayNameValid = true;

            String existingGatewayName = foundDevice.getName();

            // Only changed names are validated and saved; an unchanged name needs no uniqueness
            // check.
            boolean gatewayChanged = !existingGatewayName.equals(gatewayName);
            final String existingName;
            boolean existingNameChanged = false;

            /* Check for non-empty name */
            if (gatewayChanged) {
                // An empty name and a name already used by another gateway each stop the save with
                // their own message.
                gatewayNameValid = !gatewayName.isEmpty();
                if (gatewayNameValid)
                    gatewayNameValid = AppServices.getSessionManager().isGatewayNameUnique(gatewayName);
                else {
                    hostActivity.getDialogHelper().showMessage(getString(R.string.EmptyDeviceNameErrorMessage));
                    return;
                }
                if (!gatewayNameValid)
                {
                    hostActivity.getDialogHelper()
                        .showMessage(getString(R.string.ExtantNamePopupMessage),
                          getString(R.string.ExtantNamePopupTitle));
                    return;
                }
            }

            // existingGateway is null when the gateway had no devices; then existingNameChanged
            // stays false and this field is ignored.
            existingName = deviceNameEdit.getText().toString().trim();
            if (existingGateway != null)
            {
                String existingGatewayDeviceName = existingGateway.getName();
                existingNameChanged = !existingGatewayDeviceName.equals(existingName);
                
                if (existingNameChanged)
                {
                    /* Check for non-empty name */
                    gatewayNameValid = !existingName.isEmpty();

                    if (gatewayNameValid)
                        gatewayNameValid = AppServices.getSessionManager().isNonGatewayNameUnique(existingName);
                    else {
                        hostActivity.getDialogHelper().showMessage(getString(R.string.EmptyDeviceNameErrorMessage));
                        return;
                    }

                    if (!gatewayNameValid) {
                        hostActivity.getDialogHelper().showMessage(
                                getString(R.string.ExtantNamePopupMessage),
                                getString(R.string.ExtantNamePopupTitle));
                        return;
                       }
                }
            }

            // With nothing changed the flow finishes at once, without a network call.
            if (!gatewayChanged && !existingNameChanged)
            {
                finishRegistration();
            }
            else
            {
                hostActivity.getDialogHelper().showProgress(getActivity(), 0, R.string.SavingNameLoading);

                // Example: if only the device name changed, only the existing device is renamed;
                // if both changed, the gateway is renamed first and renameExistingDevice saves the
                // device name only when that succeeded.
                if (gatewayChanged && !existingNameChanged) {
                    deviceAttributeClient.setDeviceName(deviceId, gatewayNumber, gatewayName, this);
                } else if (!gatewayChanged && existingNameChanged) {
                    deviceAttributeClient.setDeviceName(existingGateway.getDeviceId(), existingGateway.getRank(), existingName, this);
                } else if (gatewayChanged && existingNameChanged) {
                    NameUpdateListener responseListener = gatewayNameSaved -> renameExistingDevice(deviceAttributeClient, existingName, gatewayNameSaved);
                    deviceAttributeClient.setDeviceName(deviceId, gatewayNumber, gatewayName, responseListener);
                }
            }
            
        }
    }

    private void loadDevices() {
        AppServices.getSessionManager().refreshDeviceList(
                (response, devices) -> handleDeviceListLoaded(response, devices));
    }

    private void handleDeviceListLoaded(ApiResponse apiLastResult, List<Device2> list) {
        // Looks the gateway up in the refreshed cache rather than in the returned list.
        Device2 gatewayDevice = Device2.findDevice(deviceId);

        if (gatewayDevice == null) {
            // Trace: retryCount starts at 0, so misses on refreshes one to three raise it to 1, 2
            // and 3 and reload; a miss on the fourth refresh shows the failure message.
            if (retryCount < 3) {
                retryCount++;
                loadDevices();
            } else {
                hostActivity.getDialogHelper().showMessage(R.string.HubAddFailedTitle);
            }
        } else {
            // Once the gateway is found, closes the progress dialog, syncs the rank and makes sure
            // the session tracks the device.
            hostActivity.getDialogHelper().dismissAll();
            gatewayNumber = gatewayDevice.getRank();
            AppServices.getSessionManager().ensureDeviceRegistered(gatewayDevice);
            AppServices.getConfig().setCurrentRank(gatewayNumber);
            // Runs after the refresh so the group lookup sees the new gateway's devices.
            existingGateway = findGatewayDevice();
            String gatewayName = gatewayDevice.getErrorMessage(hostActivity);
            // A default gateway name, unique among gateways, is saved right away; its callback
            // continues with the device under the gateway and then the name screen.
            String uniqueName = AppServices.getSessionManager().getUniqueName(
                    gatewayDevice.getDeviceId(), gatewayName, DeviceFilter.GATEWAY);
            DeviceAttributeClient client = new DeviceAttributeClient(true);
            RegisterGatewayFragment self = this;
            NameUpdateListener registrationCompleteListener =
                     nameSet -> self.registerGatewayDevice(uniqueName, gatewayDevice, nameSet);
            client.setDeviceName(deviceId, gatewayNumber, uniqueName, registrationCompleteListener);
        }
    }

    private Device2 findGatewayDevice() {
        // The group is keyed by the gateway's id; its first entry is taken as the device to
        // rename.
        List<Device2> list = AppServices.getSessionManager().getDevicesByGroup(deviceId);

        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private void finishRegistration()
    {
        Device2 foundDevice = Device2.findDevice(deviceId);

        // These gateways go to the software update screen instead of closing; others open places
        // and then finish the host activity.
        if (((GatewayDevice) foundDevice).isArrayentGateway()) {
            hostActivity.setContentFragment(new SoftwareUpdateFragment(), "tag");
        } else {
            final List<Device2> devs = AppServices.getSessionManager().getDevicesByGroup(deviceId);
            // A gateway with devices opens places through the session host; one without goes
            // through the host as a GatewayActivity.
            if (!devs.isEmpty()) {
                hostActivity.openPlaces();
            } else {
                ((GatewayActivity) hostActivity).openPlaces();
            }
            hostActivity.finish();
        }
    }

    private void onTwoFactorDone(GatewayDevice device)
    {
        // A null device leaves the screen as it is.
        if (device != null) {
            showRegisteredGateway(device);
        }
    }

    private void onScanSerialClick(View v)
    {
        launchOcr(BARCODE_SCANNER);
    }

    private void fillSerialFromScan(String serialNumber)
    {
        // Expects at least three space-separated parts; the filled serial is then submitted
        // straight away, without the user pressing submit.
        String[] parts = serialNumber.split(" ");
        serialPartOneField.setText(parts[0]);
        serialPartTwoField.setText(parts[1]);
        serialPartThreeField.setText(parts[2]);
        submitSerial();
    }

    private void onBarcodeClick(View v)
    {
        launchOcr(NO_BARCODE_SCANNER);
    }

    private void registerGateway(String theSerialNumber)
    {
        existingDeviceMatched = false;
        // Provision over Wi-Fi the first found hub whose name contains the last serial part.
        if (extantNames != null) {
            for (String name : extantNames) {
                // The first found hub name containing the last serial part starts provisioning.
                // Later matches are skipped.
                if (name.contains(serialPartThreeField.getText())) {
                    // Provisioning starts with the matched name; cancellation comes back through
                    // ProvisioningView callbacks such as onSetupCancelled.
                    locationPermissionHelper.startProvisioning(
                            name, true);
                    // This flag is cleared at the start of each call, so every submit is matched
                    // afresh.
                    existingDeviceMatched = true;
                    break;
                }
            }
        }

        // Serials from submitSerial always carry the GW prefix, so there only a name match
        // suppresses the server call, whose result arrives in onRegisterGatewayComplete.
        if (!theSerialNumber.isEmpty() && !existingDeviceMatched)
        {
            AppServices.getServerConfig().registerGateway(theSerialNumber, this);
        }
    }

    private void setButtonsVisibility(final int visibility) {
        buttonsContainer.setVisibility(visibility);
        barcodeButton.setVisibility(visibility);
        noBarcodeButton.setVisibility(visibility);
    }

    private void launchOcr(final int visibility) {
        Intent ocr = new Intent(getActivity(), OCRActivity.class);
        // The argument picks the scanner mode through VISUAL_VIEW; the request code is always
        // BARCODE_SCANNER, so both modes return through the same onActivityResult case.
        ocr.putExtra("VISUAL_VIEW", visibility);
        startActivityForResult(ocr, BARCODE_SCANNER);
    }

    private boolean isTestAccount()
    {
        if (AppConfig.BuildFlags.isProductionBuild()) {
            return false;
        }
        else
        {
            final String[] TEST_ACCOUNTS = {"sampletest0", "sampletest2"};
            final String accountNameFromPreferences = AppServices.getPreferences().getUsername();
            for (final String account : TEST_ACCOUNTS)
            {
                // Matching is by substring, so any username containing a listed entry counts; a
                // missing username never matches.
                if (accountNameFromPreferences != null && accountNameFromPreferences.contains(account))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
