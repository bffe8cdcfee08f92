/*
 * Shows a paired-success image in the shared setup layout, with back navigation off and no message
 * text. Any click that reaches onClick, whatever view raised it, moves on to device naming. It
 * builds a SetupNameDeviceFragment, gives it the door id from the activity-scoped
 * ProgramDoorViewModel and pushes it under "setup_register_device". The view model is obtained
 * lazily, so that first tap is what creates or fetches it.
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
import com.veldetro.myq.features.places.devices.ProgramDoorViewModel;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupNameDeviceFragment;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SmartHubPairedFragment extends SetupBaseFragment {
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SmartHubPairedFragment.class), "viewModel", "getViewModel()Lcom/veldetro/myq/features/places/devices/ProgramDoorViewModel;"))};
    public static final Companion Companion = new Companion(null);
    /**
     * Evaluated once, on the first getViewModel call from onClick.
     */
    private final Lazy viewModel$delegate = LazyKt.lazy(new ViewModelInitializer());
    /**
     * Only cleared in this class; nothing here fills it.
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

        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitleRes(R.string.paired);
        setBackButtonEnabled(false);
        // Passes 0 where other screens pass a message string id, with only the success image
        // given.
        populateSetupViews(view, 0, R.drawable.garage_hub_paired_success);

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
        // Clears the view cache after the base class has released the view.
        this.clearViewCache();
    }

    @Override
    public void onClick(View view) {
        // There is no id check, so every click delivered here takes this path.
        String stepKey = "setup_register_device";
        Fragment fragment = new SetupNameDeviceFragment();
        ((SetupNameDeviceFragment) fragment).setDeviceId(getViewModel().getDoorId());
        pushFragment(fragment, stepKey);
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
            // Uses the same activity-scoped ProgramDoorViewModel as the other setup fragments of
            // this activity.
            return ViewModelProviders.of(SmartHubPairedFragment.this.getBaseActivity()).get(ProgramDoorViewModel.class);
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
