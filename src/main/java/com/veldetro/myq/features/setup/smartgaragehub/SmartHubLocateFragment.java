/*
 * Shows the locate-button screen and picks the next setup step from color data held in a
 * ProgramDoorViewModel shared at activity scope. The view model is created on first use and then
 * reused for the life of the fragment. Two paths lead onward. An observer on the color list pushes
 * a step each time it receives a list, and either "found it" button checks getColorOptions on
 * demand. A non-empty result leads to button color selection, and an empty one leads to
 * PushGdoLearnButtonFragment. A per-fragment map caches looked-up views and is cleared when the
 * view is destroyed.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.devices.ButtonColor;
import com.veldetro.myq.features.places.devices.ProgramDoorViewModel;
import com.veldetro.myq.resources.ResourceIds;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SmartHubLocateFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds one property reference, at index 0, which getViewModel reads next to the lazy
     * delegate.
     */
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SmartHubLocateFragment.class), "viewModel", "getViewModel()Lcom/veldetro/myq/features/places/devices/ProgramDoorViewModel;"))};
    /**
     * The initializer runs only on the first getValue, and it needs getBaseActivity to return the
     * hosting activity by then.
     */
    private final Lazy viewModel$delegate = LazyKt.lazy(new ViewModelInitializer());
    /**
     * Maps a boxed view id to the view found for it. It stays null until the first lookup.
     */
    private HashMap viewCache;

    /**
     * Every step pushed from this screen uses an empty step key.
     */
    private void navigateToStep(Fragment fragment, String stepKey) {
        this.pushFragment(fragment, stepKey);
    }

    private ProgramDoorViewModel getViewModel() {
        Lazy lazy = this.viewModel$delegate;
        KProperty kProperty = this.delegatedProperties[0];

        return (ProgramDoorViewModel) lazy.getValue();
    }

    private void observeDevices() {
        // Registered with this fragment as the lifecycle owner.
        getViewModel().getColorList().observe((LifecycleOwner) this, new Observer<ArrayList<ButtonColor>>() {
            public void onChanged(ArrayList<ButtonColor> arrayList) {
                // A null list is rejected with a NullPointerException before the emptiness check.
                if (arrayList == null) {
                    Intrinsics.throwNpe();
                }
                // For example, a list with two colors pushes SmartHubSelectButtonColorFragment,
                // and an empty list pushes PushGdoLearnButtonFragment.
                if (!arrayList.isEmpty()) {
                    navigateToStep(new SmartHubSelectButtonColorFragment(), "");
                } else {
                    navigateToStep(new PushGdoLearnButtonFragment(), "");
                }
            }
        });
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setTitleRes(R.string.locate_button_title);
        return inflater.inflate(R.layout.smart_hub_locate_gdo_button, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Button) findCachedViewById(ResourceIds.Ids.button_found_it_top)).setOnClickListener(this);
        ((Button) findCachedViewById(ResourceIds.Ids.button_found_it_bottom)).setOnClickListener(this);
        // Observing starts only once the view exists and both buttons are wired.
        observeDevices();
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this handler, so they always lead to the same step for the same
        // options.
        if (getViewModel().getColorOptions().isEmpty()) {
            navigateToStep(new PushGdoLearnButtonFragment(), "");
        } else {
            navigateToStep(new SmartHubSelectButtonColorFragment(), "");
        }
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Returns the cached view for id i. On a miss it searches the fragment's current view and
     * caches what findViewById returns. A cached null still reads as a miss, so that id is looked
     * up again next time. When the fragment has no view yet, it returns null and caches nothing.
     */
    public View findCachedViewById(int i) {
        // Caches views by id after they are looked up in this fragment's view.
        if (this.viewCache == null) this.viewCache = new HashMap();
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is torn down keeps the cache from returning views from the old
        // hierarchy once onCreateView runs again.
        this.clearViewCache();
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

            // Scoped to the hosting activity, so each fragment of that activity asking for
            // ProgramDoorViewModel gets the same instance.
            return ViewModelProviders.of(SmartHubLocateFragment.this.getBaseActivity()).get(ProgramDoorViewModel.class);
        }
    }
}
