/*
 * Shows the pairing instructions for a device that is being added through the gateway, and drives
 * the pairing with a chain of pollers. onStart sets desiredlearnmode to 1 and waits for
 * learnmodestate to become 1. learnListener then starts a second poll that waits for
 * learnmodestate to return to 0. addDeviceListener then starts repeated device list refreshes
 * through retryRunnable, and onDeviceListComplete takes the first device returned, links it to the
 * gateway and opens the next screen. restartPolling runs on failure or in onDestroy: it sets
 * stopped, which halts every later learn step and retry, and asks the gateway to leave learn mode.
 */
package com.veldetro.myq.features.places.devices;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.android.liftmaster.myq.DeviceListManager;
import com.veldetro.account.device.ActionResult;
import com.veldetro.account.device.DeviceAttributePoller;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.network.NetworkHelper;
import com.veldetro.myq.ui.BaseHeaderFragment;
import com.crashlytics.android.Crashlytics;

import java.util.List;
import java.util.Objects;

/**
 * Instructions for learning a device into MyQ.
 */
public class LearnDeviceFragment extends BaseHeaderFragment implements DeviceListManager.DeviceListListener
{
    /**
     * Set in onCreateView; the poll callbacks and onDeviceListComplete use it to show and dismiss
     * dialogs and to change screens.
     */
    private AddDeviceActivity activity;
    /**
     * Counts refreshDeviceList calls since learn mode ended. addDeviceListener resets it to 0,
     * retryRunnable increments it, and onDeviceListComplete compares it with
     * MAX_DEVICE_FETCH_CALLS.
     */
    private int attempts;
    /**
     * Only restartPolling sets this, and nothing here clears it, so restartPolling does its work
     * at most once per fragment. Once set, the learn listeners and retryRunnable do nothing more.
     */
    private boolean stopped = false;
    /**
     * Holds the poller for the current stage; each stage stops the previous poller before
     * replacing it.
     */
    private DeviceAttributePoller learnPoller;
    private boolean learning = false;

    /** Returns to the home screen when a button on the failure dialogs is clicked. */
    private final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Guards against the dialog being clicked before onCreateView has assigned the
            // activity.
            if ( activity != null )
            {
                activity.goHomeClearTop();
            }
        }
    };

    /** Listens for the gateway entering learn mode. */
    private final DeviceAttributePoller.PollListener learnListener = new DeviceAttributePoller.PollListener()
    {
        @Override
        public void onPollResult(boolean ok, boolean hasChanged, Device2 device, ActionResult message)
        {

            // Either a failed result or hasChanged on the enter-learn-mode poll ends the attempt.
            if ( !message.isSuccess() || hasChanged )
            {
                activity.getDialogHelper().dismissAll();
                activity.getDialogHelper().dismissAll();

                // The failure text is shown only for hasChanged and only while the fragment is
                // still attached.
                if ( getActivity() != null && hasChanged )
                {
                    activity.getDialogHelper().showMessage(R.string.GatewayLearnModeFailure, cancelListener);
                }

                // Sets stopped so that no later callback starts the add-device stage, and tells
                // the gateway to leave learn mode.
                LearnDeviceFragment.this.restartPolling();
            }
            else if ( ok && !stopped )
            {
                // The gateway is now in learn mode; the enter poll is stopped so that only one
                // poller stays active.
                if ( learnPoller != null )
                {
                    //Stop polling the last time we were polling.
                    learnPoller.stopPolling();
                }

                //Report, we are entering learn mode on the gateway.
                AppServices.getApplication().logEvent("Devices", "LearnMode", null);
                //Now poll waiting for the device to be added.
                learnPoller = new DeviceAttributePoller(false, getActivity());
                // Waits for learnmodestate to return to "0", which this code treats as the end of
                // pairing, and reports to addDeviceListener.
                learnPoller.pollDevice(AppServices.getConfig().getGatewaySerial(), "learnmodestate",
                        "0", addDeviceListener, 180);
            }
        }
    };


    /** Listens for the gateway leaving learn mode and shows any error. */
    private final DeviceAttributePoller.PollListener pollListener = new DeviceAttributePoller.PollListener()
    {
        @Override
        public void onPollResult(boolean ok, boolean hasChanged, Device2 device, ActionResult message)
        {
            // Used only when leaving learn mode; a success result is ignored, and an error is
            // shown only when the result asks for it.
            if ( ! message.isSuccess() && message.shouldShowErrors() )
            {
                activity.getDialogHelper().dismissAll();
                activity.getDialogHelper().showMessage(message.getMessage());
            }
        }
    };

    /** Listens for learn mode to end, then searches the device list for the new device. */
    private final DeviceAttributePoller.PollListener addDeviceListener = new DeviceAttributePoller.PollListener()
    {
        @Override
        public void onPollResult(boolean ok, boolean hasChanged, Device2 device, ActionResult message)
        {
            // A failure or hasChanged here ends the pairing attempt. The error is only shown while
            // getActivity() is non-null.
            if ( ! message.isSuccess() || hasChanged )
            {
                // Once the fragment is detached, a failure here is dropped without logging or any
                // dialog.
                if ( getActivity() != null )
                {
                    activity.logPairFailure();
                    // Leaves learn mode before the dialogs change, so stopped is already set if a
                    // retry is still queued.
                    LearnDeviceFragment.this.restartPolling();
                    activity.getDialogHelper().dismissAll();

                    // A server error that should be shown is displayed as is; any other ending,
                    // including hasChanged, is reported as a timeout with a button that returns
                    // home.
                    if( !message.isSuccess() && message.shouldShowErrors())
                    {
                        activity.getDialogHelper().showMessage(message.getMessage());
                    }
                    else
                    {
                        activity.getDialogHelper().showMessage(getString(R.string.DeviceAddTimedOut), cancelListener);
                    }
                }

            }
            else if ( ok && !stopped )
            {
                // If the network check fails, no refresh is started and the fragment stays on the
                // current screen.
                if ( NetworkHelper.getInstance().ensureNetworkConnected(getActivity(), true) )
                {
                    //Change message again
                    activity.getDialogHelper().setProgressMessage(R.string.SynchronizingDevices);
                    // Starts a fresh count of ten lookups and runs the first one at once rather
                    // than after a delay.
                    attempts = 0;
                    handler.post(retryRunnable);
                }
            }
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Throws NullPointerException if the fragment was created without an arguments bundle.
        int deviceType = Objects.requireNonNull(getArguments()).getInt("learning_device");
        activity = (AddDeviceActivity) getActivity();

        int layout_resource;
        // Type 5 uses a separate gate layout; every other type shares the standard one.
        if ( deviceType == 5 )
        {
            layout_resource = R.layout.fragment_learning_device_gate;
        }
        else
        {
            layout_resource = R.layout.fragment_learning_device;
        }

        addCustomLayout(layout_resource);

        // customView is read only after addCustomLayout has been called with the chosen layout.
        ImageView image  = customView.findViewById(R.id.fragment_learning_device_image);
        image.setImageResource(getDeviceImage(deviceType));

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

            // Throws if the chosen layout has no help text view.
            Objects.requireNonNull(textHelp).setText(getString(R.string.CDOLearnButtonHelp));
            textHelp.setVisibility(View.VISIBLE);
        }
        else if ( deviceType == 5 )
        {
            //pass
        }
        else
        {
            // For a type that getDeviceTypeName does not list, the name is an empty string and the
            // instruction is formatted with it.
            String devicename = getDeviceTypeName(deviceType);
            String text = getString(R.string.PressLearnInstructions, devicename);
            textTitle.setText(text);
            // The press once or twice group stays visible only for type 2.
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

    /** Stops learning and tells the gateway to leave learn mode. */
    private void restartPolling()
    {
        // Makes a second call, for example from onDestroy after a failure, do nothing.
        if ( ! stopped )
        {
            stopped = true;

            if ( learnPoller != null )
            {
                learnPoller.stopPolling();
            }

            // If the gateway is not in the device list, only a log line is written; stopped stays
            // true regardless.
            if ( Device2.findDevice(AppServices.getConfig().getGatewaySerial()) != null )
            {
                learnPoller = new DeviceAttributePoller(false, getActivity());
                // Sets desiredlearnmode to 0 and polls learnmodestate until it reads "0",
                // reporting to pollListener.
                learnPoller.setAndPoll(AppServices.getConfig().getGatewaySerial(),
                        Device2.findDevice(AppServices.getConfig().getGatewaySerial()).getVersion(),
                        "learnmodestate", "0",
                        "desiredlearnmode", "0",
                        pollListener, 60);
            }
            else
            {
                Log.d("LearningDeviceFragment", "POLLING: Failed to find device id " + AppServices.getConfig().getGatewaySerial());
            }
        }
    }

    /** Puts the gateway into learn mode if possible. */
    @Override
    public void onStart()
    {
        super.onStart();

        // The null check keeps a later onStart from entering learn mode again while a poller from
        // an earlier start still exists.
        if ( NetworkHelper.getInstance().ensureNetworkConnected(getActivity(), true) && learnPoller == null )
        {
            if ( Device2.findDevice(AppServices.getConfig().getGatewaySerial()) != null )
            {
                learnPoller = new DeviceAttributePoller(true, getActivity());
                int versionId = Device2.findDevice(AppServices.getConfig().getGatewaySerial()).getVersion();
                learnPoller.setAndPoll(AppServices.getConfig().getGatewaySerial(), versionId,
                        "learnmodestate", "1",
                        "desiredlearnmode", "1",
                        learnListener, 60);
                // Marks that a request to enter learn mode was sent; onDestroy clears it.
                learning = true;
            }
            else
            {
                Log.d("LearningDeviceFragment", "POLLING: Failed to find device id " + AppServices.getConfig().getGatewaySerial());
            }
        }
    }

    /** Stops learn mode when leaving this fragment. */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if ( learnPoller != null )
        {
            // Stops whichever stage is active, so no callback continues after the fragment is
            // destroyed.
            learnPoller.stopPolling();
            learnPoller = null;
            learning = false;
        }
        // Asks the gateway to leave learn mode, unless a failure has already set stopped.
        restartPolling();
    }

    /** The max number of times to try finding the device in the device list. */
    private static final int MAX_DEVICE_FETCH_CALLS = 10;
    /** The handler for timing between failed device list requests. */
    private final Handler handler = new Handler();
    /** Runnable for delaying between failed device list requests. */
    private final Runnable retryRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // A retry posted before stopped was set ends here without a request.
            if ( !stopped )
            {
                AppServices.getSessionManager().refreshDeviceList(LearnDeviceFragment.this);
                // After the nth refresh attempts is n, so an empty result waits n seconds. Traced:
                // retries wait 1 s up to 9 s, and the tenth empty result shows the failure alert.
                attempts++;
            }
        }
    };

    @Override
    public void onDeviceListComplete(ApiResponse status, List<Device2> deviceList)
    {
        // Clears the Synchronizing Devices progress dialog before choosing the next step.
        activity.getDialogHelper().dismissAll();

        if ( deviceList != null && ! deviceList.isEmpty() )
        {
            // The first device in the refreshed list is taken as the new device; its serial and
            // version are saved in the config and linked to the gateway.
            Device2 newDevice = deviceList.get(0);
            String newDeviceSerialNumber = newDevice.getSerialNumber();
            AppServices.getConfig().setDeviceSerial(newDeviceSerialNumber);
            AppServices.getConfig().setVersionId(newDevice.getVersion());
            AppServices.getSessionManager().linkDevice(AppServices.getConfig().getGatewaySerial(), newDeviceSerialNumber);
            AppServices.getSessionManager().ensureDeviceRegistered(newDevice);

            // Version 7 devices get the learn explanation screen; all others go to naming.
            if ( newDevice.getVersion() == 7 )
            {
                activity.showLearnExplanation(400, false, false);
            }
            else
            {
                activity.showDeviceNameRegister(newDevice);
            }
        }
        else if ( attempts < MAX_DEVICE_FETCH_CALLS )
        {
            //If we don't find it then search again until our attempt counter is too large.
            // The delay is based on the number of attempts.
            handler.postDelayed(retryRunnable, attempts * 1000);
        }
        else
        {
            // Reached once ten lookups have come back empty or null.
            try
            {
                // An exception from the alert is sent to Crashlytics, and logPairFailure is then
                // skipped because it follows inside the try.
                activity.getDialogHelper().showAlert(R.string.DeviceAddFailedTitle,
                        R.string.DeviceAddFailedMessage, R.string.OK, cancelListener, new Object[0]);
                activity.logPairFailure();
            }
            catch(Exception e)
            {
                Crashlytics.logException(e);
            }

        }
    }

    /** Gets the name of a learnable device.
     * @param type type of device
     */
    private String getDeviceTypeName(int type)
    {
        // Types not listed below, such as 4, return this empty string.
        String name = "";
        switch ( type )
        {
            case 3:
                name = getString(R.string.LightControl);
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
                break;
        }
        return name;
    }

	/** Gets the device graphic for a given type of device.
	 * @param type type of device
	 * @return the resource ID of the graphic
	 */
	public static int getDeviceImage(int type)
    {
		int result;

        // Types 3, 4, 5 and 9 have their own images; 7 and every other value fall through to the
        // standard learn image.
        switch ( type )
        {
            case 3:
                result = R.drawable.learnimage_lights;
                break;

            case 4:
                result = R.drawable.learnimage_ledlight;
                break;

            case 5:
                result = R.drawable.learnimage_gates;
                break;

            case 9:
                result = R.drawable.learnimage_cdo;
                break;

            case 7:
            default:
                result = getLearnImage();
        }

		return result;
	}

	/** Gets the device learn mode graphic
	 * @return the resource ID of the graphic
	 */
	public static int getLearnImage()
    {
        int result;
        // The garage door image changes with region, so type 7 and unknown types show whichever
        // one applies.
        if ( AppUtils.isSpecialRegion() )
        {
            result = R.drawable.learnimage_gdos_3_kind;
        }
        else
        {
            result = R.drawable.learnimage_gdos;
        }
		return result;
	}
}
