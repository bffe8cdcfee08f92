/*
 * Lists the current account's schedules sorted by name and lets the user add, edit or delete them.
 * Each onResume or account switch runs a fixed chain: loadDevices refreshes the device list, its
 * callback calls refreshSchedules, and the scene result lands in onSchedulesLoaded. That method
 * refills mSchedules in place and hands off to onSetupCancelled, which sorts, binds or refreshes
 * the adapter and settles the progress and empty views. Adding, editing and deleting all go
 * through openScheduleEditor or deleteSchedule; a successful delete runs refreshSchedules again.
 */
package com.veldetro.myq.features.scheduling;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.HttpRequest;
import com.veldetro.api.client.RuleSceneApi;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.adapter.DeviceToggleAdapter;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.AutomationRule;
import com.veldetro.myq.features.multiuser.AccountHeaderFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also receives the account header's switch events through onSwitched, so changing account reloads
 * the list.
 */
public class ScheduleListFragment extends AccountHeaderFragment implements AccountHeaderFragment.OnSwitchListener
{
    private HomeTabsActivity mActivity;
    private ListView mListView;
    private DeviceToggleAdapter mAdapter;
    /**
     * One list object for the fragment's life, created in onCreate; later loads clear and refill
     * it rather than replacing it, so the adapter built from it on first display only needs
     * notifyDataSetChanged afterwards.
     */
    private ArrayList<AutomationRule> mSchedules;
    private ProgressBar mProgressBar;
    private View mNoSchedulesView;


    /**
     * Plain String.compareTo, so ordering is by character code and case-sensitive: "Zeta" sorts
     * before "alpha" because 'Z' has a lower code than 'a'.
     */
    private static int compareSchedules(AutomationRule arg0, AutomationRule arg1)
    {
        return arg0.getName().compareTo(arg1.getName());
    }

    /**
     * Opens add-device without looking at which button was passed in.
     */
    private void onNoDevicesDialogResult(DialogInterface unused, int button)
    {
        mActivity.openAddDevice();
    }

    private void onItemClick(AdapterView<?> unused, View emptyList, int index, long id)
    {
        // Positions at or past the list's size are ignored; with 3 schedules, index 3 does
        // nothing.
        if(index < mSchedules.size())
        {
            openScheduleEditor(mSchedules.get(index));
        }
    }

    /**
     * Devices are reloaded first only so schedules are fetched after them; the response and device
     * list themselves are not used here.
     */
    private void onDevicesLoaded(HttpRequest.ApiResponse unused, List devices)
    {
        refreshSchedules();
    }

    /**
     * A null rule means "create new": the bundle then carries no "event" entry. An existing rule
     * travels as a Serializable under "event", nested in a bundle stored under the "schedule"
     * extra.
     */
    private void openScheduleEditor(AutomationRule existingRule)
    {
        Intent intent = new Intent(mActivity, ScheduleEventActivity.class);
        Bundle args = new Bundle();

        if(existingRule != null)
            args.putSerializable("event", existingRule);

        List<?> devices = AppServices.getSessionManager()
                                     .getDevices(false);

        // With no devices on the account the editor is never started; the dialog offers to add a
        // device instead.
        if(devices.isEmpty())
        {
            mActivity.getDialogHelper()
                     .showConfirmDialog(R.string.No_Devices_On_Account,
                                 R.string.No_Devices_Create_Schedule_Message,
                                 R.string.Later,
                                 R.string.Add,
                                 null,
                                 this::onNoDevicesDialogResult,
                                 new Object[0]);
        }
        else
        {
            intent.putExtra("schedule", args);
            startActivity(intent);
            mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }

    private void confirmDeleteSchedule(AutomationRule scheduleToDelete,
                                       DialogInterface unused,
                                       int button)
    {
        deleteSchedule(scheduleToDelete);
    }

    /**
     * Used as the deleteScene callback: success reloads only the schedules, failure shows the
     * server's error text.
     */
    private void onDevicesRefreshed(boolean success, String error, List unused)
    {
        if(success)
        {
            // Deletion succeeded, reload the schedules
            refreshSchedules();
        }
        else
        {
            // Deletion failed, show the error message
            mActivity.getDialogHelper()
                     .showMessage(error);
        }
    }

    private void loadDevices()
    {
        AppServices.getSessionManager()
                   .refreshDeviceList(this::onDevicesLoaded);
    }

    private void refreshSchedules()
    {
        // Fetches scenes for the currently selected account. The cast picks the SceneCallback
        // overload of getScenes.
        AppServices.getServerConfig()
                   .getScenes(AppServices.getAppState()
                                         .getAccountId(),
                              (RuleSceneApi.SceneCallback) this::onSchedulesLoaded);
    }

    private void deleteSchedule(AutomationRule scheduleToDelete)
    {
        AppServices.getServerConfig()
                   .deleteScene(scheduleToDelete,
                                this::onDevicesRefreshed);
    }

    /**
     * The list is cleared before the success check, so a failed load or a null result leaves it
     * empty and the empty-state view is shown.
     */
    private void onSchedulesLoaded(boolean success, String errorMessage, List<AutomationRule> schedules)
    {
        mSchedules.clear();

        if(success && schedules != null)
            mSchedules.addAll(schedules);

        onSetupCancelled();
    }

    private void onSwitchClicked(View view)
    {
        openScheduleEditor(null);
    }

    /**
     * Runs after every schedule load: sorts by name, creates the adapter only the first time, then
     * hides the progress bar and shows the empty view exactly when there are no schedules.
     */
    private void onSetupCancelled()
    {
        if(!mSchedules.isEmpty())
            Collections.sort(mSchedules, (lhs, rhs) -> compareSchedules(lhs, rhs));

        if(mAdapter == null)
        {
            mAdapter = new DeviceToggleAdapter(mActivity, R.layout.list_item_switch, mSchedules);
            mListView.setAdapter(mAdapter);
        }
        else
            mAdapter.notifyDataSetChanged();

        mProgressBar.setVisibility(View.GONE);
        mNoSchedulesView.setVisibility(mSchedules.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Progress is shown and the empty view hidden until onSetupCancelled settles them at the
        // end of the load chain.
        mProgressBar.setVisibility(View.VISIBLE);
        mNoSchedulesView.setVisibility(View.GONE);
        loadDevices();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View thisView = super.onCreateView(inflater, container, savedInstanceState);

        // mActivity is already set here because onCreate runs before onCreateView.
        mActivity.setTitle(R.string.Schedules);

        addHeaderView(R.layout.fragment_schedule_list);
        setSwitchListener(this);

        mNoSchedulesView = thisView.findViewById(R.id.account_no_scedules_layout);

        ((TextView) thisView.findViewById(R.id.text_emptymsg_text)).setText(R.string.Account_No_Schedules);
        TextView addNew = (TextView) thisView.findViewById(R.id.add_new);

        addNew.setText(R.string.Add_Schedule);
        addNew.setOnClickListener(this::onSwitchClicked);

        mProgressBar = (ProgressBar) thisView.findViewById(R.id.Rules_List_Fragment_ProgressBar);
        mListView = (ListView) thisView.findViewById(R.id.scheduleList);
        mListView.setOnItemClickListener((parent, view, index, id) -> onItemClick(parent, view, index, id));
        setHasOptionsMenu(true);
        // Long-pressing a row opens the edit/delete context menu built in onCreateContextMenu.
        registerForContextMenu(mListView);

        // check for creating a new schedule
        if(getArguments() != null && getArguments().getBoolean("new_schedule"))
        {
            openScheduleEditor(null);
        }
        return thisView;

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mActivity = (HomeTabsActivity) getActivity();
        mSchedules = new ArrayList<>();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Clears any items already in the menu so only this list's menu is shown.
        menu.clear();
        mActivity.getMenuInflater()
                 .inflate(R.menu.menu_schedule_list, menu);
    }

    @Override
    public void onSwitched(boolean accountSelected)
    {
        // Load the schedules for the current account
        loadDevices();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.create_new_schedule)
        {
            openScheduleEditor(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The rule is read from the adapter at the long-pressed position; the delete lambda
        // captures it, so the confirmation deletes the rule chosen when the menu opened.
        AutomationRule selectedSchedule = mAdapter.getItem(info.position);
        if(selectedSchedule != null)
        {
            switch(item.getItemId())
            {
                case R.id.context_menu_delete:
                {
                    mActivity.getDialogHelper()
                             .showConfirmDialog(R.string.AreYouSure,
                                         R.string.Confirm_Delete_Schedule_Message,
                                         R.string.Cancel,
                                         R.string.Yes,
                                         null,
                                         (unused, button) -> confirmDeleteSchedule(selectedSchedule, unused, button),
                                         new Object[0]);
                    return true;
                }

                case R.id.context_menu_edit:
                    openScheduleEditor(selectedSchedule);
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        mActivity.getMenuInflater()
                 .inflate(R.menu.context_edit_delete, menu);
    }
}
