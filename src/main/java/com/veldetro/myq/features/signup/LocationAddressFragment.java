/*
 * Collects a street address and hands the trimmed fields to the activity-scoped
 * CreateProfileViewModel when Next is pressed. A valid address shows a spinner and triggers
 * loadDefaults, which ends in a profile save. Success moves the host on through isGpsDisabled;
 * failure dismisses the dialogs and shows the view model's error message. Invalid input only
 * reveals the error text.
 */
package com.veldetro.myq.features.signup;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.network.DialogHelper;

/**
 * Fragment for entering a user's address.
 */
public class LocationAddressFragment extends BaseFragment implements View.OnClickListener {
  private AccountInformationActivity activity;
  private CreateProfileViewModel viewModel;
  private EditText addressEdit;
  private EditText addressLine2Edit;
  private EditText stateEdit;
  private EditText zipEdit;
  private TextView errorText;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.location_enter_address, container, false);
    addressEdit = (EditText) rootView.findViewById(R.id.edit_location_address);
    addressLine2Edit = (EditText) rootView.findViewById(R.id.edit_location_address_line2);
    stateEdit = (EditText) rootView.findViewById(R.id.edit_location_state);
    zipEdit = (EditText) rootView.findViewById(R.id.edit_location_zipcode);
    errorText = (TextView) rootView.findViewById(R.id.text_enter_address_error);
    addressEdit.requestFocus();
    rootView.findViewById(R.id.button_location_next).setOnClickListener(this);
    bindObservers();
    return rootView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = (AccountInformationActivity) getActivity();
    // Scoped to the activity, so the profile it builds outlives this fragment and is shared with
    // other fragments of the same activity.
    viewModel = ViewModelProviders.of(requireActivity()).get(CreateProfileViewModel.class);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Dismisses any spinner or message when the fragment stops, so no dialog stays up over the
    // next screen.
    activity.getDialogHelper().dismissAll();
  }

  @Override
  public void onClick(View view) {
    String addressStr = ViewUtils.getTrimmedText(addressEdit);
    String address2Str = ViewUtils.getTrimmedText(addressLine2Edit);
    String stateStr = ViewUtils.getTrimmedText(stateEdit);
    String zipStr = ViewUtils.getTrimmedText(zipEdit);
    viewModel.validateAddress(addressStr, address2Str, stateStr, zipStr);
  }

  /**
   * infoValid is also posted by validateInfo, so while this fragment observes, that call reaches
   * onAddressValidated as well.
   */
  private void bindObservers() {
    viewModel.getInfoValid().observe(this, value -> onAddressValidated(value));
    viewModel.getAuthorized().observe(this, value -> onAddressSaved(value));
  }

  /**
   * A null value counts as invalid and shows the error text.
   */
  private void onAddressValidated(Boolean isValid) {
    if (isValid != null && isValid) {
      activity.getDialogHelper().showSpinner((Runnable) null);
      viewModel.loadDefaults();
    } else {
      errorText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Reached only after the address was valid and either the device load failed or the profile
   * update finished.
   */
  private void onAddressSaved(Boolean isSuccess) {
    if (isSuccess != null && isSuccess) {
      activity.isGpsDisabled();
    } else {
      activity.getDialogHelper().dismissAll();
      // alert that the update failed
      DialogHelper.getInstance().showMessage(activity, viewModel.getErrorMessage());
    }
  }
}
