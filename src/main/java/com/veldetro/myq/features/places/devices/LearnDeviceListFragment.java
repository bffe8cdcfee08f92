package com.veldetro.myq.features.places.devices;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.DeviceListManager;
import com.veldetro.api.client.DeviceApiClient;
import com.veldetro.account.device.DeviceAttributeClient;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.network.DialogHelper;
import com.veldetro.myq.network.NetworkHelper;
import com.veldetro.myq.ui.BaseHeaderFragment;

import java.util.List;

/**
 * Instructions for learning a device into MyQ.
 */
public class LearnDeviceListFragment extends BaseHeaderFragment implements DeviceListManager.DeviceListListener
{
    private AddDeviceActivity activity;
    private DeviceApiClient deviceService;
	/**
	 * False while learning is active. Set true once the device is found or learning is being
	 * stopped; while true, polling and the failure dialog are suppressed.
	 */
	private boolean busy = false;

	public LearnDeviceListFragment()
	{
		super();
	}

    private void onDeviceFound(Device2 newDevice, boolean created)
    {
        if ( newDevice.getVersion() == 7 )
        {
            activity.showLearnExplanation(400, false, false);
        }
        else
        {
            activity.showDeviceNameRegister(newDevice);
        }

        // Set after navigating, so a pending poll neither refreshes again nor shows the failure
        // dialog.
        busy = true;
    }


	private void fetchDeviceStatus()
	{
		busy = false;

		String serialNumber = AppServices.getConfig().getGatewaySerial();
		// This starts learn mode on the server. onStatusResult begins polling only if that call
		// succeeds.
		deviceService.startLearning(serialNumber, this::onStatusResult );
	}

	private void fetchDeviceList()
	{
		busy = true;

		String serialNumber = AppServices.getConfig().getGatewaySerial();
		// This ends learn mode. The result is ignored because the screen is being left.
		deviceService.stopLearning(serialNumber, LearnDeviceListFragment::noOp);
	}

	private static void noOp(ApiResponse status)
	{
		/* nothing to do */
	}

	/** Returns home after the failure message is dismissed. */
	private void onFailureDismissed(DialogInterface dialog, int which)
	{
		activity.goHomeClearTop();
	}

	/** Called when the start learn mode call to the server completes. */
	private void onStatusResult(ApiResponse status)
	{
		if(status.isSuccess())
		{
			attempts = 0;
			// Reset the budget and poll at once; later retries back off by attempts seconds.
			handler.post(pollRunnable);
		}
		else
		{
			//Something bad/unexpected happen, display an error message and quit.
			DialogHelper.getInstance().showMessage(activity, status.getErrorMessage(), this::onFailureDismissed );
			activity.logPairFailure();
		}
	}

    /** The handler for timing between failed device list requests. */
    private final Handler handler = new Handler();

    /** The max number of times to try finding the device in the device list. */
    private static final int MAX_DEVICE_FETCH_CALLS = 10;
    private int attempts = 0;

    /** Stops learn mode when leaving this fragment. */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

		// Sets busy, so polls already posted and the failure dialog are skipped after leaving.
		fetchDeviceList();

    }

    /** Starts learn mode now if possible. */
    @Override
    public void onStart()
    {
        super.onStart();

        if ( NetworkHelper.getInstance().ensureNetworkConnected(getActivity(), true) )
        {
            if ( Device2.findDevice(AppServices.getConfig().getGatewaySerial()) != null )
            {
				fetchDeviceStatus();
            }

        }
    }

    @Override
    public void onDeviceListComplete(ApiResponse status, List<Device2> deviceList)
    {
        activity.getDialogHelper().dismissAll();

        if ( deviceList != null && ! deviceList.isEmpty() )
        {
            Device2 newDevice = deviceList.get(0);
            String newDeviceSerialNumber = newDevice.getSerialNumber();
            int newDeviceVersion = newDevice.getVersion();

            AppServices.getConfig().setDeviceSerial(newDeviceSerialNumber);
            AppServices.getConfig().setVersionId(newDeviceVersion);

			// The name is built with the NON_GATEWAY filter. The device is named before moving on.
			String name = AppServices.getSessionManager().getUniqueName(newDevice.getSerialNumber(), newDevice.getErrorMessage(getActivity()),  DeviceListManager.DeviceFilter.NON_GATEWAY);

            //optimists gather here
			DeviceAttributeClient attributeHelper = new DeviceAttributeClient(false);
			// onDeviceFound runs for any result s, so navigation happens even if naming fails.
			attributeHelper.setDeviceName(newDeviceSerialNumber, newDeviceVersion, name,  (s) -> onDeviceFound(newDevice, s) );
        }
        //pessimists gather here
        else if ( attempts < MAX_DEVICE_FETCH_CALLS )
        {
            //If we don't find it then search again until our attempt counter is too large.
            // The delay is based on the number of attempts.
            handler.postDelayed(pollRunnable, attempts * 1000);
        }
        else
        {
			DialogInterface.OnClickListener listener = this::onCancelClicked;
			// The dialog is shown only while isAdded() holds and no stop or success has set busy.
			if ( isAdded() && !busy )
            {
                activity.getDialogHelper().showAlert(R.string.DeviceAddFailedTitle,
                        R.string.DeviceAddFailedMessage, R.string.OK, listener, new Object[0]);
                activity.logPairFailure();
            }

        }
    }

    private void onCancelClicked(DialogInterface dialog, int which)
	{
		activity.goHomeClearTop();
	}

	/** Runnable that polls the device list looking for a new device. */
	private final Runnable pollRunnable = this::pollLearnMode;

	private void pollLearnMode()
	{
		if(!busy)
		{
			AppServices.getSessionManager().refreshDeviceList(this);
			attempts++;
		}
	}

    /** Gets the name of a learnable device.
     * @param type type of device
     */
    private String getDeviceTypeName(int type)
    {
        String name = "";
        switch ( type )
        {
            case 3:
                name = getString(R.string.LightControl);
                break;

            case 4:
                name = getString(R.string.LedRemoteLight);
                break;

            case 2:
            case 7:
                name = getString(R.string.GarageDoor);
                break;

            case 5:
                name = getString(R.string.GateOperator);
                break;

            case 9:
                name = getString(R.string.CommercialDoorOpener);
                break;

            default:
                //Nothing to do here, but report that we have an unexpected value.
                AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected device type");
                // Unknown types give an empty name in the instructions.
                break;
        }

        return name;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        int deviceType = getArguments().getInt("learning_device");
        activity = (AddDeviceActivity) getActivity();
        // Created here; i() and f_() both depend on it being set.
        deviceService = new DeviceApiClient(AppServices.getServerConfig().getApiClient());

        int layout_resource;
        if ( deviceType == 5 )
        {
            layout_resource = R.layout.fragment_learning_device_gate;
        }
        else
        {
            layout_resource = R.layout.fragment_learning_device;
        }

        addCustomLayout(layout_resource);

        ImageView image  = customView.findViewById(R.id.fragment_learning_device_image);
        image.setImageResource(LearnDeviceFragment.getDeviceImage(deviceType));

        TextView textTitle = customView.findViewById(R.id.text_learning_device_title);
        TextView textHelp = customView.findViewById(R.id.text_learning_device_help);

        //Hide the help text by default.
        if ( textHelp != null )
        {
            textHelp.setVisibility(View.GONE);
        }

        if ( deviceType == 9 )
        {
            textTitle.setText(getString(R.string.CDOLearnButtonInstructions));

            if ( deviceType != 2 )
            {
                View lightSensorGroup = customView.findViewById(R.id.layout_learning_device_press_once_twice);
                lightSensorGroup.setVisibility(View.GONE);
            }

            // For type 9 the layout must contain the help view, or this throws.
            textHelp.setText(getString(R.string.CDOLearnButtonHelp));
            textHelp.setVisibility(View.VISIBLE);
        }
        else if ( deviceType == 5 )
        {
            //pass
        }
        else
        {
            String devicename = getDeviceTypeName(deviceType);
            String text = getString(R.string.PressLearnInstructions, devicename);
            textTitle.setText(text);
            if ( deviceType != 2 )
            {
                View lightSensorGroup = customView.findViewById(R.id.layout_learning_device_press_once_twice);
                lightSensorGroup.setVisibility(View.GONE);
            }

            // Hide the "or" and "press twice" choices if the flag is set
            if ( AppConfig.BuildFlags.isSinglePressLearn() )
            {
                TextView star = customView.findViewById(R.id.text_learning_or);
                TextView pressTwice = customView.findViewById(R.id.text_learning_press_twice);

                star.setVisibility(View.GONE);
                pressTwice.setVisibility(View.GONE);
            }
        }

        return v;
    }


}
