/*
 * Shows the account's gateways as pages of a ViewPager, one PlaceDevicesFragment per gateway, with
 * a dot indicator, or an empty state with an add-device button when no gateway is left. onCreate
 * sets up the activity reference and the lists, onCreateView binds the views, and onResume
 * registers for device-list changes. Each change, and each click on the in-app banner, goes
 * through onSetupCancelled, which rebuilds the gateway list and picks the progress, empty or pager
 * state. The gateways field is shared with the inner adapter, whose getCount and getItem read it,
 * so it must be replaced before the adapter is notified.
 */
package com.veldetro.myq.features.places;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.multiuser.AccountHeaderFragment;
import com.veldetro.myq.features.notifications.NotificationHelper;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.DeviceRegistry;
import com.veldetro.myq.view.PageDotsIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceListFragment extends AccountHeaderFragment
        implements View.OnClickListener, AccountHeaderFragment.OnSwitchListener, DeviceRegistry.DeviceListListener {

    /**
     * Cast from getActivity() in onCreate; onCreateView, onSetupCancelled and the click handlers
     * use it without a null check, so they need onCreate to have run first.
     */
    private HomeTabsActivity activity;
    private ViewPager viewPager;
    private PageDotsIndicator dotsIndicator;
    private LinearLayout dotsLayout;
    private Button addDeviceButton;
    /**
     * Page fragments made by DevicePagerAdapter.getItem, indexed by page position; onDestroy
     * removes each one through the activity.
     */
    private List<PlaceDevicesFragment> gatewayFragments;
    private PagerAdapter pagerAdapter;
    /**
     * Current pager data, read by the adapter's getCount and getItem; onSetupCancelled either
     * clears it or swaps in a new list object.
     */
    private List<Device2> gateways;
    private Button downloadAppButton;
    private ImageView inAppImage;
    private View inAppBanner;

    /**
     * Modifies the list of gateways in place: it appends the structures (Nest), then
     * drops every entry whose group is null or empty.
     */
    private List<Device2> loadGateways() {
        List<Device2> gateways = AppServices.getSessionManager().getGatewayDevices();
        gateways.addAll(AppServices.getSessionManager().getStructureDevices());

        // An Iterator is used so entries can be removed during the walk without a
        // ConcurrentModificationException.
        Iterator<Device2> iterator = gateways.iterator();
        while (iterator.hasNext()) {
            Device2 gateway = iterator.next();
            // The gateway's device id serves as the group key, so a gateway with id "G1" stays
            // only if getDevicesByGroup("G1") returns at least one device.
            List<Device2> doors = AppServices.getSessionManager().getDevicesByGroup(gateway.getDeviceId());
            if (doors == null || doors.isEmpty()) {
                iterator.remove();
            }
        }

        if (activity != null) {
            // The activity receives this same list object, to which onSetupCancelled then appends
            // the bridge devices.
            activity.updateGateways(gateways);
        }

        return gateways;
    }


    /**
     * Compares ids position by position, so the same gateways in another order count as different;
     * e.g. [A, B] against [B, A] returns false at index 0. TextUtils.equals treats two null ids as
     * equal.
     */
    private static boolean sameGatewayIds(List<Device2> a, List<Device2> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!TextUtils.equals(a.get(i).getDeviceId(), b.get(i).getDeviceId())) {
                return false;
            }
        }
        return true;
    }

    private void onSwitchClicked(View view) {
        activity.openAddDevice();
    }

    private void onSetupCancelled() {
        if (AppServices.getSessionManager().isDeviceListLoaded()) {
            List<Device2> gateways = loadGateways();

            // Bridge devices are added without the group filter that loadGateways applies to
            // gateways.
            List<Device2> smartgateways = AppServices.getSessionManager().getBridgeDevices();
            if (!smartgateways.isEmpty()) {
                gateways.addAll(smartgateways);
            }

            if (gateways.isEmpty()) {
                ViewUtils.hideView(getView(), R.id.place_progressBar);
                ViewUtils.showView(getView(), R.id.empty_devices_container);
                ViewUtils.showView(getView(), R.id.add_new_device);
                addDeviceButton.setVisibility(AppServices.getAppState().canManageDevices() ? View.VISIBLE : View.GONE);
                // Must be cleared before notifyDataSetChanged so getCount returns 0 and the old
                // pages are dropped.
                this.gateways.clear();// clear the old view here
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                    // dotsIndicator is created together with the adapter, so it is non-null
                    // whenever pagerAdapter is.
                    dotsIndicator.setDotCount(pagerAdapter.getCount());
                }
                bindEmptyMessage(getView());
            } else if (!gateways.isEmpty()) {
                ViewUtils.hideView(getView(), R.id.place_progressBar);
                ViewUtils.hideView(getView(), R.id.empty_devices_container);
                ViewUtils.hideView(getView(), R.id.add_new_device);
                if (pagerAdapter == null) {
                    this.gateways = gateways;
                    // First data: the adapter is built only after this.gateways holds the list,
                    // because setAdapter and the indicator constructor read getCount.
                    pagerAdapter = new DevicePagerAdapter(activity.getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);

                    dotsIndicator = new PageDotsIndicator(activity, dotsLayout, pagerAdapter.getCount());
                } else if (!sameGatewayIds(this.gateways, gateways)) {
                    this.gateways = gateways;
                    // getCount already reads the new list here, so the dot count matches the pages
                    // that notifyDataSetChanged builds.
                    dotsIndicator.setDotCount(pagerAdapter.getCount());
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // The list is not loaded yet; this.gateways cannot be null because onCreate creates
            // it.
            this.gateways.clear();// clear the old view here
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            ViewUtils.showView(getView(), R.id.place_progressBar);
            dotsLayout.setVisibility(View.GONE);
        }
        activity.displayInAppMessage(getView());
    }

    /**
     * Registers this fragment as a device-list listener and starts the refresh loop; onPause undoes both.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppServices.getSessionManager().addListener(this);
        AppServices.getSessionManager().scheduleRefresh();
        activity.displayInAppMessage(getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        addHeaderView(R.layout.places_pageview);
        setSwitchListener(this);
        activity.setTitle(AppUtils.remapHubStringId(R.string.Devices));

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int pos) {
            }

            @Override
            public void onPageScrolled(int pos, float offset, int offsetPx) {
            }

            @Override
            public void onPageSelected(int pos) {
                // pos is checked against getCount because the gateway list can shrink; with 2
                // pages, a pos of 2 is ignored.
                if (pagerAdapter != null && dotsIndicator != null && pos < pagerAdapter.getCount()) {
                    dotsIndicator.selectDot(pos);
                }
            }
        });

        addDeviceButton = (Button) view.findViewById(R.id.add_new_device);
        addDeviceButton.setOnClickListener(v -> onSwitchClicked(v));

        dotsLayout = (LinearLayout) view.findViewById(R.id.viewPagerDots);
        inAppBanner = view.findViewById(R.id.inapp_messaging_banner);

        downloadAppButton = (Button) inAppBanner.findViewById(R.id.download_new_app_button);
        downloadAppButton.setOnClickListener(this);
        inAppImage = (ImageView) inAppBanner.findViewById(R.id.in_app_image);
        inAppImage.setOnClickListener(this);
        // invalidateOptionsMenu makes the activity rebuild its menu, which runs
        // onPrepareOptionsMenu below.
        setHasOptionsMenu(true);
        setMenuVisibility(true);

        activity.invalidateOptionsMenu();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (HomeTabsActivity) getActivity();
        new NotificationHelper().register(getActivity());
        gatewayFragments = new ArrayList<>();
        gateways = new ArrayList<>();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first means only the items from menu_gridview remain, whatever the menu held
        // before.
        menu.clear();
        MenuInflater inflater = new MenuInflater(activity);
        inflater.inflate(R.menu.menu_gridview, menu);
        MenuItem manage_places = menu.findItem(R.id.manage_places);
        AppUtils.updateMenuVisibility(manage_places);
    }

    @Override
    public void onSwitched(boolean isMultiAccount) {
        // Only a multi-account switch is forwarded; false is ignored.
        if (isMultiAccount) activity.onAccountSwitched();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
        case R.id.device_view:
            // The chooser appears only when no device-view preference is stored and the build flag
            // allows the choice; otherwise the view is toggled directly.
            if (!AppServices.getPreferences().hasDeviceViewPreference()
                    && AppConfig.BuildFlags.isDeviceViewChoiceEnabled()) {// first time ask device view preference
                activity.showDeviceViewChooser();
            } else {
                activity.switchDeviceView();
            }
            break;
        default:
            // Returning false lets other handlers process items this fragment does not handle.
            result = false;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppServices.getSessionManager().removeListener(this);
        AppServices.getSessionManager().cancelRefresh();
    }

    /**
     * Each page fragment created by the adapter is removed through the activity before super.onDestroy()
     * runs.
     */
    @Override
    public void onDestroy() {
        for (PlaceDevicesFragment fragment : gatewayFragments) {
            activity.removeFragment(fragment);
        }
        super.onDestroy();
    }

    /**
     * Each page is a new PlaceDevicesFragment carrying its gateway's id under "GatewayId";
     * FragmentStatePagerAdapter saves and destroys pages that go off screen.
     */
    private class DevicePagerAdapter extends FragmentStatePagerAdapter {

        DevicePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Because this returns POSITION_NONE, notifyDataSetChanged makes getItem run again for
         * each visible page, which also refreshes gatewayFragments.
         */
        @Override
        public int getItemPosition(Object object) {
            // position none: pages are recreated on every data change
            return -2;
        }

        @Override
        public Fragment getItem(int i) {
            PlaceDevicesFragment fragment = new PlaceDevicesFragment();
            Bundle args = new Bundle();
            // With an empty list the fragment gets no arguments and is not recorded in
            // gatewayFragments.
            if (!gateways.isEmpty()) {
                args.putString("GatewayId", gateways.get(i).getDeviceId());
                fragment.setArguments(args);
                // Positions past the end append and earlier positions overwrite, so
                // gatewayFragments keeps the latest fragment for each page; e.g. recreating page 1
                // of 3 replaces index 1.
                if (i >= gatewayFragments.size()) {
                    gatewayFragments.add(fragment);
                } else {
                    gatewayFragments.set(i, fragment);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return gateways.size();
        }
    }

    @Override
    public void onClick(View v) {
        // Both banner views open the same URL with ACTION_VIEW; onSetupCancelled then runs for
        // whichever view was clicked.
        if (v == downloadAppButton || v == inAppImage) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldetro.android.liftmaster.myq"));
            startActivity(intent);
        }
        onSetupCancelled();
    }

    /**
     * While setup is in progress, a device-list change finishes setup instead of refreshing. getActivity()
     * may return null here, and in that case the refresh runs.
     */
    @Override
    public void onDeviceListChanged() {
        HomeTabsActivity activity = (HomeTabsActivity) getActivity();
        if (activity != null && activity.isSetupInProgress()) {
            activity.finishSetup();
        } else {
            onSetupCancelled();
        }
    }
}
