/*
 * Shows a searchable list of time zones and reports the chosen one to a listener before closing
 * itself. The caller must supply the adapter and callback through the setters before the view is
 * created and an item is clicked. onCreateView binds the adapter to the list and filters it as the
 * search text changes. Picking an item hides the keyboard, passes the item string to the callback
 * and pops the fragment off the back stack.
 */
package com.veldetro.myq.features.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.adapter.MapEntryAdapter;
import com.veldetro.myq.veldetro.R;

import java.util.Objects;

public class TimeZoneFragment extends Fragment {
    private MapEntryAdapter   adapter;
    private TimeZoneListener  callback;
    /**
     * Assigned in onCreate; onCreateView dereferences it, so that must run first.
     */
    private BaseActivity      activity;

    /**
     * Receives the selected time zone string once, just before the fragment pops itself.
     */
    interface TimeZoneListener {
         void onTimeZoneComplete(String newTimeZone);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_searchable_list, container, false);

        Objects.requireNonNull(activity.getSupportActionBar()).show();
        activity.setTitle(R.string.select_timezone);

        ListView  listView = fragmentView.findViewById(R.id.list_searchable);
        EditText   searchBar = fragmentView.findViewById(R.id.search_bar);

        listView.setAdapter(adapter);
        // The adapter must be set beforehand, since a null adapter throws here.
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id)
                -> onTimeZoneItemClick(parent, view, position, id));

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters with the whole current text, not just the change.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
    }

    private void onTimeZoneItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewUtils.hideKeyboard(getActivity(), getView());

        // The position indexes the adapter's current, possibly filtered, items, and each item is
        // cast to String.
        String newTimeZone = (String) adapter.getItem(position);
        callback.onTimeZoneComplete(newTimeZone);
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
    }

    /**
     * Must be called before onCreateView, which binds this adapter.
     */
    public void setAdapter(MapEntryAdapter adapter) {
        this.adapter = adapter;
    }

    public void setCallback(TimeZoneListener callback) {
        this.callback = callback;
    }
}
