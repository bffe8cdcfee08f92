/*
 * Asks for a zip code when location is skipped or denied. Next sends the trimmed text to
 * validateZip on the activity-shared CreateProfileViewModel. getZipValid either shows the error
 * text or shows a spinner and calls loadDefaults, whose outcome comes back on getAuthorized:
 * success calls the activity's isGpsDisabled, failure dismisses dialogs and shows the view model's
 * error message. Editing the field hides the error, and onStop dismisses any open dialog.
 */
package com.veldetro.myq.features.signup;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.network.DialogHelper;

public class RequestZipCodeFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    private EditText zipCodeEdit;
    private TextView zipCodeErrorText;
    private CreateProfileViewModel viewModel;
    private AccountInformationActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.request_zip_code, container, false);

        zipCodeEdit = fragmentView.findViewById(R.id.edit_account_zip_code);
        zipCodeErrorText = fragmentView.findViewById(R.id.text_account_zip_code_error);
        Button button = fragmentView.findViewById(R.id.button_next);
        button.setOnClickListener(this);
        zipCodeEdit.addTextChangedListener(this);
        // Focus goes to the zip field as soon as the view is built.
        zipCodeEdit.requestFocus();

        observeViewModel();
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an AccountInformationActivity; the cast fails otherwise.
        activity = (AccountInformationActivity) getActivity();
        viewModel = ViewModelProviders.of(getBaseActivity()).get(CreateProfileViewModel.class);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // no-op
    }

    @Override
    public void afterTextChanged(Editable s) {
        zipCodeErrorText.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the spinner from handleZipResult if the fragment stops before getAuthorized
        // answers.
        activity.getDialogHelper().dismissAll();
    }

    @Override
    public void onClick(View v) {
        // Only trimmed text is validated, so surrounding spaces cannot fail the check.
        viewModel.validateZip(ViewUtils.getTrimmedText(zipCodeEdit));
    }

    private void observeViewModel() {
        viewModel.getZipValid().observe(this, this::handleZipResult);
        // FindLocationFragment observes the same getAuthorized LiveData; LiveData delivers only to
        // observers whose lifecycle owner is started.
        viewModel.getAuthorized().observe(this, this::handleAuthResult);
    }
    private void handleZipResult(Boolean result) {
        // null is treated as invalid, like false.
        if (result == null || !result) {
            zipCodeErrorText.setVisibility(View.VISIBLE);
        } else {
            // The dialog stays up until handleAuthResult or onStop() dismisses it. The outcome of
            // loadDefaults is reported through getAuthorized.
            activity.getDialogHelper().showSpinner((Runnable) null);
            viewModel.loadDefaults();
        }
    }
    private void handleAuthResult(Boolean authorized) {
        if (authorized != null && authorized) {
            // Leaves the spinner up; onStop dismisses it.
            activity.isGpsDisabled();
        } else {
            activity.getDialogHelper().dismissAll();
            DialogHelper.getInstance().showMessage(activity, viewModel.getErrorMessage());
        }
    }
}
