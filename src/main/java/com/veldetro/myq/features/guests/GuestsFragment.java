package com.veldetro.myq.features.guests;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.features.multiuser.AccountHeaderFragment;
import com.veldetro.myq.resources.ResourceIds;

import e.a.g_2;
import e.c.b.h_2;

import java.util.HashMap;
import java.util.List;

public final class GuestsFragment extends AccountHeaderFragment implements AccountHeaderFragment.OnSwitchListener {

    private List<? extends Device> guests;

    private HashMap _$_findViewCache;

    @Override
    public void C() {
        super.C();
        loadGuests();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        h_2.b(inflater, "inflater");
        View createdView = super.onCreateView(inflater, container, savedInstanceState);
        addHeaderView(R.layout.fragment_guests);
        return createdView;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        e(true);

        GoogleAnalyticsTracker.getInstance().trackEvent("manage_guests_view_load", null);
    }

    private final void loadGuests() {
        RecyclerView list = (RecyclerView) _$_findCachedViewById(ResourceIds.Ids.list);
        h_2.a((Object) list, "list");
        list.setVisibility(View.GONE);

        ProgressBar progress = (ProgressBar) _$_findCachedViewById(ResourceIds.Ids.progress);
        h_2.a((Object) progress, "progress");
        progress.setVisibility(View.VISIBLE);

        View guestsNone = _$_findCachedViewById(ResourceIds.Ids.guestsNone);
        h_2.a((Object) guestsNone, "guestsNone");
        guestsNone.setVisibility(View.GONE);
        guests = g_2.a(new Device());
        showEmptyState();
    }

    @Override
    public void a(Menu menu) {
        h_2.b(menu, "menu");

        MenuItem add = menu.findItem(R.id.invites);
        if (add != null) {
            add.setTitle(getString(R.string.Account_Invite_Format, guests.size()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        h_2.b(menu, "menu");
        h_2.b(inflater, "inflater");
        inflater.inflate(R.menu.menu_guests, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSwitched(boolean selectedPlace) {
        // reload the guests after a switch
        loadGuests();
    }


    @Override
    public boolean a(MenuItem item) {
        h_2.b(item, "item");

        switch (item.getItemId()) {

            case R.id.invites:

                return true;

        }
        return super.a(item);
    }

    private final void showEmptyState() {
        ProgressBar progress = (ProgressBar) _$_findCachedViewById(ResourceIds.Ids.progress);
        h_2.a((Object) progress, "progress");
        progress.setVisibility(View.GONE);

        View guestsNone = _$_findCachedViewById(ResourceIds.Ids.guestsNone);
        h_2.a((Object) guestsNone, "guestsNone");
        guestsNone.setVisibility(View.VISIBLE);

        android.support.v4.app.h_2 activity = r();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }

    }

    @Override
    public void j() {
        super.j();
        clearCache();
    }

    public void clearCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }

    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        if (view == null) {
            view = B();
            if (view == null) {
                return null;
            }
            view = view.findViewById(i);
            _$_findViewCache.put(i, view);
        }
        return view;
    }
    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);

        View emptyView = _$_findCachedViewById(ResourceIds.Ids.guestsNone);
        TextView text = emptyView.findViewById(ResourceIds.Ids.add_new);
        h_2.a(text, "addNew");
        text.setVisibility(View.GONE);
        TextView msg = emptyView.findViewById(ResourceIds.Ids.text_emptymsg_text);
        h_2.a(msg, "emptyTextMessage");

        msg.setText(getString(R.string.Account_No_AccountGuests));

        android.support.v4.app.h_2 activity = r();
        if (activity != null) {
            activity.setTitle(R.string.Guests);
        }

        setSwitchListener(this);
    }

}
