/*
 * Lists the button colors held in the activity-scoped ProgramDoorViewModel and records the one the
 * user taps. The view model is fetched lazily from the host activity, so fragments in the same
 * activity share one instance and its color options. onViewCreated fills the list and registers
 * the click listener. onItemClick then passes the tapped position to selectColor and pushes
 * PushGdoLearnButtonFragment. Views are looked up through a per-view cache that is emptied in
 * onDestroyView.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldetro.myq.adapter.DeviceTypeAdapter;
import com.veldetro.myq.base.BaseActivity;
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

public final class SmartHubSelectButtonColorFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * The value is built on the first getValue, not when the fragment is constructed, so the host
     * activity is only requested once the model is first needed.
     */
    private final Lazy<ProgramDoorViewModel> viewModelLazy = LazyKt.lazy(new Function0<ProgramDoorViewModel>() {
        @Override
        public ProgramDoorViewModel invoke() {
            return ViewModelProviders.of(access$getBaseActivity(SmartHubSelectButtonColorFragment.this)).get(ProgramDoorViewModel.class);
        }
    });
    private HashMap viewCache;

    public static final BaseActivity access$getBaseActivity(SmartHubSelectButtonColorFragment fragment) {
        return fragment.getBaseActivity();
    }

    private final ProgramDoorViewModel getViewModel() {
        Lazy<ProgramDoorViewModel> lazy = this.viewModelLazy;
        return (ProgramDoorViewModel) lazy.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setTitleRes(R.string.select_color);
        return layoutInflater.inflate(R.layout.smart_hub_select_button_color, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Positions in this list are what onItemClick later passes to selectColor, so the adapter
        // must keep this order.
        ArrayList<ButtonColor> colorOptions = getViewModel().getColorOptions();
        ListView listView = (ListView) findCachedView(ResourceIds.Ids.list_smart_hub_button_color);
        BaseActivity baseActivity = getBaseActivity();
        listView.setAdapter(new DeviceTypeAdapter((Context) baseActivity, R.layout.simple_list_item, R.id.text_simple_list_item, colorOptions));
        ListView listView2 = (ListView) findCachedView(ResourceIds.Ids.list_smart_hub_button_color);
        listView2.setOnItemClickListener(this);
    }

    public void clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Returns null when the fragment has no view. Otherwise a hit is returned directly, and a
     * miss, or a stored null, is looked up again and stored under its id.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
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
        // Clearing here drops references into the destroyed view tree, so a recreated view is
        // looked up afresh.
        clearFindViewByIdCache();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is handed over as is. It indexes colorOptions because the adapter was built
        // from that list in order.
        getViewModel().selectColor(position);
        pushFragment(new PushGdoLearnButtonFragment(), "");
    }
}
