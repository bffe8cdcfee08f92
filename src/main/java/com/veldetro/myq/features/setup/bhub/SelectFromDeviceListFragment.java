/*
 * Lists the session's pending devices so the user can pick a lock to pair with the hub.
 * buildDeviceList refills deviceItems and appends a final set-up-a-new-lock entry, and initViews
 * binds that list through an ArrayAdapter. An item click goes to onItemClicked, which either
 * starts SetupLockActivity or pushes the pairing fragment with the chosen lock's id and serial.
 * onCreate must run before onCreateView, because the stored activity is the adapter's context.
 * rootView is set before initViews looks up its views.
 */
package com.veldetro.myq.features.setup.bhub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.DeviceListManager;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.lock.SetupLockActivity;
import com.veldetro.myq.resources.ResourceIds;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class SelectFromDeviceListFragment extends SetupBaseFragment {

  private AddDeviceActivity activity;

  /**
   * The adapter is built from this same list, so a list-view position is also an index into it.
   */
  private final ArrayList<DeviceItem> deviceItems = new ArrayList<>();
  private ArrayAdapter<DeviceItem> adapter;
  private View rootView;
  private HashMap cachedViews;

  /**
   * Holds one list entry. toString returns the name, which the ArrayAdapter shows in the
   * R.id.title view. Equality and hashing cover all three fields.
   */
  public static final class DeviceItem {
    private final String name;
    private final String id;
    private final String serialNumber;

    public final String getLockId() {
      return id;
    }

    public final String getLockSerialNumber() {
      return serialNumber;
    }

    public DeviceItem(String lockName, String lockId, String lockSerialNumber) {
      Intrinsics.checkParameterIsNotNull(lockName, "lockName");
      Intrinsics.checkParameterIsNotNull(lockId, "lockId");
      Intrinsics.checkParameterIsNotNull(lockSerialNumber, "lockSerialNumber");
      this.name = lockName;
      this.id = lockId;
      this.serialNumber = lockSerialNumber;
    }

    @Override
    public String toString() {
      return name;
    }

    @Override
    public boolean equals(Object other) {
      if (this != other) {
        if (other instanceof DeviceItem) {
          DeviceItem otherItem = (DeviceItem) other;
          if (Intrinsics.areEqual(name, otherItem.name) && Intrinsics.areEqual(id, otherItem.id) && Intrinsics.areEqual(serialNumber, otherItem.serialNumber)) {
            return true;
          }
        }
        return false;
      } else {
        return true;
      }
    }

    @Override
    public int hashCode() {
      String field = name;
      // Combines the fields as (h(name)*31 + h(id))*31 + h(serial). With hashes 1, 2 and 3 this
      // gives (31+2)*31+3 = 1026.
      int result = (field != null?field.hashCode() : 0) * 31;
      field = id;
      result = (result + (field != null?field.hashCode() : 0)) * 31;
      field = serialNumber;
      return result + (field != null?field.hashCode() : 0);
    }
  }





  private final void onItemClicked(AdapterView parent, int position){
    // The text compared is the item's toString, that is its name. So a pending device named
    // exactly like the new-lock label would also start lock setup.
    String clicked_from_list = parent.getItemAtPosition(position).toString();

    // The last list entry starts the setup of a new lock instead of pairing an existing one
    if( Intrinsics.areEqual(getString(R.string.setup_a_new_lock), clicked_from_list) )
    {
      openSetupLock();
    }
    else
    {
      // Reached only for device rows, so the id and serial are the pending device's real values.
      navigateToPairing(deviceItems.get(position).getLockId(), deviceItems.get(position).getLockSerialNumber());
    }
  }

  private void navigateToPairing(String lockId, String lockSerialNumber){
    pushFragment(SetupBhubLockPairingFragment.Companion.newInstance(lockId, lockSerialNumber), "bhub_lock_pairing");
  }

  private void initViews() {
    // If activity is null the adapter stays null and the list shows no rows.
    ListAdapter listAdapter = null;

    if (activity != null) {
      listAdapter = new ArrayAdapter((Context)activity, R.layout.device_list_item, R.id.title, (List)this.buildDeviceList());
    }

    adapter = (ArrayAdapter)listAdapter;
    View root = this.rootView;
    // rootView is assigned in onCreateView before this call; the throw only guards the
    // uninitialized case.
    if (root == null) {
      Intrinsics.throwUninitializedPropertyAccessException("rootView");
    }

    ListView msgListView = (ListView)root.findViewById(ResourceIds.Ids.list_devices);
    if (msgListView != null) {
      msgListView.setAdapter((ListAdapter)adapter);
    }

    root = this.rootView;
    if (root == null) {
      Intrinsics.throwUninitializedPropertyAccessException("rootView");
    }

    msgListView = (ListView)root.findViewById(ResourceIds.Ids.list_devices);
    if (msgListView != null) {
      // Forwards only the parent and position; the view and row id are unused.
      msgListView.setOnItemClickListener((AdapterView.OnItemClickListener)(new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          SelectFromDeviceListFragment.this.onItemClicked(parent, position);
        }
      }));
    }

    root = this.rootView;
    if (root == null) {
      Intrinsics.throwUninitializedPropertyAccessException("rootView");
    }

    TextView label = (TextView)root.findViewById(ResourceIds.Ids.text_main_message);
    if (label != null) {
      label.setText((CharSequence)this.getString(R.string.choose_a_lock_to_connect));
    }

    root = this.rootView;
    if (root == null) {
      Intrinsics.throwUninitializedPropertyAccessException("rootView");
    }

    label = (TextView)root.findViewById(ResourceIds.Ids.text_add_other_device);
    if (label != null) {
      Context context = (Context)this.activity;
      // capitalizeWords uses the stored activity as its Context.
      label.setText((CharSequence)ViewUtils.capitalizeWords(context, R.string.dont_see_device));
    }

    root = this.rootView;
    if (root == null) {
      Intrinsics.throwUninitializedPropertyAccessException("rootView");
    }

    label = (TextView)root.findViewById(ResourceIds.Ids.text_add_other_device);
    if (label != null) {
      // Clicks on the "don't see device" text go to this fragment's onClick.
      label.setOnClickListener((View.OnClickListener)this);
    }

  }

  private ArrayList<DeviceItem> buildDeviceList() {
    // Clearing first keeps repeated onCreateView calls from adding duplicate entries.
    deviceItems.clear();
    // Each pending device becomes one DeviceItem, in the manager's iteration order. A device with
    // a null name, id or serial number makes its check throw.
    DeviceListManager dm = AppServices.getSessionManager();
    Intrinsics.checkExpressionValueIsNotNull(dm, "MyQTools.deviceManager()");
    Iterator lockIterator = dm.getPendingDevices().iterator();

    while(lockIterator.hasNext()) {
      Device2 lock = (Device2)lockIterator.next();
      ArrayList items = deviceItems;
      Intrinsics.checkExpressionValueIsNotNull(lock, "lock");
      String lockName = lock.getName();
      Intrinsics.checkExpressionValueIsNotNull(lockName, "lock.name");
      String lockId = lock.getDeviceId();
      Intrinsics.checkExpressionValueIsNotNull(lockId, "lock.deviceId");
      String lockSerialNumber = lock.getSerialNumber();
      Intrinsics.checkExpressionValueIsNotNull(lockSerialNumber, "lock.serialNumber");
      DeviceItem item = new DeviceItem(lockName, lockId, lockSerialNumber);
      items.add(item);
    }

    ArrayList deviceList = deviceItems;
    String newLockLabel = this.getString(R.string.setup_a_new_lock);
    Intrinsics.checkExpressionValueIsNotNull(newLockLabel, "getString(R.string.setup_a_new_lock)");
    // Empty id and serial are never used, because onItemClicked matches this entry by its label
    // and opens lock setup instead of pairing. The entry is always last, even when there are no
    // pending devices.
    DeviceItem newLockItem = new DeviceItem(newLockLabel, "", "");
    deviceList.add(newLockItem);
    return deviceItems;
  }

  private void openSetupLock() {

    // Uses the stored activity as the Intent's context.
    Intent intent = new Intent((Context)activity, SetupLockActivity.class);
    startActivity(intent);
  }



  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(inflater, "inflater");
    setToolbarTitle(this.getString(R.string.choose));
    // Back navigation is turned off on this selection screen.
    setBackButtonEnabled(false);
    View view = inflater.inflate(R.layout.setup_select_from_device_list, container, false);
    Intrinsics.checkExpressionValueIsNotNull(view, "inflater.inflate(R.layou…e_list, container, false)");
    this.rootView = view;

    AddDeviceActivity addDeviceActivity = this.activity;
    if (addDeviceActivity != null) {
      // Showing the toolbar depends on the activity captured in onCreate; a null activity skips
      // it.
      addDeviceActivity.setToolbarShown(true);
    }

    this.initViews();

    View root = this.rootView;
    if (root == null) {
      Intrinsics.throwUninitializedPropertyAccessException("rootView");
    }

    return root;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.activity = (AddDeviceActivity)this.getActivity();
  }

  public void clearCachedViews() {
    if (this.cachedViews != null) {
      this.cachedViews.clear();
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.clearCachedViews();
  }

  @Override
  public void onClick(View v) {
    Intrinsics.checkParameterIsNotNull(v, "v");
    switch(v.getId()) {
    }

  }
}
