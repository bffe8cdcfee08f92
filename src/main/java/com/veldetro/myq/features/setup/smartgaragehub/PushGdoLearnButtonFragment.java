/*
 * Shows a setup step whose next button pushes PairingMotorFragment under the tag
 * smart_hub_pairing_motor. The button is found through a per-fragment id cache that is filled in
 * onViewCreated and emptied in onDestroyView.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.resources.ResourceIds.Ids;

import java.util.HashMap;

public final class PushGdoLearnButtonFragment extends BaseFragment implements View.OnClickListener {

    private HashMap viewCache;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setTitleRes(R.string.button);
        return inflater.inflate(R.layout.smart_hub_push_gdo_learn_button, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Button)this.findCachedViewById(Ids.button_setup_next)).setOnClickListener(this);
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Caches lookups by id. It returns null without caching when this.getView() is null. A stored null
     * counts as a miss and is looked up again.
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

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here keeps views of the destroyed layout from being returned after
        // the view is recreated.
        this.clearViewCache();
    }

    /**
     * Any click pushes the next step, since the next button is the one view this listener is set
     * on.
     */
    @Override public void onClick(View view) {
        this.pushFragment(new PairingMotorFragment(), "smart_hub_pairing_motor");
    }
}
