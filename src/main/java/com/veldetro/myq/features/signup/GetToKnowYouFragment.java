/*
 * Collects the user's first and last name. Next trims both fields and passes them to
 * validateCredentials on the activity-shared CreateProfileViewModel. The observer of
 * getAddressValid then shows the error text on null or false, or pushes FindLocationFragment on
 * true. Editing either field hides the error again until the next failed validation.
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

public class GetToKnowYouFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    private TextView errorText;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private CreateProfileViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_get_to_know_you, container, false);

        errorText = fragmentView.findViewById(R.id.text_view_get_to_know_you_error);
        firstNameEdit = fragmentView.findViewById(R.id.edit_text_get_to_know_you_first_name);
        lastNameEdit = fragmentView.findViewById(R.id.edit_text_get_to_know_you_last_name);
        Button button = fragmentView.findViewById(R.id.button_get_to_know_you_next);
        button.setOnClickListener(this);
        firstNameEdit.addTextChangedListener(this);
        lastNameEdit.addTextChangedListener(this);

        // Observers are attached each time the view is created, with the fragment as lifecycle
        // owner.
        observeViewModel();
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the base activity so later signup screens see the same view model state.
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
        // Any edit in either name field hides the error.
        errorText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        viewModel.validateCredentials(
                ViewUtils.getTrimmedText(firstNameEdit),
                ViewUtils.getTrimmedText(lastNameEdit));
    }

    private void observeViewModel() {
        viewModel.getAddressValid().observe(this, valid -> {
            // null is treated as invalid, like false.
            if (valid == null || !valid) {
                errorText.setVisibility(View.VISIBLE);
            } else {
                pushFragment(new FindLocationFragment(), "find_your_location");
            }
        });
    }
}
