package com.veldetro.myq.features.history;

import android.widget.BaseAdapter;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.adapter.EventHistoryAdapter;
import com.veldetro.myq.device.HistoryItem;

import java.util.ArrayList;

/**
 * Event history of the v4 API: the whole history, newest first and grouped by day, with alert
 * and schedule icons.
 */
public class HistoryChartFragment extends HistoryListFragment {

    @Override
    protected void loadEvents() {
        showProgress();
        AppServices.getServerConfig().getRemoteApi().getEventHistory(this::onEventsLoaded);
    }

    @Override
    protected BaseAdapter createAdapter(ArrayList<HistoryItem> events) {
        return new EventHistoryAdapter(getActivity(), events);
    }
}
