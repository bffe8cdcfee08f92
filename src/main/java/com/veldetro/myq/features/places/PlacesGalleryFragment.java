package com.veldetro.myq.features.places;

import static com.veldetro.logging.AppLogger.debug;
import static com.veldetro.logging.AppLogger.log;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.api.ble.BleStateManager.StateListener;
import com.veldetro.logging.AppLogger.LogLevel;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.adapter.DevicePagerAdapter;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.DeviceRegistry;
import com.veldetro.myq.device.EventSelection;
import com.veldetro.myq.features.multiuser.AccountHeaderFragment;
import com.veldetro.myq.features.notifications.NotificationHelper;
import com.veldetro.myq.view.DotProgressBar;

import java.util.List;

public class PlacesGalleryFragment extends AccountHeaderFragment
        implements OnPageChangeListener,
        View.OnClickListener,
        StateListener,
        AccountHeaderFragment.OnSwitchListener, DeviceRegistry.DeviceListListener {

    private DotProgressBar dotProgress;
    private ViewPager viewPager;
    private DevicePagerAdapter adapter;
    private Button addDeviceButton;
    private View bannerView;
    private HomeTabsActivity activity;
    private int currentPosition = 0;
    private List<Device2> devices;
    private String pendingDeviceName;
    private Menu menu;
    private Button downloadButton;
    private ImageView bannerImage;

    // Selects the device matching the rank or the id and returns whether one was found.
    private boolean selectDevice(int deviceRank, String deviceName) {

        for(int i = 0; i < devices.size(); i++)
        {
            Device2 device = devices.get(i);
            // Because && binds tighter than ||, a device matches by a nonzero rank or by an exact
            // id. A rank of 0 never matches by rank, and a null name never matches by id. The
            // first match in list order wins.
            if (deviceRank != 0 && deviceRank == device.getRank() || deviceName != null && deviceName.contentEquals(device.getDeviceId())) {
                if(this.viewPager != null) {
                    this.viewPager.setCurrentItem(i, true);
                }

                // Returns true even when the pager is gone, so callers can still save the
                // selection.
                return true;
            }
           
        }

        return false;
    }

    private void selectPendingDevice() {
        if (!TextUtils.isEmpty(pendingDeviceName)) {
            // Rank 0 forces a match by id only.
            boolean selected = selectDevice(0, pendingDeviceName);
            if(selected) {
                AppServices.getConfig().setSelectedDeviceId(pendingDeviceName);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getString(R.string.device_not_found));
                builder.setMessage(getString(R.string.make_sure_you_are_logged_with_amazon));
                builder.setPositiveButton(R.string.OK, (dialog, which) -> dismissDialog(dialog, which));
                builder.show();
            }
            // The pending name is cleared whether or not it matched, so the dialog appears at most
            // once per request.
            pendingDeviceName = "";
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void refreshView() {
        View view = getView();

        // Called from callbacks that can run before the view exists or after it is gone; in that
        // case nothing is changed.
        if (view == null) {
            return;
        }

        if(!AppServices.getSessionManager().isDeviceListLoaded()) {
            // still syncing, show the progress bar only
            debug(this, "Showing the syncing message...");
            ViewUtils.showView(view, R.id.place_progressBar);
            ViewUtils.hideView(view, R.id.layout_gallery_container);
            ViewUtils.hideView(view, R.id.empty_devices_container);
            ViewUtils.hideView(view, R.id.add_new_device);
        } else if (AppServices.getSessionManager().isDeviceListLoaded()) {
            if (devices == null || devices.isEmpty()) {
                debug(this, "No devices in the list, showing the empty message.");

                ViewUtils.hideView(view, R.id.place_progressBar);
                ViewUtils.hideView(view, R.id.layout_gallery_container);
                ViewUtils.showView(view, R.id.empty_devices_container);
                ViewUtils.showView(view, R.id.add_new_device);
                // The add button is shown only to users who can manage devices.
                addDeviceButton.setVisibility((AppServices.getAppState().canManageDevices()) ? View.VISIBLE : View.GONE);
                bindEmptyMessage(view);
            } else {
                dotProgress.setDotMax(devices.size());
                // The indicator counts from 1, so pager position 0 lights the first of
                // devices.size() dots.
                dotProgress.setProgress(this.currentPosition + 1);
                dotProgress.invalidate();
                ViewUtils.hideView(view, R.id.place_progressBar);
                ViewUtils.hideView(view, R.id.empty_devices_container);
                ViewUtils.hideView(view, R.id.add_new_device);
                ViewUtils.showView(view, R.id.layout_gallery_container);
            }
        }

        if(getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        // The in-app message banner is refreshed on every call, whichever layout was chosen.
        activity.displayInAppMessage(getView());
    }

    private void onSwitchClicked(View view) {
        activity.showAddDevice();
    }

    /**
     * Synchronized because it is reached from lifecycle calls, switch events and device-list
     * callbacks. It does nothing before onCreateView has set the pager.
     */
    private synchronized void loadDevices() {
        if (viewPager == null)
            return;

        devices = AppServices.getSessionManager().getNonGatewayDevices();
        debug(this, "Loading devices from list: ");

        // With an empty list the field is still updated, so refreshView shows the empty layout,
        // but the adapter keeps the pages it already had.
        if (devices == null || devices.isEmpty()) {
            debug(this, "Devices is null or empty");
            return;
        }

        // The adapter is created once per view and updated in place on later loads, so the pager
        // is not reset.
        if (adapter == null) {
            adapter = new DevicePagerAdapter(activity, devices, R.layout.device_row);
            viewPager.setAdapter(adapter);
        } else {
            adapter.setDevices(devices);
            adapter.notifyDataSetChanged();
        }

        // The saved selection is applied first and the pending device second, so a pending name
        // overrides it.
        restoreSelection();
        selectPendingDevice();
    }

    private void restoreSelection() {
        EventSelection selection = AppServices.getEventSelection();
        // By default the rank and id saved by onPageSelected are used.
        int deviceRank = AppServices.getConfig().getSelectedRank();
        String deviceName = AppServices.getConfig().getSelectedDeviceId();
        // An event selection with a position above 0 overrides both values, and its position is
        // saved as the rank. For example, position 2 selects the device whose rank is 2.
        if      (selection.isSelected() && (selection.getPosition() > 0))
        {
            deviceRank = selection.getPosition();
            deviceName = selection.getEvent().getDeviceId();
            AppServices.getConfig().setSelectedRank(deviceRank); // update selection
        }

        selectDevice(deviceRank, deviceName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is loaded before refreshView so that the layout choice sees the current
        // devices. The listeners added here are removed in onPause.
        loadDevices();
        refreshView();
        AppServices.getSessionManager().addListener(this);
        AppServices.getSessionManager().scheduleRefresh();
        AppServices.getBleStateManager().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                        ViewGroup container,
                        Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        activity.setTitle(AppUtils.remapHubStringId(
                R.string.Devices));

        addHeaderView(R.layout.device_gallery_view);
        setSwitchListener(this);

        this.viewPager = (ViewPager) view.findViewById(R.id.pagegallery_gallery_device_container);
        this.viewPager.addOnPageChangeListener(this);
        this.viewPager.setClipToPadding(false);

        // With a screen 1080 pixels wide, each side gets 240 pixels of padding and pages are 120
        // pixels apart. Turning off clipToPadding lets the neighbouring pages show in that
        // padding.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        this.viewPager.setPadding((int) (screenWidth / 4.5), 0, (int) (screenWidth / 4.5), 0);

        this.viewPager.setPageMargin(screenWidth / 9);

        // Keeps three pages on each side of the current page alive while swiping.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.setPageTransformer(false, (page, position) -> {
            applyPageTransform(page, position);
        });

        this.dotProgress = (DotProgressBar) view.findViewById(R.id.progress_gallery_scroll_position);
        this.addDeviceButton = (Button) view.findViewById(R.id.add_new_device);
        this.addDeviceButton.setOnClickListener(view1 -> onSwitchClicked(view1));

        this.bannerView = view.findViewById(R.id.inapp_messaging_banner);
        this.downloadButton = (Button) bannerView.findViewById(R.id.download_new_app_button);
        this.downloadButton.setOnClickListener(this);

        this.bannerImage = (ImageView) bannerView.findViewById(R.id.in_app_image);
        this.bannerImage.setOnClickListener(this);

        setHasOptionsMenu(true);
        setMenuVisibility(true);

        activity.invalidateOptionsMenu();
        return view;
    }

    private static void applyPageTransform(View page, float position) {
        // Pages within half a page of the centre are fully opaque and the others are half
        // transparent. For example, position 0.3 gives 1.0 and 0.7 gives 0.5.
        page.setAlpha((position >= -0.5D && position <= 0.5D) ? 1.0F : 0.5F);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        devices = null;
        NotificationHelper notificationHelper = new NotificationHelper();
        // The cast requires the host to be a HomeTabsActivity; any other host throws
        // ClassCastException here.
        this.activity = (HomeTabsActivity)this.getActivity();
        notificationHelper.register(this.getActivity());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared before inflating so that repeated prepares do not add the items
        // twice.
        menu.clear();
        MenuInflater menuInflater = new MenuInflater(this.activity);
        menuInflater.inflate(R.menu.menu_places, menu);
        // Kept so that onSwitched can update the manage item's visibility.
        this.menu = menu;
        MenuItem item = menu.findItem(R.id.manage_places);
        AppUtils.updateMenuVisibility(item);
    }

    @Override
    public void onStateChanged(String deviceSerial, int deviceState, String deviceTypeId) {
        refreshView();
    }

    @Override
    public void onSwitched(boolean newAccount) {
        loadDevices();
        refreshView();
        AppServices.getSessionManager().scheduleRefresh();
        MenuItem item = this.menu.findItem(R.id.manage_places);
        AppUtils.updateMenuVisibility(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        debug(this, "hit the menu button.");
        int itemId = item.getItemId();
        // Returning false for other items lets the activity or other fragments handle them.
        if(itemId != R.id.grid_view) {
            return false;
        } else {
            this.activity.showGridView();
            return true;
        }
    }

    @Override
    public void onPageSelected(int position) {
        this.currentPosition = position;
        dotProgress.setProgress(this.currentPosition + 1);

        // If the list is null or shorter than the position, the exception is logged and the
        // selection is not saved.
        try {
            AppServices.getConfig().setSelectedDeviceId(devices.get(position).getDeviceId());
            AppServices.getConfig().setSelectedRank(devices.get(position).getRank());
            if (this.getActivity() != null) {
                this.getActivity().invalidateOptionsMenu();
            }
        } catch (Exception ex) {
            log(LogLevel.ERROR, Log.getStackTraceString(ex));
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {}


    @Override
    public void onPause() {
        super.onPause();
        AppServices.getSessionManager().removeListener(this);
        AppServices.getSessionManager().cancelRefresh();
        AppServices.getBleStateManager().removeListener(this);
    }

    public void setPendingDevice(String device) {
        // The name is not used until the next loadDevices, which selects it through
        // selectPendingDevice.
        this.pendingDeviceName = device;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (viewPager != null) {
            viewPager = null;
        }

        // The adapter and the list are cleared so a recreated view builds them again from the
        // session manager.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }

        if (devices != null) {
            devices.clear();
            devices = null;
        }

        viewPager = null;

        AppServices.getSessionManager().cancelRefresh();
    }

    @Override
    public void onClick(View view) {
        //go to the google play store.
        if(view == downloadButton || view == bannerImage) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.garageapp"));
            startActivity(intent);
        }

        // Any click refreshes the layout, including clicks that did not open the store.
        refreshView();
    }

    @Override
    public void onDeviceListChanged() {
        HomeTabsActivity home = (HomeTabsActivity) this.getActivity();
        // When the activity wants a full refresh, it takes over and no comparison is made.
        if (home != null && home.needsRefresh()) {
            home.refresh();
        } else {
            boolean sameOrder = false;
            List<Device2> newDevices = AppServices.getSessionManager().getNonGatewayDevices();
            List<Device2> newFamilies = AppServices.getSessionManager().getGatewayDevices();
            // The order counts as unchanged only if the sizes match, every old device can still be
            // found by id, and the ids match position by position. For example, an old list A,B
            // and a new list B,A differ at index 0 and force a reload.
            if (devices != null && newDevices.size() == devices.size()) {
                sameOrder = true;
                int i = 0;
                for (Device2 device : devices) {
                    if (Device2.findDevice(device.getDeviceId()) == null) {
                        sameOrder = false;
                        break;
                    }
                    if (i < newDevices.size()) {
                        if (!device.getDeviceId().equals(newDevices.get(i).getDeviceId())) {
                            sameOrder = false;
                            break;
                        }
                        i++;
                    }
                }
            }

            if (!sameOrder) {
                loadDevices();
            }

            if (activity != null) {
                activity.updateFamilies(newFamilies);
                // Passes the devices field, which loadDevices may have just replaced with the new
                // list.
                activity.updateDevices(devices);
            }

            refreshView();
        }

    }
}
