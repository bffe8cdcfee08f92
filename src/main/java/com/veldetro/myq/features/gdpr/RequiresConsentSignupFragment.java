/*
 * Explains why consent is required, and appears when accept is pressed on the policy update screen
 * without both boxes ticked. It fills the requirement headers through GdprConsentHelper path 2,
 * which creates no checkboxes, and appends the requirement bullet rows. Its return button calls
 * the host's onBackPressed, and in GDPRConsentActivity this fragment's tag allows normal back
 * navigation.
 */
package com.veldetro.myq.features.gdpr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.view.RoundedButton;

public class RequiresConsentSignupFragment extends Fragment {

    private BaseActivity hostActivity;

    private void onReturnClicked(View view) {
        // This goes through onBackPressed rather than a direct pop, so the host's tag check
        // decides what happens.
        hostActivity.onBackPressed();
    }

    public RequiresConsentSignupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_requires_consent_signup, container, false);

        final LinearLayout consentSignupContainer =  (LinearLayout)view.findViewById(R.id.container_consent_signup);
        GdprConsentHelper consentHelper = new GdprConsentHelper(hostActivity, consentSignupContainer);
        consentHelper.configureForPath(2);
        hostActivity.setTitle(R.string.gdpr_existingusers_consent_request_title);

        final RoundedButton giveConsentButton = (RoundedButton)view.findViewById(R.id.button_requires_consent_return);
        giveConsentButton.setRounded(true);
        giveConsentButton.setAllCaps(false);
        giveConsentButton.setOnClickListener(view1 -> onReturnClicked(view1));

        String[] consentInfoItems = getResources().getStringArray(R.array.gdpr_requirements_bullet_list);
        consentHelper.addBulletItems(view, inflater, consentInfoItems);
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateView relies on this being set first; the host must be a BaseActivity.
        hostActivity = (BaseActivity) getActivity();
    }
}
