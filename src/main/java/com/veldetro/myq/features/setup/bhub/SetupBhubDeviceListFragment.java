/*
 * Lists the session manager's removed-devices list as hubs to pick during lock setup, then hands
 * the chosen hub on to add-device pairing. onCreate caches the host SetupLockActivity.
 * onCreateView then inflates the layout, builds the list through setupViews, and reads the lock id
 * and serial number that Factory.newInstance stored in the arguments. Tapping a row goes through
 * onHubItemClick to selectHub, which saves that hub's gateway id in the app config and starts
 * AddDeviceActivity with the lock data. The No thanks button asks the host activity to skip hub
 * pairing instead. hubItems is shared state: loadHubs refills it, and selectHub indexes into it by
 * row position.
 */
package com.veldetro.myq.features.setup.bhub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.SettingEntry;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.DeviceListManager;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.lock.SetupLockActivity;
import com.veldetro.myq.resources.ResourceIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SetupBhubDeviceListFragment extends SetupBaseFragment {
    /**
     * Callers create the fragment through Companion.newInstance, so the lock id and serial number
     * arrive in the arguments bundle that onCreateView reads.
     */
    public static final SetupBhubDeviceListFragment.Factory Companion = new SetupBhubDeviceListFragment.Factory((DefaultConstructorMarker)null);
    private HashMap viewCache;
    private View rootView;
    /**
     * Read from the arguments in onCreateView and forwarded unchanged as extras by
     * navigateToAddDevice.
     */
    private String lockId;
    private String lockSerialNumber;
    /**
     * Stays null when the fragment has no SetupLockActivity host; setAdapter then receives null
     * and the list shows no rows.
     */
    private ArrayAdapter<HubItem> deviceAdapter;
    /**
     * The same list instance is handed to the ArrayAdapter, so the row position of a click indexes
     * straight into it in selectHub.
     */
    private final ArrayList<HubItem> hubItems = new ArrayList<>();
    /**
     * Set in onCreate by casting getActivity(), so the host must be a SetupLockActivity or the
     * cast throws ClassCastException.
     */
    private SetupLockActivity lockActivity;

    /**
     * Every lookup goes through rootView, so this must run after onCreateView has inflated it.
     * Each view is null-checked, so a layout that lacks one of the ids just skips that step.
     */
    private final void setupViews() {
        this.deviceAdapter =
                this.lockActivity != null ? new ArrayAdapter<HubItem>((Context)this.lockActivity,
                        R.layout.choose_hub_item, R.id.title, (List<HubItem>)this.loadHubs()) : null;

        ListView deviceList = (ListView)this.rootView.findViewById(ResourceIds.Ids.list_devices);
        if (deviceList != null) {
            deviceList.setAdapter((ListAdapter)this.deviceAdapter);
        }

        deviceList = (ListView)this.rootView.findViewById(ResourceIds.Ids.list_devices);
        if (deviceList != null) {
            deviceList.setOnItemClickListener((AdapterView.OnItemClickListener) (new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked row position is passed unchanged to selectHub through the static
                    // bridge, because the anonymous listener cannot reach the private method
                    // directly.
                    SetupBhubDeviceListFragment.onHubItemClick(SetupBhubDeviceListFragment.this, position);
                }
            }));
        }

        TextView textView = (TextView)this.rootView.findViewById(ResourceIds.Ids.text_main_message);
        if (textView != null) {
            textView.setText(getString(R.string.we_found_the_following_hubs));
        }

        // The add-other-device text gets the capitalized "don't see device" string, and its clicks
        // are routed to this fragment's onClick.
        textView = (TextView)this.rootView.findViewById(ResourceIds.Ids.text_add_other_device);
        if (textView != null) {
            textView.setText((CharSequence)ViewUtils.capitalizeWords((Context)this.lockActivity, R.string.dont_see_device));
        }

        textView = (TextView)this.rootView.findViewById(ResourceIds.Ids.text_add_other_device);
        if (textView != null) {
            textView.setOnClickListener((View.OnClickListener)this);
        }

        // The setup Next button is turned into a visible No thanks button; tapping it calls
        // skipHubPairing on the host rather than choosing a hub.
        Button nextButton = (Button)this.rootView.findViewById(ResourceIds.Ids.button_setup_next);
        if (nextButton != null) {
            nextButton.setVisibility(View.VISIBLE);
        }

        nextButton = (Button)this.rootView.findViewById(ResourceIds.Ids.button_setup_next);
        if (nextButton != null) {
            nextButton.setText(getString(R.string.no_thanks));
        }

        nextButton = (Button)this.rootView.findViewById(ResourceIds.Ids.button_setup_next);
        if (nextButton != null) {
            nextButton.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    SetupLockActivity activity = SetupBhubDeviceListFragment.getLockActivity(SetupBhubDeviceListFragment.this);
                    if (activity != null) {
                        activity.skipHubPairing();
                    }

                }
            }));
        }

    }

    /**
     * Clears hubItems first so repeated calls do not append duplicates, then adds one HubItem per
     * listed device, keeping the manager's order. An empty device list gives an empty list view.
     */
    private final ArrayList<HubItem> loadHubs() {
        this.hubItems.clear();
        DeviceListManager deviceManager = AppServices.getSessionManager();
        for (Device2 bHub : deviceManager.getRemovedDevices()) {
            String name = bHub.getName();
            String deviceId = bHub.getDeviceId();
            this.hubItems.add(new HubItem(name, deviceId));
        }

        return this.hubItems;
    }

    /**
     * Finishes the host right after starting AddDeviceActivity, and calls
     * overridePendingTransition straight after finish so the slide-left animation applies to this
     * exit.
     */
    private final void navigateToAddDevice(String gatewayId) {
        Intent intent = new Intent((Context)this.lockActivity, AddDeviceActivity.class);
        intent.putExtra("target_fragment", "bhub_lock_pairing");
        intent.putExtra("gateway_id", gatewayId);
        intent.putExtra("lock_id", this.lockId);
        intent.putExtra("lock_serial_number", this.lockSerialNumber);
        this.startActivity(intent);
        this.getBaseActivity().finish();
        this.getBaseActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * position is the adapter row index; for example, tapping the second row reads
     * hubItems.get(1). The gateway id is stored as the selected gateway in the app config, which
     * is where requestPairing in SetupBhubLockPairingViewModel later reads it.
     */
    private final void selectHub(int position) {
        String gatewayId = this.hubItems.get(position).getHubId();
        SettingEntry config = AppServices.getConfig();
        config.setSelectedGatewayId(gatewayId);
        this.navigateToAddDevice(gatewayId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setToolbarTitle(this.getString(R.string.choose));
        this.setBackButtonEnabled(false);
        rootView = inflater.inflate(R.layout.setup_select_from_device_list, container, false);
        // lockActivity is null if onCreate found no activity, so the toolbar call is guarded.
        SetupLockActivity activity = this.lockActivity;
        if (activity != null) {
            activity.setToolbarShown(true);
        }

        this.setupViews();
        // The arguments are read after setupViews has run. The two lock fields are first used only
        // when a row is tapped, in navigateToAddDevice.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            lockId = arguments.getString("lock_id");
            lockSerialNumber = arguments.getString("lock_serial_number");
        }

        return this.rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lockActivity = (SetupLockActivity)this.getActivity();
    }

    /**
     * Static accessors let the anonymous listeners reach private members of the fragment.
     */
    public static final SetupLockActivity getLockActivity(SetupBhubDeviceListFragment fragment) {
        return fragment.lockActivity;
    }

    public static final void onHubItemClick(SetupBhubDeviceListFragment fragment, int position) {
        fragment.selectHub(position);
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        }

    }

    /**
     * Row model pairing a display name with the hub's device id. toString returns the name, which
     * is what ArrayAdapter shows in the row.
     */
    public static final class HubItem {
        private final String hubName;
        private final String hubId;

        public String getHubId() {
            return this.hubId;
        }

        public HubItem(String hubName, String hubId) {
            super();
            this.hubName = hubName;
            this.hubId = hubId;
        }

        @Override
        public boolean equals(Object other) {
            // Two items are equal only when both name and id match; Intrinsics.areEqual treats two
            // nulls as equal.
            return this == other || other instanceof SetupBhubDeviceListFragment.HubItem && Intrinsics.areEqual(this.hubName, ((SetupBhubDeviceListFragment.HubItem)other).hubName) && Intrinsics.areEqual(this.hubId, ((SetupBhubDeviceListFragment.HubItem)other).hubId);
        }

        @Override
        public int hashCode() {
            String name = this.hubName;
            // Combines the fields as 31 * hash(name) + hash(id), with a null field counting as 0;
            // for example, a null name and a null id give 0.
            int result = (name != null ? name.hashCode() : 0) * 31;
            String id = this.hubId;
            return result + (id != null ? id.hashCode() : 0);
        }

        @Override
        public String toString() {
            return this.hubName;
        }
    }

    public static final class Factory {
        public final SetupBhubDeviceListFragment newInstance(String lockId, String lockSerialNumber) {
            SetupBhubDeviceListFragment fragment = new SetupBhubDeviceListFragment();
            // Sized for the two string keys, which onCreateView reads back under the same names.
            Bundle arguments = new Bundle(2);
            arguments.putString("lock_id", lockId);
            arguments.putString("lock_serial_number", lockSerialNumber);
            fragment.setArguments(arguments);
            return fragment;
        }

        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
