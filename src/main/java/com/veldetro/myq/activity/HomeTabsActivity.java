package com.veldetro.myq.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.veldetro.android.liftmaster.myq.AppPreferences;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.device.Device;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.HistoryItem;
import com.veldetro.myq.device.type.GatewayDevice;
import com.veldetro.myq.device.type.LockDevice;
import com.veldetro.myq.features.account.UserAccountActivity;
import com.veldetro.myq.features.alerts.AlertDeviceListFragment;
import com.veldetro.myq.features.alerts.AlertsListFragment;
import com.veldetro.myq.features.alerts.AlertsSplitFragment;
import com.veldetro.myq.features.analytics.AppReviewPrompt;
import com.veldetro.myq.features.guests.GuestsFragment;
import com.veldetro.myq.features.help.HelpFragment;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.multiuser.ManageUserActivity;
import com.veldetro.myq.features.multiuser.ManageUsersFragment;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DeviceListFragment;
import com.veldetro.myq.features.places.DevicesListFragment;
import com.veldetro.myq.features.places.GatewayActivity;
import com.veldetro.myq.features.places.ManagePlacesFragment;
import com.veldetro.myq.features.places.PlacesGalleryFragment;
import com.veldetro.myq.features.scheduling.ScheduleEventActivity;
import com.veldetro.myq.features.scheduling.ScheduleListFragment;
import com.veldetro.myq.features.setup.DeviceSetupActivity;
import com.veldetro.myq.veldetro.R;

import java.util.List;

/**
 * The signed-in home: a drawer of tabs (device views, alerts, history, schedules, people, guests,
 * manage devices, help) over one content container. The device tab shows the list, grid or
 * gallery view the preferences ask for; its content tag is always "places".
 */
public class HomeTabsActivity extends SessionActivity {

    /** Runs once a background session check has loaded the account. */
    public interface CompletionCallback {
        void onComplete();
    }

    /** Told when the login prompt shown by showLoginPrompt was passed. */
    public interface LoginCallback {
        void onLoginSuccess();
    }

    private static final int REQUEST_LOGIN_PROMPT = 1003;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private LoginCallback loginCallback;
    /** "ListView", "GridView" or "GalleryView": the device view on the places tab. */
    private String deviceViewTag = "";
    /** A device a deep link asked for; opened once a device view reports it. */
    private String requestedDeviceId;
    private boolean requestedDeviceSettings;
    private boolean setupInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_tabs);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(item -> onTabSelected(item.getItemId()));
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(drawerToggle);
        setBackButtonEnabled(true);
        drawerToggle.syncState();
        refreshTabs();
        handleIntent(getIntent());
        AppReviewPrompt.maybeShowPrompt(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Shows the tab named by "requested_fragment" (the device tab when there is none) and keeps
     * a device id a deep link asked for until the device list holds it.
     */
    private void handleIntent(Intent intent) {
        String requested = intent.getStringExtra("requested_fragment");
        if (intent.hasExtra("partners_requested_device_id")) {
            requestedDeviceId = intent.getStringExtra("partners_requested_device_id");
            requestedDeviceSettings = false;
        } else if (intent.hasExtra("device_id_for_device_management_page")) {
            requestedDeviceId = intent.getStringExtra("device_id_for_device_management_page");
            requestedDeviceSettings = true;
        }
        if ("manage_devices".equals(requested)) {
            onTabSelected(R.id.nav_manage_devices);
        } else if ("invite_user".equals(requested)) {
            ManageUsersFragment fragment = new ManageUsersFragment();
            Bundle args = new Bundle();
            args.putBoolean("new_user", intent.getBooleanExtra("new_user", false));
            fragment.setArguments(args);
            showTab(R.id.nav_people, fragment, "manage_users");
        } else if ("new_Schedule".equals(requested)) {
            onTabSelected(R.id.nav_schedules);
            Intent schedule = new Intent(this, ScheduleEventActivity.class);
            schedule.putExtra("schedule", new Bundle());
            startActivity(schedule);
        } else if (requested != null || getContentFragment() == null) {
            selectHomeTab();
        }
    }

    private boolean onTabSelected(int itemId) {
        drawerLayout.closeDrawer(GravityCompat.START);
        if (itemId == R.id.nav_devices || itemId == R.id.nav_places) {
            selectHomeTab();
        } else if (itemId == R.id.nav_alerts || itemId == R.id.nav_alerts_v4) {
            AppPreferences prefs = AppServices.getPreferences();
            Fragment alerts = prefs.isFeatureEnabled("alertscreen_split") ? new AlertsSplitFragment()
                    : prefs.isFeatureEnabled("alertscreen_list") ? new AlertDeviceListFragment() : new AlertsListFragment();
            showTab(itemId, alerts, "alerts");
        } else if (itemId == R.id.nav_history || itemId == R.id.nav_history_v4) {
            navigationView.setCheckedItem(itemId);
            openHistory();
        } else if (itemId == R.id.nav_schedules || itemId == R.id.nav_schedules_v4) {
            showTab(itemId, new ScheduleListFragment(), "schedules");
        } else if (itemId == R.id.nav_people) {
            showTab(itemId, new ManageUsersFragment(), "manage_users");
        } else if (itemId == R.id.nav_guests) {
            showTab(itemId, new GuestsFragment(), "guests");
        } else if (itemId == R.id.nav_manage_devices || itemId == R.id.nav_manage_places) {
            showTab(itemId, new ManagePlacesFragment(), "manage_devices");
        } else if (itemId == R.id.nav_help || itemId == R.id.nav_help_v4) {
            showTab(itemId, new HelpFragment(), "help");
        } else if (itemId == R.id.nav_partners) {
            openAccountLinking();
        } else if (itemId == R.id.nav_account) {
            startActivity(new Intent(this, UserAccountActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            return false;
        }
        return true;
    }

    private void showTab(int itemId, Fragment fragment, String tag) {
        navigationView.setCheckedItem(itemId);
        setContentFragment(fragment, tag);
    }

    /** Shows the device tab in the view the preferences hold. */
    public void selectHomeTab() {
        AppPreferences prefs = AppServices.getPreferences();
        Fragment fragment;
        if (prefs.isGridView()) {
            fragment = new DeviceListFragment();
        } else if (prefs.isGalleryView()) {
            fragment = new PlacesGalleryFragment();
        } else {
            fragment = new DevicesListFragment();
        }
        deviceViewTag = preferredDeviceViewTag();
        showTab(prefs.isV5Enabled() ? R.id.nav_devices : R.id.nav_places, fragment, "places");
    }

    private String preferredDeviceViewTag() {
        AppPreferences prefs = AppServices.getPreferences();
        return prefs.isGridView() ? "GridView" : prefs.isGalleryView() ? "GalleryView" : "ListView";
    }

    /** Used when the selected account may not see the current tab. */
    public void isGpsDisabled() {
        selectHomeTab();
    }

    /** Whether the account of this active device may see the current tab. */
    public boolean isAccountAllowed(Device device) {
        return AppUtils.canAccessScreen(this, device);
    }

    /** Shows the drawer items of the API version in use, of the features switched on and of the selected account. */
    public void refreshTabs() {
        Menu menu = navigationView.getMenu();
        boolean v5 = AppServices.getPreferences().isV5Enabled();
        menu.setGroupVisible(R.id.nav_menu_v5, v5);
        menu.setGroupVisible(R.id.nav_menu_v4, !v5);
        if (v5) {
            menu.findItem(R.id.nav_guests).setVisible(FeatureFlags.getInstance().isGuestAccessEnabled());
            menu.findItem(R.id.nav_partners).setVisible(FeatureFlags.getInstance().isPartnerListEnabled());
            AppUtils.updateMenuVisibility(menu.findItem(R.id.nav_manage_devices));
        }
        refreshTitle();
    }

    /** Puts the title of the checked drawer item in the action bar. */
    public void refreshTitle() {
        MenuItem item = navigationView.getCheckedItem();
        if (item != null && !"places".equals(getContentTag())) {
            setTitle(item.getTitle());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !"places".equals(getContentTag())) {
            selectHomeTab();
        } else {
            super.onBackPressed();
        }
    }

    /** The device view on the places tab, otherwise the tag of the tab shown. */
    public String getCurrentFragmentTag() {
        return "places".equals(getContentTag()) ? deviceViewTag : getContentTag();
    }

    public void removeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    // Device views

    /** Toggles between the list and the grid view (the gallery goes to the list). */
    public void switchDeviceView() {
        AppServices.getPreferences().setDeviceView(AppServices.getPreferences().isListView() ? "grid_view" : "list_view");
        selectHomeTab();
    }

    public void showGridView() {
        AppServices.getPreferences().setDeviceView("grid_view");
        selectHomeTab();
    }

    /** Lets the user pick the device view; the choice is stored and shown. */
    public void showDeviceViewChooser() {
        final String[] views = {"list_view", "grid_view", "gallery"};
        String[] labels = {getString(R.string.List_View), getString(R.string.Grid_View), getString(R.string.Gallery_View)};
        getDialogHelper().showChoiceDialog(getString(R.string.Device_View), labels, -1, null, getString(R.string.Cancel),
                (dialog, which) -> {
                    dialog.dismiss();
                    AppServices.getPreferences().setDeviceView(views[which]);
                    selectHomeTab();
                }, null, null);
    }

    /** True when the device view shown is not the one the preferences now hold. */
    public boolean shouldReloadTabs() {
        return "places".equals(getContentTag()) && !deviceViewTag.equals(preferredDeviceViewTag());
    }

    public void reloadTabs() {
        refreshTabs();
        selectHomeTab();
    }

    public boolean needsRefresh() {
        return shouldReloadTabs();
    }

    public void refresh() {
        reloadTabs();
    }

    public void onAccountSwitched() {
        reloadTabs();
    }

    /** Shows the in-app banner of a device view while the deactivation notice is on. */
    public void displayInAppMessage(View root) {
        View banner = root != null ? root.findViewById(R.id.inapp_messaging_banner) : null;
        if (banner != null) {
            banner.setVisibility(FeatureFlags.getInstance().isInitialDeactivationNoticeEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    public void setDevices(List<Device2> devices) {
        openRequestedDevice(devices);
    }

    public void updateDevices(List<Device2> devices) {
        openRequestedDevice(devices);
    }

    public void setGateways(List<Device2> gateways) {
        openRequestedDevice(gateways);
    }

    public void updateGateways(List<Device2> gateways) {
        openRequestedDevice(gateways);
    }

    public void updateFamilies(List<Device2> families) {
        openRequestedDevice(families);
    }

    private void openRequestedDevice(List<Device2> devices) {
        if (requestedDeviceId == null || devices == null) {
            return;
        }
        for (Device2 device : devices) {
            if (requestedDeviceId.equals(device.getDeviceId())) {
                String deviceId = requestedDeviceId;
                requestedDeviceId = null;
                if (requestedDeviceSettings) {
                    openDeviceSettings(deviceId);
                } else {
                    openDevice(deviceId);
                }
                return;
            }
        }
    }

    // Devices

    /** Locks open their settings; other devices are shown on the device tab. */
    public void openDevice(String deviceId) {
        Device2 device = Device2.findDevice(deviceId);
        if (device != null && device.isLock()) {
            openLockDetails(deviceId);
        } else if (!"places".equals(getContentTag())) {
            selectHomeTab();
        }
    }

    public void openDeviceSettings(String deviceId) {
        Device2 device = Device2.findDevice(deviceId);
        if (device != null && device.isLock()) {
            openLockDetails(deviceId);
        } else if (device instanceof GatewayDevice) {
            openGatewayDetails(deviceId);
        } else {
            AppServices.getConfig().setDeviceId(deviceId);
            openDeviceInfo();
        }
    }

    /** Device name and settings of the device selected in the configuration. */
    public void openDeviceInfo() {
        startAddDeviceActivity("change_name");
    }

    public void openDeviceDetails() {
        openDeviceInfo();
    }

    /** The Nest account's devices. */
    public void openUserDetails() {
        openEditScreen("nest_info");
    }

    public void openLockDetails(String lockId) {
        AppServices.getConfig().setDeviceId(lockId);
        startAddDeviceActivity("lock_settings");
    }

    public void openGatewayDetails(String gatewayId) {
        Intent intent = new Intent(this, GatewayActivity.class);
        intent.putExtra("requested_fragment", "gateway_info");
        intent.putExtra("gateway_id", gatewayId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /** Opens the gateway screen named by the tag (e.g. "change_gw_name", "camera_info", "nest_info"). */
    public void openEditScreen(String tag) {
        Intent intent = new Intent(this, GatewayActivity.class);
        intent.putExtra("requested_fragment", tag);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void startAddDeviceActivity(String target) {
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("target_fragment", target);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);
    }

    // Adding devices

    /** The add-device flow: the device setup with P30x phase 1, the older add-device screens otherwise. */
    public void openAddDevice() {
        if (FeatureFlags.getInstance().isP30xPhase1Enabled()) {
            showLoginScreen();
        } else {
            startAddDevice();
        }
    }

    public void showAddDevice() {
        openAddDevice();
    }

    public void startAddDevice() {
        setupInProgress = true;
        startAddDeviceActivity("add_device");
    }

    /** Starts the device setup (P30x phase 1). */
    public void showLoginScreen() {
        setupInProgress = true;
        startActivity(new Intent(this, DeviceSetupActivity.class));
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);
    }

    public boolean isSetupInProgress() {
        return setupInProgress;
    }

    /** Ends a setup started here once the device list changed: the device tab is shown afresh. */
    public void finishSetup() {
        setupInProgress = false;
        selectHomeTab();
    }

    // Device tile errors and prompts

    public void showLockLowBattery(String deviceId) {
        getDialogHelper().showAlert(R.string.DeviceErrorMessageSensorLowBattery, R.string.LockLowBatteryMessage, R.string.OK,
                (dialog, which) -> dialog.dismiss(), AppServices.getSessionManager().getDeviceName(deviceId, this));
    }

    public void showBluetoothOutOfRange(Device2 device) {
        LockDevice lock = (LockDevice) device;
        getDialogHelper().showMessage(lock.getBluetoothErrorMessage(this, lock.getCurrentDoorState()), lock.getDisplayName(this));
    }

    /** Asks for the location permission, or opens the location settings when it is held. */
    public void requestLocationEnable() {
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            requestLocationPermission(null);
        }
    }

    /**
     * Asks for the login again (login_type tells LoginActivity which login); the callback runs
     * when it was passed. slideUp opens the login screen from the bottom.
     */
    public void showLoginPrompt(boolean slideUp, LoginCallback callback, String reason, int loginType) {
        loginCallback = callback;
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("requested_fragment", "fragment_login");
        intent.putExtra("login_reason", reason);
        intent.putExtra("login_type", loginType);
        startActivityForResult(intent, REQUEST_LOGIN_PROMPT);
        if (slideUp) {
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN_PROMPT) {
            LoginCallback callback = loginCallback;
            loginCallback = null;
            if (resultCode == RESULT_OK && callback != null) {
                callback.onLoginSuccess();
            }
        }
    }

    /** Shows a Nest camera event in the Nest app (its store page when the app is missing). */
    public void showEventDetail(HistoryItem item) {
        AppServices.getApplication().openNestCamera(item.getAppUrl());
    }
}
