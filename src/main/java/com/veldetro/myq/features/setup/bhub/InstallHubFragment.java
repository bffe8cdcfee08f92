/*
 * Shows the hub-installation instruction step of device setup. onCreate keeps the host as an
 * AddDeviceActivity, onCreateView lets the base fragment build the view and fills it with the
 * install text, hub image and Done label, and onClick hands control back to that activity's
 * openPlaces.
 */
package com.veldetro.myq.features.setup.bhub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.SetupBaseFragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class InstallHubFragment extends SetupBaseFragment {


  private AddDeviceActivity activity;

  private HashMap cachedViews;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(inflater, "inflater");
    View view = super.onCreateView(inflater, container, savedInstanceState);
    setToolbarShown(true);
    setToolbarTitle(getString(R.string.install));
    populateSetupViews(view, R.string.make_sure_you_install_your_hub, R.drawable.lock_bluetooth_hub, R.string.Done);
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The cast throws ClassCastException if the fragment is hosted by any other activity type, and
    // leaves the field null if getActivity returns null.
    activity = (AddDeviceActivity) getActivity();
  }

  public void clearCachedViews() {
    if (cachedViews != null) {
      cachedViews.clear();
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    clearCachedViews();
  }

  @Override
  public void onClick(View v) {
    Intrinsics.checkParameterIsNotNull(v, "v");

    // If activity was null at onCreate, the click does nothing.
    AddDeviceActivity addDeviceActivity = activity;
    if (addDeviceActivity != null) {
      addDeviceActivity.openPlaces();
    }
  }

}
