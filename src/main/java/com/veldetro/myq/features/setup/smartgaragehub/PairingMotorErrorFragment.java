/*
 * Shows an error screen after motor pairing fails, with a bulleted list of causes read from a
 * string array and a try-again button. Each bullet whose text contains the tap-here phrase gets an
 * underlined link that pushes GenieLearnFragment. Pressing try again starts AddDeviceActivity
 * aimed at the sensor questions and passes the attempt count from the activity-scoped
 * ProgramDoorViewModel, which is created lazily on first use. The button is found through a
 * per-view id cache that onDestroyView empties.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.devices.ProgramDoorViewModel;
import com.veldetro.myq.resources.ResourceIds.Ids;
import com.veldetro.myq.device.LinkSpan;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PairingMotorErrorFragment extends BaseFragment implements View.OnClickListener {
    public static final Companion Companion = new Companion();
    /**
     * Deferred until the first getViewModel call, because at field initialisation the fragment has
     * no activity yet to scope the view model to.
     */
    private final Lazy viewModelLazy = LazyKt.lazy(new PairingMotorErrorViewModelSupplier());
    private HashMap viewCache;

    private final void populateErrorList(View view,
            LayoutInflater inflater) {
        String[] resArray = getResources().getStringArray(R.array.shub_pairing_motor_errors);
        LinearLayout errorListContainer = (LinearLayout)view.findViewById(Ids.layout_error_container);

        // An empty array leaves the container empty; otherwise each string gets its own inflated
        // bullet row, added in array order.
        for (String text : resArray) {
            // The container is passed only for layout parameters; false keeps inflate from
            // attaching the row, since addView does that below.
            View itemLayout = inflater.inflate(R.layout.list_bullet_item, (ViewGroup)errorListContainer, false);
            TextView textItem = (TextView)itemLayout.findViewById(Ids.text_bullet_item);
            textItem.setText((CharSequence)text);
            errorListContainer.addView(itemLayout);
            // Items mentioning "tap here" get a clickable link to the learn-button help screen
            if (textItem.getText().toString().contains(this.getString(R.string.tap_here))) {
                LinkSpan.makeClickableUnderlined(textItem, this.getString(R.string.tap_here), R.color.app_secondary_color, true, new LinkSpan.OnLinkClickListener() {
                    @Override
                    public final void onClick() {
                        PairingMotorErrorFragment.this.pushFragment(new GenieLearnFragment(), "");
                    }
                });
            }
        }

    }

    private final ProgramDoorViewModel getViewModel() {
        Lazy lazy = this.viewModelLazy;
        return (ProgramDoorViewModel)lazy.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smart_hub_pairing_motor_error, container, false);
        this.setTitleRes(R.string.Oops_title);
        this.setBackButtonEnabled(false);
        this.populateErrorList(view, inflater);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Button)this.findCachedViewById(Ids.button_tryAgain)).setOnClickListener(this);
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Caches lookups by id. It returns null without caching when this.getView() is null. A null from
     * findViewById is stored, but a null entry counts as a miss, so the id is looked up again next
     * time.
     */
    public View findCachedViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            View view1 = this.getView();
            if(view1 == null) {
                return null;
            }

            view = view1.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache drops references to the destroyed view tree, so a recreated view gets
        // fresh lookups rather than stale views.
        this.clearViewCache();
    }

    @Override
    public void onClick(View view) {
        // Any click comes here, since try again is the one view given this listener; the extras
        // ask the activity to open the sensor questions step and carry the attempt count.
        Intent intent = new Intent(this.getContext(), AddDeviceActivity.class);
        intent.putExtra("target_fragment", "sensor_questions");
        intent.putExtra("error_count", this.getViewModel().getAttempts());
        this.startActivity(intent);
        FragmentActivity activity = this.getActivity();
        if(activity != null) {
            // Applied right after startActivity so the new screen slides in from the right;
            // skipped when getActivity returns null because the fragment is detached.
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }


    /**
     * Kotlin Lambda of arity 0 that the lazy delegate calls once to fetch the view model shared
     * through the host activity.
     */
    final class PairingMotorErrorViewModelSupplier extends Lambda implements Function0 {

        public final ProgramDoorViewModel createViewModel() {
            ViewModelProvider viewModelProvider = ViewModelProviders.of(PairingMotorErrorFragment.this.getBaseActivity());
            return (ProgramDoorViewModel)viewModelProvider.get(ProgramDoorViewModel.class);
        }

        PairingMotorErrorViewModelSupplier() {
            super(0);
        }

        @Override public Object invoke() {
            return this.createViewModel();
        }
    }


    /**
     * Empty holder with a private constructor; the static Companion field is its one instance.
     */
    public static final class Companion
    {
        private Companion() {
        }
    }
}
