/*
 * Shows the monitor-only notice in the shared setup layout, with back navigation off, an OK button
 * and a compatibility-list link. Taps go through onClick, which compares view ids. The next button
 * starts device naming with the door id from the activity-scoped ProgramDoorViewModel. The link
 * opens the compatibility guide, and any other view is ignored. The view model is fetched lazily,
 * so the first tap on next creates or reuses it.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupNameDeviceFragment;
import com.veldetro.myq.features.places.devices.ProgramDoorViewModel;
import com.veldetro.myq.features.startup.CompatibleGuideFragment;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SmartHubMonitorOnlyFragment extends SetupBaseFragment {
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SmartHubMonitorOnlyFragment.class),
            "viewModel", "getViewModel()Lcom/veldetro/myq/features/places/devices/ProgramDoorViewModel;"))};
    public static final Companion Companion = new Companion(null);
    /**
     * Evaluated once, on the first getViewModel call, which happens only in the next-button path.
     */
    private final Lazy viewModel$delegate = LazyKt.lazy(new ViewModelInitializer());
    /**
     * Only ever cleared in this class; nothing here fills it.
     */
    private HashMap viewCache;

    private ProgramDoorViewModel getViewModel() {
        Lazy lazy = this.viewModel$delegate;
        KProperty kProperty = this.delegatedProperties[0];
        return (ProgramDoorViewModel) lazy.getValue();
    }

    //region Lifecycle Methods

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The base class builds the view, and the setters below write into that returned view, so
        // this call must come first.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitleRes(R.string.MonitorOnlyFlag);
        setBackButtonEnabled(false);
        // Arguments are message, image and button label, in that order.
        populateSetupViews(view, R.string.monitor_door_message, R.drawable.car_in_garage, R.string.OK);
        setLinkText(view, R.string.see_compatibility_list);

        return view;
    }
    //endregion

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
    public void onClick(View view) {
        // A null view gives a null id, which ends in the early return below.
        Integer valueOf = view != null ? view.getId() : null;
        int i = R.id.button_setup_next;
        Fragment fragment = null;
        String stepKey = null;

        // Every id other than the next button lands here. Only the setup link continues, and all
        // others return without pushing.
        if (valueOf == null || valueOf.intValue() != i) {
            int i2 = R.id.text_setup_link;

            if (valueOf == null) return;

            if (valueOf.intValue() != i2) return;

            stepKey = "Compatibility_Guide";
            fragment = new CompatibleGuideFragment();
            pushFragment(fragment, stepKey);
        } else {
            stepKey = "setup_register_device";
            fragment = new SetupNameDeviceFragment();
            ((SetupNameDeviceFragment) fragment).setDeviceId(getViewModel().getDoorId());
            pushFragment(fragment, stepKey);
        }
    }

    private final class ViewModelInitializer extends Lambda implements Function0 {
        ViewModelInitializer() {
            super(0);
        }

        @Override //kotlin.jvm.functions.Function0
        public Object invoke() {
            return createViewModel();
        }

        public final ProgramDoorViewModel createViewModel() {
            // Activity scope makes this the same ProgramDoorViewModel instance that other
            // fragments of the activity use.
            return ViewModelProviders.of(SmartHubMonitorOnlyFragment.this.getBaseActivity()).get(ProgramDoorViewModel.class);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; this constructor only delegates to the private one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
