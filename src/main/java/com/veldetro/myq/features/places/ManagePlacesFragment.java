/*
 * Builds the device management screen from the session manager's device lists. Gateways, partner
 * structure devices, bridge devices shown as cameras, and locks each get their own container, and
 * a further list shows Wi-Fi hub names reported by WifiProvisioner. Each row's position in its
 * container is also its index into the matching list field, so click and context-menu handlers
 * recover the device with indexOfChild; this holds only while the lists and rows come from the
 * same rebuild. onCreate creates the provisioner, onCreateView registers it, and onStart and
 * onRefresh scan only once location permission is granted. A long press stores the row's tag and
 * the selected ids before onContextItemSelected edits or removes that device.
 */
package com.veldetro.myq.features.places;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.dialog.RemoveDeviceHelper;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.type.GatewayDevice;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.features.help.HelpNavigator;
import com.veldetro.myq.features.multiuser.AccountHeaderFragment;
import com.veldetro.myq.features.wifi.WifiProvisioner;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that manages the myQ Device List
 */
public class ManagePlacesFragment extends AccountHeaderFragment
        implements SwipeRefreshLayout.OnRefreshListener, AccountHeaderFragment.OnSwitchListener, WifiProvisioner.ProvisioningView {

    /**
     * Host activity, cast once in onCreate, so every method that uses it needs onCreate to have
     * run and the fragment to be hosted by a HomeTabsActivity, or the cast throws
     * ClassCastException.
     */
    private HomeTabsActivity activity;
    private WifiProvisioner wifiHelper;

    /**
     * Replaced on every rebuild. Row i of a container matches element i of its list, which is what
     * the click and context-menu handlers rely on.
     */
    private List<Device2> gateways;
    private List<Device2> nestDevices;
    private List<Device2> cameras;
    private List<Device2> locks;
    /**
     * Names from the last onHubsFound call, in the same order as the discovered rows, so a row
     * maps back to its name by position. It starts as an empty list in onCreate.
     */
    private List<String> discoveredNames;

    private LinearLayout gatewaysContainer;
    private LinearLayout discoveredContainer;
    private LinearLayout partnersContainer;
    private LinearLayout locksContainer;
    private LinearLayout camerasContainer;

    private TextView partnersHeader;
    private TextView locksHeader;
    private TextView camerasHeader;

    private View lockDivider;
    private View cameraDivider;
    private View partnerDivider;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Built once per fragment instance and handed to each RemoveDeviceHelper call as the callback
     * that runs after removal.
     */
    private final Runnable refreshRunnable = ManagePlacesFragment.this::refreshIfAttached;

    /**
     * Tag of the row last long-pressed. onCreateContextMenu sets it and onContextItemSelected
     * reads it, so it is null until a context menu has been opened.
     */
    private String selectedTag;

    /**
     * Callback which manages the Devices when all devices are loaded.
     * @param response connection response from the server
     * @param user_data list of devices
     */
    private void onDevicesLoaded(ApiResponse response, List user_data){
        // The spinner stops whether or not the request succeeded; on failure the rows already on
        // screen stay as they are.
        refreshLayout.setRefreshing(false);
        if(response.isSuccess()) {
            rebuildDeviceList();
        }
    }

    /**
     * Listener to update hardware of device
     * @param gw gateway device to update
     * @param dialog hardware update dialog
     * @param dialogId clicked button of the dialog
     */
    private void onUpdateHardwareConfirmed(final GatewayDevice gw, DialogInterface dialog, int dialogId) {
        // The dialog and button id are not read; the update page is chosen only by the gateway's
        // serial number.
        HelpNavigator.openUpdateDevice(activity, gw.getSerialNumber());
    }

    /**
     * Function to ask whether to update hardware
     * @param gateway Device to update
     * @param view item view
     */
    private void showHardwareUpdateDialog(final GatewayDevice gateway, View view) {
        // The lambda captures this gateway, so the update page opens for the row whose error icon
        // was tapped.
        activity.getDialogHelper().showConfirmDialog(R.string.Update_Hardware_Title, R.string.Update_Hardware_Message,
                R.string.Cancel, R.string.Continue, null,
                (dialog, dialogId) -> onUpdateHardwareConfirmed(gateway, dialog, dialogId));
    }

    private View.OnClickListener gatewayClickListener() {
        // A new listener is made for each row; the handler works out the row's position when it is
        // clicked, so no per-row state is kept.
        return view -> onGatewayClicked(view);
    }

    private View.OnClickListener lockClickListener() {
        return view -> onLockClicked(view);
    }

    private View.OnClickListener nestClickListener() {
        return view -> onNestDeviceClicked(view);
    }

    /**
     * Method to refresh the device list
     */
    private synchronized void rebuildDeviceList() {

        // The rebuild returns early unless isAdded() holds.
        if(!isAdded()){
            return;
        }

        // Empties the four device containers and hides the optional headers and dividers, so
        // repeated rebuilds never stack duplicate rows.
        resetSections();

        // The handlers read these fields rather than the session manager, which keeps them aligned
        // with the rows added below.
        gateways = AppServices.getSessionManager().getGatewayDevices();
        nestDevices = AppServices.getSessionManager().getStructureDevices();
        cameras = AppServices.getSessionManager().getBridgeDevices();
        locks = AppServices.getSessionManager().getLocks();

        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With no inflater the method stops here, so the containers stay empty after the reset
        // above.
        if(inflater == null){
            return;
        }

        // The gateway header is shown even when the gateway list is empty.
        ViewUtils.showView(getView(), R.id.gateway_devices_header);

        for (int index = 0; index < gateways.size(); index++) {
            View item = inflater.inflate(R.layout.list_item_row, gatewaysContainer, false);

            // This tag routes gateway rows in onCreateContextMenu and is the value passed to
            // openEditScreen on Edit.
            item.setTag("change_gw_name");

            item.setOnClickListener(gatewayClickListener());

            registerForContextMenu(item);

            TextView gatewayTitle = item.findViewById(R.id.item_title);

            // Assumes getGatewayDevices returns only GatewayDevice instances; any other subtype
            // would throw ClassCastException here.
            final GatewayDevice gateway = (GatewayDevice) gateways.get(index);

            // Used only below, to decide whether the row gets the setup hint.
            List<Device2> gwDevices = AppServices.getSessionManager().getDevicesByGroup(gateway.getDeviceId());

            // For these gateways the arrow is reused. An abandoned bootload turns it into a
            // tappable error icon that opens the update dialog. Otherwise it is hidden, a spinner
            // shows, and the row's click listener is replaced so a tap shows a progress dialog
            // instead of opening details.
            if(gateway.isArrayentGateway()){
                ImageView rightArrow = item.findViewById(R.id.image_right_arrow);

                if (gateway.isBootloadAbandoned()) {
                    rightArrow.setVisibility(View.VISIBLE);
                    rightArrow.setImageResource(R.drawable.error_icon);
                    rightArrow.setOnClickListener((view) ->
                            showHardwareUpdateDialog(gateway, view));

                } else {
                    rightArrow.setVisibility(View.GONE);
                    item.findViewById(R.id.progress_list_item).setVisibility(View.VISIBLE);

                    item.setOnClickListener(view -> showArrayentProgressIfAttached(view));
                }
            }

            gatewayTitle.setText(gateway.getDisplayName(activity));

            // A gateway with a null or empty device group (and isArrayentGateway false) gets an
            // accent-colored hint asking to complete setup, filled with the gateway's own error
            // message.
            if(!gateway.isArrayentGateway() && (gwDevices == null || gwDevices.isEmpty())) {

                TextView gatewayError = item.findViewById(R.id.item_details);
                gatewayError.setVisibility(View.VISIBLE);
                gatewayError.setHintTextColor(ContextCompat.getColor(this.getContext(),R.color.brand_accent));
                gatewayError.setHint(getString(R.string.complete_device_setup, gateway.getErrorMessage(activity)));
            }

            gatewaysContainer.addView(item);
        }

        // All four conditions must hold. An empty structure list hides the whole partner section,
        // including the add-partner row.
        if(AppServices.getAppState().canManageDevices() &&
                !AppUtils.isSpecialRegion() &&
                !AppConfig.BuildFlags.isRestrictedBuild() &&
                !nestDevices.isEmpty()) {

            partnersHeader.setVisibility(View.VISIBLE);
            partnerDivider.setVisibility(View.VISIBLE);

            for (int index = 0; index < nestDevices.size(); index++) {
                View nestItem = inflater.inflate(R.layout.list_item_row, partnersContainer, false);
                nestItem.setOnClickListener(nestClickListener());

                TextView placeName = nestItem.findViewById(R.id.item_title);

                Device2 nestDevice = nestDevices.get(index);

                // The title is the localized prefix, one space, then the device's display name.
                placeName.setText(String.format("%s %s",
                        getActivity().getString(R.string.ManagePlacesNest), nestDevice.getDisplayName(activity)));

                partnersContainer.addView(nestItem);
            }

            // The add row goes after every partner row and has its own listener, so partner rows
            // keep indices 0 to size-1, matching nestDevices.
            if (AppServices.getAppState().canManageDevices()) {
                View inviteItem = inflater.inflate(R.layout.list_item_row, partnersContainer, false);

                TextView placeName = inviteItem.findViewById(R.id.item_title);

                placeName.setHint(R.string.Add_a_Partner);
                placeName.setHintTextColor(ContextCompat.getColor(this.getContext(),R.color.brand_accent));

                partnersContainer.addView(inviteItem);

                inviteItem.setOnClickListener(view -> onAddPartnerClicked(view));
            }
        }

        if(!cameras.isEmpty()) {
            camerasHeader.setVisibility(View.VISIBLE);
            cameraDivider.setVisibility(View.VISIBLE);

            for (int i = 0; i < cameras.size(); i++) {
                View item = inflater.inflate(R.layout.list_item_row, camerasContainer, false);

                // Camera rows respond only to long press: they get a tag and a context menu but no
                // click listener.
                item.setTag("camera_info");
                registerForContextMenu(item);

                TextView subtitle = item.findViewById(R.id.item_title);
                subtitle.setText(cameras.get(i).getDisplayName(activity));

                camerasContainer.addView(item);
            }
        }

        if(!locks.isEmpty()) {
            locksHeader.setVisibility(View.VISIBLE);
            lockDivider.setVisibility(View.VISIBLE);

            for (int i = 0; i < locks.size(); i++) {
                View item = inflater.inflate(R.layout.list_item_row, locksContainer, false);

                // Lock rows open details on tap and offer edit and delete on long press.
                item.setOnClickListener(lockClickListener());
                item.setTag("lock_device");
                registerForContextMenu(item);

                TextView subtitle = item.findViewById(R.id.item_title);
                subtitle.setText(locks.get(i).getDisplayName(activity));

                locksContainer.addView(item);
            }

        }
    }

    /**
     * Returns every optional section to its hidden, empty state. The gateway header and the
     * discovered container are not touched here.
     */
    private void resetSections(){
        camerasHeader.setVisibility(View.GONE);
        partnerDivider.setVisibility(View.GONE);
        locksHeader.setVisibility(View.GONE);
        cameraDivider.setVisibility(View.GONE);

        partnersContainer.removeAllViews();
        gatewaysContainer.removeAllViews();
        camerasContainer.removeAllViews();
        locksContainer.removeAllViews();

        partnersHeader.setVisibility(View.GONE);
        lockDivider.setVisibility(View.GONE);
    }

    private void showArrayentProgress(){
        activity.getDialogHelper().showProgress(activity.getString(R.string.ArrayentProgressMessage),
                activity.getString(R.string.ArrayentProgressTitle));
    }

    /**
     * The spinner is shown before the request; onDevicesLoaded stops it when the session manager
     * calls back and rebuilds only on success.
     */
    private void refreshDevices(){
        refreshLayout.setRefreshing(true);
        AppServices.getSessionManager().refreshDeviceList((response, user_data) -> {
            onDevicesLoaded(response, user_data);
        });
    }

    private View.OnClickListener discoveredClickListener() {
        return view -> connectDiscoveredDevice(view);
    }

    private void showLocationServiceRow() {
        // Runtime permissions start at API 23 (M); below that nothing is drawn here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Any discovered rows are replaced by a single gray row whose tap requests location
            // permission.
            discoveredContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewUtils.showView(getView(), R.id.discovered_devices_header);

            View item = inflater.inflate(R.layout.list_item_row, discoveredContainer, false);
            TextView itemTitle = item.findViewById(R.id.item_title);

            itemTitle.setText(R.string.Location_Service_Message);
            // setTextSize(float) takes scaled pixels.
            itemTitle.setTextSize(15.0f);
            itemTitle.setTextColor(ContextCompat.getColor(this.getContext(),R.color.cache_color_hint_light_gray));

            discoveredContainer.addView(item);

            item.setOnClickListener(view -> onSwitchClicked(view));
        }
    }

    /**
     * Checks the location permission and shows the location service row when it is missing.
     * @return true if the check passed
     */
    private boolean isConnectionReady(){

        // A false result also puts the permission row in place, so callers only need to skip
        // scanning.
        if(!((BaseActivity)getActivity()).checkLocationPermission(false, false, 0, 0, null)){
            showLocationServiceRow();
            return false;
        }

        return true;
    }

    private void refreshIfAttached(){
        // Guards the removal callback, which can run after the fragment has left its activity.
        if (getActivity() != null)
        {
            rebuildDeviceList();
        }
    }

    private void onSwitchClicked(View view) {
        // Coarse and fine location are requested together; the single result goes to
        // onLocationPermissionResult.
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                (result) -> {
                    onLocationPermissionResult(result);
                });
    }

    /**
     * Function to enable select gateway to work with
     * @param gatewayIndex index position of selected gateway.
     */
    private void selectGateway(int gatewayIndex){

        // An index of -1, from a view that is not a child of gatewaysContainer, throws
        // IndexOutOfBoundsException here; the null check only covers null entries.
        Device2 device = gateways.get(gatewayIndex);

        if (device != null) {
            // The selection is cleared before the new gateway id is set, so no earlier device
            // selection is left beside it.
            AppServices.getConfig().clearSelection();
            AppServices.getConfig().setSelectedGatewayId(device.getDeviceId());
        }
    }

    /**
     * Connect to Discovered hub wifi network.
     * @param v View of item.
     */
    private void connectDiscoveredDevice(View v) {
        // For example, the third discovered row gives index 2 and so discoveredNames.get(2). The
        // "None" placeholder row has no click listener, so it never reaches this method.
        int index = discoveredContainer.indexOfChild(v);

        final String deviceName = discoveredNames.get(index);
        wifiHelper.startProvisioning(deviceName, false);
    }

    /**
     * Opens account linking to add a partner.
     * @param v View of item.
     */
    private void onAddPartnerClicked(View v) {
        activity.openAccountLinking();
    }

    /**
     * Stores the rank of the gateway at the given index.
     * @param gatewayIndex gateway index.
     */
    private void updateGatewayByIndex(int gatewayIndex){
        Device2 device = gateways.get(gatewayIndex);

        if(device != null) {
            // Stores only the rank; selectGateway is the step that stores the gateway id.
            AppServices.getConfig().setSelectedRank(device.getRank());
        }
    }

    private void showArrayentProgressIfAttached(View view){
        if (getActivity() != null)
        {
            showArrayentProgress();
        }
    }

    /**
     * Function to get gateway ID from it's index
     * @param gatewayIndex gateway index to search for.
     */
    private String getGatewayId(int gatewayIndex){
        Device2 device = gateways.get(gatewayIndex);
        // Falls back to an empty id when the list entry is null.
        return device != null ? device.getDeviceId() : "";
    }

    /**
     * Function to show partner info
     * @param v View of item.
     */
    private void onNestDeviceClicked(View v) {
        // A view outside partnersContainer gives -1. The catch turns the resulting exception into
        // a Crashlytics log, and no screen opens.
        int partnerIndex = partnersContainer.indexOfChild(v);

        try {
            String gwId = nestDevices.get(partnerIndex).getDeviceId();
            AppServices.getConfig().setSelectedGatewayId(gwId);
            // The gateway id and rank are both stored before the screen is started.
            AppServices.getConfig().setSelectedRank(nestDevices.get(partnerIndex).getRank());
            openNestInfo();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Callback based on result of permission check.
     * @param result permission result from user permission requirement.
     */
    private void onLocationPermissionResult(int result) {

        // Only a granted result does anything: scanning starts, and if the GPS provider is off the
        // system location settings open too.
        if (result == PackageManager.PERMISSION_GRANTED) {
            wifiHelper.enableWifiAndScan();

            LocationManager locationManager =
                    (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        }
    }

    /**
     * Function to show lock info
     * @param v View of item.
     */
    private void onLockClicked(View v) {
        // locks.get throws for an index of -1; the null check covers only null entries.
        int lockIndex = locksContainer.indexOfChild(v);

        Device2 lock = locks.get(lockIndex);

        if(lock != null) {
            String lockId = lock.getDeviceId();
            activity.openLockDetails(lockId);
        }
    }

    /**
     * Function to show gateway info
     * @param v View of item.
     */
    private void onGatewayClicked(View v) {
        // Order: store the selected gateway, then its rank, then open details with the same
        // index's id.
        int gatewayIndex = gatewaysContainer.indexOfChild(v);

        selectGateway(gatewayIndex);
        updateGatewayByIndex(gatewayIndex);

        String gatewayId = getGatewayId(gatewayIndex);

        activity.openGatewayDetails(gatewayId);
    }

    /**
     * Listener for myq help button
     *
     * @param v button that triggered callback
     */
    private void onHelpClicked(View v) {
        GoogleAnalyticsTracker.getInstance().trackEvent("device_management_myq_help_clicked", null);
        com.veldetro.myq.features.help.HelpNavigator.openFaq(activity);
    }

    /**
     * Opens the Nest info screen
     */
    public void openNestInfo() {
        // The extra "requested_fragment" is set to "nest_info". overridePendingTransition is
        // called right after startActivity so the slide animation applies to this launch.
        Intent intent = new Intent(activity, GatewayActivity.class);
        intent.putExtra("requested_fragment", "nest_info");
        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }



    @Override
    public void onResume() {
        super.onResume();
        activity.setTitle(AppUtils.remapHubStringId(R.string.Device_Management));
        // Rebuilding on every resume picks up changes made on screens opened from here.
        rebuildDeviceList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // wifiHelper must already exist, which onCreate ensures; onDestroy calls its stop.
        View view = super.onCreateView(inflater, parent, savedInstanceState);

        wifiHelper.registerWifiReceiver();
        wifiHelper.reset();

        activity.setTitle(AppUtils.remapHubStringId(R.string.Device_Management));

        // The view lookups below run after the header layout is added.
        addHeaderView(R.layout.manage_places);

        setSwitchListener(this);

        setHasOptionsMenu(true);

        gatewaysContainer = view.findViewById(R.id.gateways_list_container);
        partnersContainer = view.findViewById(R.id.linked_partners_list_container);
        partnersHeader = view.findViewById(R.id.linked_partners_header);
        discoveredContainer = view.findViewById(R.id.discovered_device_container);
        refreshLayout = view.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);
        camerasHeader = view.findViewById(R.id.intelliviosn_cameras_header);
        cameraDivider = view.findViewById(R.id.camera_divider);
        partnerDivider = view.findViewById(R.id.linked_partner_divider);
        camerasContainer = view.findViewById(R.id.lintelliviosn_camera_list_container);
        locksContainer = view.findViewById(R.id.locks_list_container);
        locksHeader = view.findViewById(R.id.locks_header);
        lockDivider = view.findViewById(R.id.lock_divider);
        TextView linkedGatewaysHeader = view.findViewById(R.id.gateway_devices_header);

        linkedGatewaysHeader.setText(AppUtils.remapHubStringId(R.string.Hubs));

        // Restricted builds never show the help link.
        if(!AppConfig.BuildFlags.isRestrictedBuild()) {
            TextView addDeviceHelp = view.findViewById(R.id.text_add_device_help);
            addDeviceHelp.setVisibility(View.VISIBLE);
            addDeviceHelp.setTextColor(ContextCompat.getColor(this.getContext(),R.color.veldetroBlue));

            addDeviceHelp.setOnClickListener((v) -> onHelpClicked(v));
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (HomeTabsActivity) getActivity();
        discoveredNames = new ArrayList<>();
        // The fragment passes itself as the ProvisioningView, so scan results come back through
        // onHubsFound and onSetupCancelled.
        wifiHelper = new WifiProvisioner(activity, this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Clearing first means repeated prepares never add the fragment's items twice.
        menu.clear();

        final MenuInflater inflater = new MenuInflater(getActivity());
        inflater.inflate(R.menu.manage_places, menu);
    }

    @Override
    public void onHubsFound(List<String> ssids) {

        // Stored before the isAdded check, so the names are kept even when nothing is drawn.
        discoveredNames = ssids;

        if(!isAdded()){
            return;
        }

        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(!isConnectionReady()) {
            // clear() acts on the list object received from the provisioner, not on a copy.
            discoveredNames.clear();
            return;
        }

        ViewUtils.showView(getView(), R.id.discovered_devices_header);

        discoveredContainer.removeAllViews();

        for (String discoveredname : discoveredNames) {
            View item = inflater.inflate(R.layout.list_item_row, discoveredContainer, false);
            item.setOnClickListener(discoveredClickListener());
            TextView deviceNameText = item.findViewById(R.id.item_title);
            deviceNameText.setText(discoveredname);
            discoveredContainer.addView(item);
        }

        // An empty scan gives one "None" hint row with no arrow and no click listener.
        if (discoveredNames.isEmpty()) {
            View item = inflater.inflate(R.layout.list_item_row, discoveredContainer, false);
            ViewUtils.hideView(item, R.id.image_right_arrow);

            TextView deviceNameText = item.findViewById(R.id.item_title);
            deviceNameText.setHint(R.string.None);

            discoveredContainer.addView(item);
        }
    }

    @Override
    public void onSwitched(boolean useSecondary) {
        // The flag is not read; the rebuild reloads all lists from the session manager.
        rebuildDeviceList();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case R.id.new_device:
                if(activity != null) {
                    // The feature flag picks the login screen or the add-device flow. The item
                    // counts as handled even when activity is null.
                    if(FeatureFlags.getInstance().isP30xPhase1Enabled()) {
                        activity.showLoginScreen();
                    }
                    else {
                        activity.startAddDevice();
                    }
                }

                return true;

            default:
                return false;
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.context_menu_edit:
                // Lock edits use the id stored in onCreateContextMenu. Any other tag, gateway or
                // camera, is passed to openEditScreen as it stands. selectedTag must already be
                // set by a long press.
                if (selectedTag.equals("lock_device")) {
                    String deviceID = AppServices.getConfig().getSelectedDeviceId();
                    activity.openLockDetails(deviceID);
                } else {
                    activity.openEditScreen(selectedTag);
                }
                return true;

            case R.id.context_menu_delete:
                if (selectedTag.equals("camera_info")) {
                    RemoveDeviceHelper helper = new RemoveDeviceHelper();
                    // refreshRunnable rebuilds the list after removal. It is skipped once getActivity() is
                    // null, since the callback can arrive after the fragment has left its host.
                    helper.confirmRemoveDevice(activity, refreshRunnable,
                            R.string.RemoveCameraDialogMessage);
                } else if (selectedTag.equals("lock_device")) {
                    RemoveDeviceHelper helper = new RemoveDeviceHelper();
                    helper.confirmRemoveLock(activity, refreshRunnable);
                } else {
                    RemoveDeviceHelper helper = new RemoveDeviceHelper();
                    helper.confirmRemoveHub(activity, refreshRunnable);
                }
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onSetupCancelled() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the receiver registration in onCreateView.
        wifiHelper.stop();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without location permission the permission row is shown instead of scanning.
        if(isConnectionReady()){
            wifiHelper.enableWifiAndScan();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // A row's tag decides which branch runs here and which edit or delete action runs later.
        // Gateway rows ("change_gw_name"), camera rows ("camera_info") and lock rows
        // ("lock_device") are given a tag in rebuildDeviceList.
        selectedTag = (String) view.getTag();

        // remember the long-pressed item so the chosen context action applies to it
        switch (selectedTag) {
            case "change_gw_name": {

                // A long press on a gateway stores the same selection and rank as a tap but does
                // not open details.
                int gatewayIndex = gatewaysContainer.indexOfChild(view);

                selectGateway(gatewayIndex);
                updateGatewayByIndex(gatewayIndex);
                break;
            }

            case "camera_info": {
                int cameraIndex = camerasContainer.indexOfChild(view);

                Device2 camera = cameras.get(cameraIndex);

                if(camera != null) {
                    String cameraid = camera.getDeviceId();
                    // Stored so the chosen context action applies to this camera.
                    AppServices.getConfig().setSelectedDeviceId(cameraid);
                }

                break;
            }

            case "lock_device": {
                int lockIndex = locksContainer.indexOfChild(view);

                Device2 lock = locks.get(lockIndex);

                if(lock != null) {
                    String lockId = lock.getDeviceId();
                    // onContextItemSelected reads this id back when Edit is chosen.
                    AppServices.getConfig().setSelectedDeviceId(lockId);
                }
                break;
            }

            default: {
                AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected state");
                break;
            }
        }
        // The same edit and delete menu is inflated for every tag, including the default branch.
        activity.getMenuInflater().inflate(R.menu.context_edit_delete, menu);

    }

    @Override
    public void onRefresh() {
        // A pull refreshes the device list and, once permission is granted, also rescans for hubs.
        refreshDevices();

        if(isConnectionReady()){
            wifiHelper.enableWifiAndScan();
        }
    }
}
