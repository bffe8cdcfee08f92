/*
 * Shows a setup error screen for trouble resetting Wi-Fi, with a try-again button and a link in
 * the message that opens a help page. Both actions read the display name from a WiFiSetupViewModel
 * shared through the host activity and created lazily on first use. Only the names smarthub, hub,
 * wifigdogateway and wifirjo lead anywhere; the link picks a help URL and try-again restarts
 * SetupDeviceActivity at a matching step. Views are looked up through a cache that is emptied when
 * the view is destroyed.
 */
package com.veldetro.myq.features.places;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.LinkSpan;
import com.veldetro.myq.features.help.HelpNavigator;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;
import com.veldetro.myq.resources.ResourceIds.Ids;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class WifiResetTroubleFragment extends SetupBaseFragment {

    /**
     * Holds one property reference for viewModel, filled in by the static initializer.
     */
    static final KProperty[] viewModelProperties;
    public static final Companion Companion;

    /**
     * Static accessor that lets the anonymous link listener reach the private getter.
     */
    public static WiFiSetupViewModel viewModelOf(WifiResetTroubleFragment wifiResetTroubleFragment) {
        return wifiResetTroubleFragment.getViewModel();
    }

    /**
     * The first getValue runs the provider set up in the constructor, and later calls return the
     * same model.
     */
    private final Lazy viewModelLazy$delegate;
    /**
     * Maps a view id to its view. It is created on the first lookup.
     */
    private HashMap viewCache;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // The toolbar is set up on the host before the title and back-button settings are applied
        // to it.
        this.getBaseActivity().setupToolbar();
        this.getBaseActivity().setToolbarShown(true);
        this.setTitleRes(R.string.Sorry);
        this.setBackButtonEnabled(false);

        populateSetupViews(parentView, R.string.trouble_resetting_wifi, 0, R.string.TryAgain);
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // By this point the fragment's view is set, so the lookup can fill the cache.
        TextView messageView = (TextView)this.findViewCached(Ids.text_setup_message);

        // Turns the "here" text inside the message into an underlined link in the app's secondary
        // color.
        LinkSpan.makeClickableUnderlined(messageView,
                getString(R.string.here), R.color.app_secondary_color, true, (LinkSpan.OnLinkClickListener)(new LinkSpan.OnLinkClickListener() {
                    @Override
                    public final void onClick() {
                        String deviceType = WifiResetTroubleFragment.viewModelOf(WifiResetTroubleFragment.this).getDisplayName();
                        if (deviceType != null) {
                            int faqUrl;
                            // The hash code only narrows the choice; each case then checks the
                            // exact name and returns on a mismatch. Both hub names open the smart
                            // hub FAQ and the other two names open the WGDO FAQ.
                            switch(deviceType.hashCode()) {
                                case -600752500:
                                    if (!deviceType.equals("smarthub")) {
                                        return;
                                    }
                                    faqUrl = R.string.SmartHubSetupFaqUrl;
                                    break;
                                case 103669:
                                    if (!deviceType.equals("hub")) {
                                        return;
                                    }
                                    faqUrl = R.string.SmartHubSetupFaqUrl;
                                    break;
                                case 672150439:
                                    if (!deviceType.equals("wifigdogateway")) {
                                        return;
                                    }
                                    faqUrl = R.string.WGDOSetupFaqUrl;
                                    break;
                                case 1342256642:
                                    if (!deviceType.equals("wifirjo")) {
                                        return;
                                    }
                                    faqUrl = R.string.WGDOSetupFaqUrl;
                                    break;
                                default:
                                    return;
                            }

                            // The FAQ text is a string resource that is passed on as the URL to
                            // open.
                            HelpNavigator.openActionUrl(WifiResetTroubleFragment.getHostActivity(WifiResetTroubleFragment.this), WifiResetTroubleFragment.this.getString(faqUrl));
                        }

                    }
                }));


    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * A missing root returns null without caching anything. An id that is not found stores null,
     * so it is looked up again on the next call.
     */
    public View findViewCached(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            View root = this.getView();
            if(root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, views from the destroyed hierarchy would be returned after the view is
        // recreated.
        this.clearViewCache();
    }

    private WiFiSetupViewModel getViewModel() {
        Lazy lazy = this.viewModelLazy$delegate;
        KProperty property = viewModelProperties[0];

        WiFiSetupViewModel viewModel = (WiFiSetupViewModel)lazy.getValue();
        return viewModel;
    }

    private final void launchSetupDevice(String requestTag) {
        Intent intent = new Intent((Context)this.getBaseActivity(), SetupDeviceActivity.class);
        intent.addFlags(67108864);
        intent.putExtra("request_tag", requestTag);
        // The ssid extra carries the view model's device type, and the type extra carries its
        // display name.
        intent.putExtra("device_ssid", this.getViewModel().getDeviceType());
        intent.putExtra("device_type", this.getViewModel().getDisplayName());
        // Tells the setup activity that this run updates Wi-Fi settings.
        intent.putExtra("update_wifi_settings", true);
        this.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        String deviceType = this.getViewModel().getDisplayName();
        if (deviceType != null) {
            String requestTag;
            // Hub names resume at the LED colour step, and each gateway type resumes at its own
            // wall-control step. Unknown or null names do nothing.
            switch(deviceType.hashCode()) {
                case -600752500:
                    if (!deviceType.equals("smarthub")) {
                        return;
                    }
                    requestTag = "smart_hub_choose_led_color";
                    break;
                case 103669:
                    if (!deviceType.equals("hub")) {
                        return;
                    }
                    requestTag = "smart_hub_choose_led_color";
                    break;
                case 672150439:
                    if (!deviceType.equals("wifigdogateway")) {
                        return;
                    }
                    requestTag = "setup_wgdo_wall_control";
                    break;
                case 1342256642:
                    if (!deviceType.equals("wifirjo")) {
                        return;
                    }
                    requestTag = "setup_rjo_wall_control";
                    break;
                default:
                    return;
            }

            this.launchSetupDevice(requestTag);
        }

    }

    static {
        // Builds the property reference for viewModel and the single Companion instance when the
        // class loads.
        KProperty[] properties = new KProperty[1];
        properties[0] = (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(WifiResetTroubleFragment.class), "viewModel", "getViewModel()Lcom/veldetro/myq/features/wifi/WiFiSetupViewModel;"));
        viewModelProperties = properties;
        WifiResetTroubleFragment.Companion companion = new WifiResetTroubleFragment.Companion((DefaultConstructorMarker)null);
        Companion = companion;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }


    public WifiResetTroubleFragment() {
        // The provider scopes the model to the host activity, so fragments in the same setup
        // activity share one instance. It also requires the host to be a FragmentActivity.
        this.viewModelLazy$delegate = LazyKt.lazy((Function0<WiFiSetupViewModel>)(new Function0<WiFiSetupViewModel>() {
            @Override
            public final WiFiSetupViewModel invoke() {
                return ViewModelProviders.of((FragmentActivity) WifiResetTroubleFragment.getHostActivity(WifiResetTroubleFragment.this)).get(WiFiSetupViewModel.class);
            }
        }));


    }

    /**
     * Static accessor used by the link listener and the lazy provider to reach the host activity.
     */
    public static final BaseActivity getHostActivity(WifiResetTroubleFragment fragment) {
        return fragment.getBaseActivity();
    }
}
