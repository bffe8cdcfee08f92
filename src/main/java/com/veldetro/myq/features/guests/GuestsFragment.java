/*
 * Shows the guests screen inside the account header layout, reloading whenever the fragment
 * resumes or the account header reports a switch. loadGuests hides the list and empty view and
 * shows progress. It then fills guests with a one-element list holding a new Device and switches
 * to the empty state, which hides progress, shows the empty view and invalidates the options menu.
 * That invalidation makes onPrepareOptionsMenu format the invites title with the guest count.
 * Views are found through an id-to-view cache that is cleared when the view is destroyed.
 */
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

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class GuestsFragment extends AccountHeaderFragment implements AccountHeaderFragment.OnSwitchListener {

    /**
     * Read by onPrepareOptionsMenu for the invite count; loadGuests sets it to a one-element list,
     * so the formatted count is 1.
     */
    private List<? extends Device> guests;

    /**
     * Maps view id to the View found in the current hierarchy; cleared in onDestroyView so views
     * from a destroyed hierarchy are not returned later.
     */
    private HashMap _$_findViewCache;

    @Override
    public void onResume() {
        super.onResume();
        loadGuests();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View createdView = super.onCreateView(inflater, container, savedInstanceState);
        addHeaderView(R.layout.fragment_guests);
        return createdView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for the framework to call onCreateOptionsMenu and onPrepareOptionsMenu on this
        // fragment.
        setHasOptionsMenu(true);

        GoogleAnalyticsTracker.getInstance().trackEvent("manage_guests_view_load", null);
    }

    private final void loadGuests() {
        RecyclerView list = (RecyclerView) _$_findCachedViewById(ResourceIds.Ids.list);
        Intrinsics.checkExpressionValueIsNotNull((Object) list, "list");
        list.setVisibility(View.GONE);

        ProgressBar progress = (ProgressBar) _$_findCachedViewById(ResourceIds.Ids.progress);
        Intrinsics.checkExpressionValueIsNotNull((Object) progress, "progress");
        progress.setVisibility(View.VISIBLE);

        View guestsNone = _$_findCachedViewById(ResourceIds.Ids.guestsNone);
        Intrinsics.checkExpressionValueIsNotNull((Object) guestsNone, "guestsNone");
        guestsNone.setVisibility(View.GONE);
        // Assigned synchronously, so showEmptyState hides the progress bar shown above within the
        // same call.
        guests = CollectionsKt.listOf(new Device());
        showEmptyState();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");

        MenuItem add = menu.findItem(R.id.invites);
        if (add != null) {
            // For example, a one-element guests list formats Account_Invite_Format with 1.
            add.setTitle(getString(R.string.Account_Invite_Format, guests.size()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        inflater.inflate(R.menu.menu_guests, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSwitched(boolean selectedPlace) {
        // reload the guests after a switch
        loadGuests();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");

        switch (item.getItemId()) {

            // The invites item is consumed with no further action; other items go to the
            // superclass.
            case R.id.invites:

                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private final void showEmptyState() {
        ProgressBar progress = (ProgressBar) _$_findCachedViewById(ResourceIds.Ids.progress);
        Intrinsics.checkExpressionValueIsNotNull((Object) progress, "progress");
        progress.setVisibility(View.GONE);

        View guestsNone = _$_findCachedViewById(ResourceIds.Ids.guestsNone);
        Intrinsics.checkExpressionValueIsNotNull((Object) guestsNone, "guestsNone");
        guestsNone.setVisibility(View.VISIBLE);

        android.support.v4.app.FragmentActivity activity = getActivity();
        if (activity != null) {
            // Makes onPrepareOptionsMenu run again so the invites title reflects the new guests
            // list.
            activity.invalidateOptionsMenu();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    public void clearCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }

    /**
     * Returns null without caching when the fragment has no view yet; otherwise each id is looked
     * up once and served from the map. A null lookup is stored, but get returns null for it, so it
     * is looked up again next time.
     */
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        if (view == null) {
            view = getView();
            if (view == null) {
                return null;
            }
            view = view.findViewById(i);
            _$_findViewCache.put(i, view);
        }
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After onCreateView, hides the add button, sets the no-guests message and activity title,
        // and registers this fragment so account switches call onSwitched.
        View emptyView = _$_findCachedViewById(ResourceIds.Ids.guestsNone);
        TextView text = emptyView.findViewById(ResourceIds.Ids.add_new);
        Intrinsics.checkExpressionValueIsNotNull(text, "addNew");
        text.setVisibility(View.GONE);
        TextView msg = emptyView.findViewById(ResourceIds.Ids.text_emptymsg_text);
        Intrinsics.checkExpressionValueIsNotNull(msg, "emptyTextMessage");

        msg.setText(getString(R.string.Account_No_AccountGuests));

        android.support.v4.app.FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setTitle(R.string.Guests);
        }

        setSwitchListener(this);
    }

}
