/*
 * Shows a menu of device kinds that can be added to the current gateway and, when a row is tapped,
 * sends the user to the matching learn-mode step. onCreateView looks up the gateway from the
 * configured gateway id, labels each row through bindRow, and hides rows according to build and
 * feature flags. onClick records the chosen label on AddDeviceActivity and usually shows a learn
 * explanation directly. The garage door row can instead first ask the server for available VGDOs
 * through pairDevice and then route through checkGatewayModel. The activity field is set in
 * onCreateView, so clicks and callbacks rely on that having run first.
 */
package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.api.client.QuestionRequester;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.type.GatewayDevice;
import com.veldetro.myq.features.analytics.AnalyticsTimer;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.bhub.SelectFromDeviceListFragment;
import com.veldetro.myq.ui.BaseHeaderFragment;

public class AddDeviceSelectionFragment extends BaseHeaderFragment implements View.OnClickListener
{
    /**
     * Gateway found from the configured gateway id in onCreateView; its hub checks choose both the
     * garage row's label and the route taken when that row is tapped.
     */
    private Device2 device;
    /**
     * Host activity, captured at the end of onCreateView; every learn-explanation, dialog and
     * user-choice call goes through it.
     */
    private AddDeviceActivity activity;

    /**
     * Row views are compared by identity in onClick to tell which row was tapped.
     */
    private View gdoRow;
    private View lightRow;
    private View gateRow;
    private View cdoRow;
    private View ledRemoteRow;
    /**
     * Stays null unless lock pairing is enabled and the gateway is reachable, so a tapped view
     * never matches it in that case.
     */
    private View lockRow;

    /**
     * No VGDO on the gateway shows learn explanation 2. A found VGDO falls back to
     * checkGatewayModel. An error only dismisses progress.
     */
    private void pairDevice(Device2 nc)
    {
        // Runs asynchronously while the caller's progress dialog is up; each callback below
        // dismisses it, either directly or through checkGatewayModel.
        AppServices.getServerConfig().getQuestionRequester().requestAvailableVgdos(nc, new QuestionRequester.DeviceListListener()
        {

            @Override
            public void onNoDevices()
            {
                activity.getDialogHelper().dismissAll();
                activity.showLearnExplanation(2, false, false);
            }

            @Override
            public void onDeviceFound(String ref, int code)
            {
                // The returned ref and code are not used; the decision is made from the gateway's
                // serial number instead.
                checkGatewayModel();
            }

            @Override
            public void onError()
            {
                activity.getDialogHelper().dismissAll();
            }

        });
    }

    /**
     * Routes the garage door selection by the serial number prefix of the gateway.
     */
    private void checkGatewayModel()
    {
        // Reads the gateway fresh from the configured id rather than using the device field.
        Device2 gatewayDevice = Device2.findDevice(AppServices.getConfig().getGatewayId());
        String mSerialNumber = gatewayDevice.getSerialNumber();
        // The serial must have at least four characters or substring throws
        // StringIndexOutOfBoundsException; for example, a serial starting GW81 gives prefix GW81,
        // which matches the list below.
        String gatewayPrefix = mSerialNumber.substring(0, 4);
        // Progress is dismissed before either branch, so no spinner stays over the next step.
        activity.getDialogHelper().dismissAll();
        if (gatewayPrefix.equals("GW00") ||
                gatewayPrefix.equals("GW01") ||
                gatewayPrefix.equals("GW02") ||
                gatewayPrefix.equals("GW80") ||
                gatewayPrefix.equals("GW81"))
        {
            activity.showLearnExplanation(2, false, false);
        }
        else
        {
            // Any other prefix clears the selected device id and asks the activity to refresh
            // instead of showing a learn explanation.
            AppServices.getConfig().setDeviceId("");
            activity.scheduleRefresh();

        }
    }

    /**
     * The row layout must contain an item_title TextView; the row's click handler becomes this
     * fragment.
     */
    private void bindRow(View row, int titleId)
    {
        TextView lightRowTitle = row.findViewById(R.id.item_title);
        lightRowTitle.setText(titleId);
        row.setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The rows are looked up only after addCustomLayout has added this screen's layout to the
        // base header view.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        device = Device2.findDevice(AppServices.getConfig().getGatewayId());

        addCustomLayout(R.layout.devices_add_device_selection);
        final int stringId = R.string.AddNewDeviceNavLabel;
        getActivity().setTitle(stringId);

        gdoRow = rootView.findViewById(R.id.include_gdo_row);
        // Hub or Smart Hub gateways label the first row door_sensor; all other gateways label it
        // GarageDoor.
        bindRow(gdoRow, (device.isHubDevice() || device.isSmartHub()) ? R.string.door_sensor : R.string.GarageDoor );
        gateRow = rootView.findViewById(R.id.include_gate_row);
        bindRow(gateRow, R.string.GateOperator);
        lightRow = rootView.findViewById(R.id.include_light_row);
        bindRow(lightRow, R.string.LightControl);
        if (AppConfig.BuildFlags.hidesLightControl())
        {
            lightRow.setVisibility(View.GONE);
        }
        ledRemoteRow = rootView.findViewById(R.id.include_remote_led_row);
        bindRow(ledRemoteRow, R.string.LedRemoteLight);
        if (AppConfig.BuildFlags.hidesLedRemote())
        {
            ledRemoteRow.setVisibility(View.GONE);
        }
        cdoRow = rootView.findViewById(R.id.include_cdo_row);
        bindRow(cdoRow, R.string.CommercialDoorOpener);

        // The cast requires the gateway to be a GatewayDevice; because the flag is tested first,
        // the cast only runs when lock pairing is enabled.
        if (FeatureFlags.getInstance().isBhubLockPairingEnabled() && ((GatewayDevice) device).isReachable())
        {
            lockRow = rootView.findViewById(R.id.include_lock_row);
            bindRow(lockRow, R.string.Lock);
            lockRow.setVisibility(View.VISIBLE);
        }

        // A single build flag shows or hides the gate and commercial door rows together,
        // overriding whatever visibility the layout gives them.
        if (AppConfig.BuildFlags.hasCommercialDevices())
        {
            gateRow.setVisibility(View.VISIBLE);
            cdoRow.setVisibility(View.VISIBLE);
        }
        else
        {
            gateRow.setVisibility(View.GONE);
            cdoRow.setVisibility(View.GONE);
        }

        activity = (AddDeviceActivity) getActivity();
        // Marks the start of device-add timing each time this view is created.
        AnalyticsTimer.markDeviceAddStart();

        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        // Stays null for the lock row, so setUserDeviceChoice at the end receives null in that
        // case.
        String selection = null;

        if (v == gdoRow)
        {
            selection = activity.getString(R.string.GarageDoor);

            if (AppServices.getPreferences().shouldSkipPairingQuestions())
            {
                //This Fragment is used for both Gateway-based GDO and Smart Hub-based
                //GDO registration.  As such, we need to route differently below.
                if (device.isHubDevice())
                {
                    checkGatewayModel();
                }
                else
                {
                    activity.showLearnExplanation(2, false, false);
                }
            }
            else
            {
                // This progress dialog is closed by one of pairDevice's callbacks.
                activity.getDialogHelper().showProgress((String) null, getString(R.string.loading));
                pairDevice(device);
            }
        }
        else if (v == lightRow)
        {
            selection = activity.getString(R.string.Lamp);
            // Each remaining row passes a fixed code to showLearnExplanation: 3 for light, 5 for
            // gate, 9 for commercial door and 4 for the LED remote. The stored choice for the
            // light row is the Lamp text, not the row's LightControl title.
            activity.showLearnExplanation(3, false, false);
        }
        else if (v == gateRow)
        {
            selection = activity.getString(R.string.GateOperator);
            activity.showLearnExplanation(5, false, false);
        }
        else if (v == cdoRow)
        {
            selection = activity.getString(R.string.CommercialDoorOpener);
            activity.showLearnExplanation(9, false, false);
        }
        else if (v == ledRemoteRow)
        {
            // The LED remote row records the LedRemoteLight text as the user's choice.
            selection = activity.getString(R.string.LedRemoteLight);
            activity.showLearnExplanation(4, false, false);
        }
        else if (v == lockRow)
        {
            // The lock row swaps in a device list fragment under the bhub_choose_lock tag instead
            // of showing a learn explanation.
            setContentFragment(new SelectFromDeviceListFragment(), "bhub_choose_lock");
        }
        // Runs for every click, after any navigation started above.
        activity.setUserDeviceChoice(selection);
    }

}
