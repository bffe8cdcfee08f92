/*
 * Shows a searchable list of countries and reports the one the user taps. The adapter and
 * completion listener must be injected through the setters before the view is created, because
 * onCreateView and the click handler use them directly. Typing in the search bar filters the
 * adapter, and a spinner is shown while the adapter is empty; refreshCountries redraws the list
 * and dismisses that spinner. Picking a row hides the keyboard, hands the country to the listener
 * and pops this fragment off the back stack.
 */
package com.veldetro.myq.features.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.adapter.DeviceSearchAdapter;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.network.MessageHelper;

import java.util.Objects;

/**
 * UI handling for setting user's country.
 */
public class CountrySelectFragment extends android.support.v4.app.Fragment {
    private DeviceSearchAdapter countryAdapter;
    private BaseActivity hostActivity;
    private CountryCompleteListener countryListener;
    /**
     * Created in onCreateView, so refreshCountries must not run before the view exists.
     */
    private MessageHelper loader;

    public void setCountryAdapter(DeviceSearchAdapter countryAdapter) {
        this.countryAdapter = countryAdapter;
    }

    public void setCountryListener(CountryCompleteListener countryListener) {
        this.countryListener = countryListener;
    }

    private void onCountrySelected(AdapterView<?> adapterView, View view, int i, long l) {
        ViewUtils.hideKeyboard(getActivity(), getView());
        // The adapter item at the tapped position is cast to String; the listener is told before
        // the fragment is popped.
        String country = (String)countryAdapter.getItem(i);
        countryListener.onCountryComplete(country);
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_searchable_list, container, false);

        // hostActivity is set in onCreate, which runs before onCreateView; requireNonNull throws
        // if the host has no support action bar.
        Objects.requireNonNull(hostActivity.getSupportActionBar()).show();
        hostActivity.setTitle(R.string.select_country);

        ListView lvContacts = view.findViewById(R.id.list_searchable);
        EditText searchBar = view.findViewById(R.id.search_bar);
        lvContacts.setAdapter(countryAdapter);
        countryAdapter.notifyDataSetChanged();

        lvContacts.setOnItemClickListener(this::onCountrySelected);

        searchBar.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change re-filters the adapter with the full current query.
                countryAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // if the country list is still empty show a spinner dialog
        loader = new MessageHelper(getActivity());
        if(countryAdapter.isEmpty()) {
            // The spinner is given no cancel action; refreshCountries is what dismisses it.
            loader.showSpinner((Runnable) null);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostActivity = (BaseActivity)getActivity();
    }

    /**
     * Refreshes the list of available countries and dismisses the loading spinner.
     */
    public void refreshCountries() {
        countryAdapter.notifyDataSetChanged();
        loader.dismissAll();
    }

    interface CountryCompleteListener {
        void onCountryComplete(String country);
    }
}
