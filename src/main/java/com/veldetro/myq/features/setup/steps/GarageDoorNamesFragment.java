/*
 * Shows a read-only list of suggested garage door names taken from a string array resource, plus a
 * button that closes the screen. onCreate caches the base activity, which onCreateView then uses
 * as the adapter's context, and every click this fragment handles calls dismissDialog.
 */
package com.veldetro.myq.features.setup.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;

public class GarageDoorNamesFragment extends BaseFragment implements View.OnClickListener {

    private BaseActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.setup_garage_door_names, container, false);

        setTitleRes(R.string.Name_It);
        setBackButtonEnabled(true);

        String[] names = getResources().getStringArray(R.array.garage_door_names);
        ListView list = rootView.findViewById(R.id.list_garage_names);
        // Each array entry becomes one row laid out with garage_name_list_text.
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.garage_name_list_text, names));

        rootView.findViewById(R.id.button_got_it).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getBaseActivity();
    }

    @Override
    public void onClick(View view) {
        // Only the got-it button registers this listener, so it is the only view that reaches this
        // call.
        dismissDialog();
    }
}
