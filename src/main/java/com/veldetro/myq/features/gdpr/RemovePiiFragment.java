/*
 * Lets a user ask the server to delete their data, send a copy of it, or both. Two checkboxes
 * drive the submit button, which stays disabled until at least one is ticked. Submitting maps the
 * boxes to an action string, shows a progress dialog and calls requestDataProtection. The server
 * callback dismisses dialogs and either shows the error or pushes GdprRequestSentFragment with the
 * action in its arguments. The options menu is replaced with a single cancel item that pops the
 * back stack.
 */
package com.veldetro.myq.features.gdpr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.view.RoundedButton;

public class RemovePiiFragment extends Fragment {

    public static final String CLASS_NAME = RemovePiiFragment.class.getCanonicalName();

    private SessionActivity consentActivity;

    private CheckBox checkboxRemovePii;
    private CheckBox checkboxRequestData;
    private RoundedButton submitButton;
    private TextView helpText;

    private void onDataCheckChanged(CompoundButton buttonView, boolean isChecked) {
        updateSubmitEnabled();
    }

    /**
     * Only action is passed on. Only a successful server answer leads to the request-sent
     * screen; otherwise the error is shown and the user stays on this screen. code carries the
     * error message (ContentListener's third argument).
     */
    private void showRequestSentFragment(String action, boolean success, String result, String code) {
        // Closes the progress dialog opened in sendRequest before any result is shown.
        consentActivity.getDialogHelper().dismissAll();
        if (!success) {
            consentActivity.getDialogHelper().showMessage(TextUtils.isEmpty(code)
                    ? consentActivity.getString(R.string.NoNetworkError) : code);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("accountaction", action);
        Fragment bodyFrag = new GdprRequestSentFragment();
        bodyFrag.setArguments(bundle);
        consentActivity.pushFragment(bodyFrag, GdprRequestSentFragment.CLASS_NAME);
    }

    private void submitRequest() {
        boolean wantApiKill = checkboxRemovePii.isChecked();
        boolean wantRequestData = checkboxRequestData.isChecked();
        String action;

        // Both boxes give dataanddeleterequest, remove alone gives deleterequest, and data alone
        // gives datarequest; GdprRequestSentFragment logs out for the first two. With neither box
        // ticked nothing is sent, and updateSubmitEnabled keeps the button disabled in that state.
        if (wantApiKill && wantRequestData) {
            action = "dataanddeleterequest";
        }
        else if (wantApiKill) {
            action = "deleterequest";
        }
        else if (wantRequestData) {
            action = "datarequest";
        }
        else
            return;

        sendRequest(action);
    }

    private void onPiiCheckChanged(CompoundButton buttonView, boolean isChecked) {
        updateSubmitEnabled();
    }

    private void onSubmitClicked(View v) {
        submitRequest();
    }

    private void sendRequest(String action) {
        consentActivity.getDialogHelper().showProgress(null, getString(R.string.SendingRequest));
        // The lambda captures action so the handler can forward it. The three callback values map
        // in order to success, result and code.
        AppServices.getServerConfig().requestDataProtection(action, (r, s1, s2) -> showRequestSentFragment(action, r, s1, s2));
    }

    private void initListeners() {
        // Boxes are unchecked before the listeners attach, so no callback fires here, and the
        // explicit updateSubmitEnabled below sets the initial disabled state.
        checkboxRemovePii.setChecked(false);
        checkboxRequestData.setChecked(false);

        checkboxRemovePii.setOnCheckedChangeListener((buttonView, isChecked) -> onPiiCheckChanged(buttonView, isChecked));
        checkboxRequestData.setOnCheckedChangeListener((buttonView, isChecked) -> onDataCheckChanged(buttonView, isChecked));
        submitButton.setRounded(true);
        updateSubmitEnabled();

        submitButton.setOnClickListener(v -> onSubmitClicked(v));

        // This runs from onCreateView while the fragment is attached to its activity.
        GdprConsentHelper.setLinkText(getContext(), helpText, R.string.gdpr_removepii_help_text, R.string.gdpr_removepii_help_contactemail);
    }

    private void updateSubmitEnabled() {
        submitButton.setEnabled(checkboxRemovePii.isChecked() || checkboxRequestData.isChecked());
    }

    public RemovePiiFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View remove_pii_layout = inflater.inflate(R.layout.fragment_remove_pii, container, false);
        checkboxRemovePii = (CheckBox) remove_pii_layout.findViewById(R.id.checkbox_remove_pii);
        checkboxRequestData = (CheckBox) remove_pii_layout.findViewById(R.id.checkbox_request_myqdata);
        submitButton = remove_pii_layout.findViewById(R.id.button_removepii_submit_request);
        helpText = remove_pii_layout.findViewById(R.id.text_gdpr_removepii_help_text);

        setHasOptionsMenu(true);
        setMenuVisibility(true);
        // initListeners needs every view field above assigned first.
        initListeners();
        return remove_pii_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a SessionActivity, or this cast throws.
        consentActivity = (SessionActivity) getActivity();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Clearing drops items the host already added, leaving only the cancel item.
        menu.clear();

        MenuInflater inflater = consentActivity.getMenuInflater();
        inflater.inflate(R.menu.menu_cancel, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case R.id.cancel:
                consentActivity.getSupportFragmentManager().popBackStack();
                return true;
        }
        // Other items return false so the host or other fragments can handle them.
        return false;
    }
}
