/*
 * Lists the session's devices, leaving out auxiliary and bridge types, and routes a tap to the
 * hosting RulesActivity. onCreateView sets up the list view, its click handler and its empty text.
 * onResume rebuilds the filtered list and a new adapter each time, so onItemClick indexes the same
 * list the adapter shows.
 */
package com.veldetro.myq.features.alerts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.adapter.DeviceListAdapter;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;

public class ChooseDeviceFragment extends Fragment
{
    private ListView listView;
    /**
     * Replaced on each resume; click positions from the list view index into it.
     */
    private List<Device2> devices;

    /**
     * Opener-like devices for which the activity's scheduleRefresh returns true open that device's
     * alert list. Every other device opens the rule editor with a rule built for it, and
     * scheduleRefresh is never called for non-opener devices.
     */
    private void onItemClick(final AdapterView adapterView, final View view, final int position, final long id)
    {
        final RulesActivity activity = (RulesActivity) getActivity();
        final Device2 device = devices.get(position);
        if (isDeviceAvailable(device))
            activity.openDeviceAlerts(device.getDeviceId());
        else
            activity.openRuleEditor(false, activity.buildRule(device));
    }

    private boolean isDeviceAvailable(final Device2 device)
    {
        final RulesActivity activity = (RulesActivity) getActivity();
        return device.isOpenerLike() && activity.scheduleRefresh();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Rebuilt here rather than in onCreateView, so returning to the fragment picks up the
        // session's current devices.
        final List<Device2> azureDevices = AppServices.getSessionManager().getNonGatewayDevices();
        final List<Device2> allDevices = new ArrayList<Device2>();
        for (int i=0 ; i < azureDevices.size() ; i++)
        {
            final Device2 device = azureDevices.get(i);
            if (!device.isAuxiliaryType() && !device.isBridge())
                allDevices.add(device);
        }
        devices = allDevices;
        final DeviceListAdapter adapter = new DeviceListAdapter(getActivity(), R.layout.clickable_list_row, devices);
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.styled_listview, container, false);

        Objects.requireNonNull(getActivity()).setTitle(R.string.ChooseDevice);
        listView =  (ListView) view.findViewById(R.id.styled_listview);
        listView.setOnItemClickListener((a,b,c,d) -> onItemClick(a,b,c,d));

        final TextView emptyView =  (TextView) view.findViewById(R.id.TextView_EmptyList);
        emptyView.setText(R.string.EmptyChooseDeviceList);
        listView.setEmptyView(emptyView);
        setHasOptionsMenu(false);

        return view;
    }
}
