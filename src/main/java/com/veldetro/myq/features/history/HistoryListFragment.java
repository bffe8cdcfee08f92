package com.veldetro.myq.features.history;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.myq.adapter.EventListAdapter;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.device.HistoryItem;
import com.veldetro.myq.features.multiuser.AccountHeaderFragment;
import com.veldetro.myq.veldetro.R;

import java.util.ArrayList;

/**
 * Event history of the selected account, newest first and grouped by day (v5: camera, device and
 * scene events, one page). The menu clears the history.
 */
public class HistoryListFragment extends AccountHeaderFragment implements AccountHeaderFragment.OnSwitchListener {

    private static final int PAGE_SIZE = 50;

    private ListView listView;
    private ProgressBar progressBar;
    private TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        addHeaderView(R.layout.fragment_history);
        listView = view.findViewById(R.id.events_list);
        progressBar = view.findViewById(R.id.EventsTab_ProgressBar);
        emptyText = view.findViewById(R.id.EventsTab_TextView_EmptyList);
        setSwitchListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.History);
        loadEvents();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_history, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.clear_event_history) {
            return super.onOptionsItemSelected(item);
        }
        ((BaseActivity) getActivity()).getDialogHelper().showConfirmDialog(0, R.string.ClearHistoryConfirm,
                R.string.Cancel, R.string.OK, null, (dialog, which) -> clearEvents());
        return true;
    }

    @Override
    public void onSwitched(boolean accountSelected) {
        loadEvents();
    }

    protected void loadEvents() {
        showProgress();
        AppServices.getServerConfig().getRemoteApi().getEventHistoryPage(1, PAGE_SIZE, this::onEventsLoaded);
    }

    protected BaseAdapter createAdapter(ArrayList<HistoryItem> events) {
        return new EventListAdapter(getActivity(), events);
    }

    private void clearEvents() {
        showProgress();
        AppServices.getServerConfig().getRemoteApi().deleteEventHistory((response, history) -> {
            if (isAdded() && !response.isSuccess() && !TextUtils.isEmpty(response.getErrorMessage())) {
                ((BaseActivity) getActivity()).getDialogHelper().showMessage(response.getErrorMessage());
            }
            loadEvents();
        });
    }

    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    /** A failed load shows the server's message and an empty list. */
    protected void onEventsLoaded(ApiResponse response, ArrayList<HistoryItem> events) {
        if (!isAdded() || getView() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (!response.isSuccess() && !TextUtils.isEmpty(response.getErrorMessage())) {
            ((BaseActivity) getActivity()).getDialogHelper().showMessage(response.getErrorMessage());
        }
        boolean empty = events == null || events.isEmpty();
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        listView.setAdapter(createAdapter(empty ? new ArrayList<>() : events));
    }
}
