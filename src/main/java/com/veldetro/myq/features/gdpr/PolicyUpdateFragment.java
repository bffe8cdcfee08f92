/*
 * Asks an existing user to accept updated privacy terms. Accept with both checkboxes ticked sends
 * acceptGDPRToS to the server, then finishes the host on success or shows a no-network toast on
 * failure. Accept with a box unticked pushes RequiresConsentSignupFragment instead. Remind later
 * stores the current time as the last dismissal, which keeps GdprConsentHelper.shouldShowConsent
 * false for 24 hours, then finishes.
 */
package com.veldetro.myq.features.gdpr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.view.RoundedButton;

public class PolicyUpdateFragment extends Fragment {

    private BaseActivity hostActivity;

    private GdprConsentHelper consentHelper;

    private void onConsentResult(boolean result, String status, String message) {
        // status and message are ignored; only the success flag picks the outcome.
        if (result) {
            hostActivity.finish();
        } else {
            hostActivity.getDialogHelper().showToast(getContext(), R.string.NoNetworkError);
        }
    }

    private void onRemindLaterClicked(View view) {
        recordConsent();
        hostActivity.finish();
    }

    private void onAcceptClicked(View view) {
        if (consentHelper.isConsentChecked()) {
            requestConsent();
        } else {
            // This tag is the one for which GDPRConsentActivity allows normal back navigation.
            hostActivity.pushFragment(new RequiresConsentSignupFragment(), "GDPRRequiresConsentSignupFragment");
        }
    }

    private void requestConsent() {
        AppServices.getServerConfig().acceptGDPRToS((r, s1, s2) -> onConsentResult(r, s1, s2));
    }

    private void recordConsent() {
        AppServices.getPreferences().setGdprLastDismissed(System.currentTimeMillis());
        AppServices.getPreferences().save();
    }

    public PolicyUpdateFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View consent_check_layout = inflater.inflate(R.layout.fragment_policy_update_existingusers, container, false);

        final LinearLayout consentPolicyUpdateContainer =  (LinearLayout)consent_check_layout.findViewById(R.id.container_policy_update);
        // hostActivity is assigned only in onCreate, so that must have run before this.
        consentHelper = new GdprConsentHelper(hostActivity, consentPolicyUpdateContainer);
        // Path 3 creates the privacy and terms checkboxes that onAcceptClicked reads through
        // isConsentChecked.
        consentHelper.configureForPath(3);
        hostActivity.setTitle(R.string.gdpr_existingusers_consent_request_title);

        setMenuVisibility(true);

        String[] consentInfoItems = getResources().getStringArray(R.array.gdpr_consent_info_bullet_list);
        // Bullet rows are appended to the inflated layout, so this call must follow the inflate
        // and run once per view.
        consentHelper.addBulletItems(consent_check_layout, inflater, consentInfoItems);

        final RoundedButton giveConsentButton = (RoundedButton)consent_check_layout.findViewById(R.id.button_gdpr_give_consent);
        giveConsentButton.setRounded(true);
        giveConsentButton.setAllCaps(false);
        giveConsentButton.setText(R.string.gdpr_signup_button_accept);
        giveConsentButton.setOnClickListener(view -> onAcceptClicked(view));

        final TextView remindLaterButton = (TextView) consent_check_layout.findViewById(R.id.button_gdpr_consent_remind_me_later);
        remindLaterButton.setText(R.string.Remind_me_later);
        remindLaterButton.setOnClickListener(view -> onRemindLaterClicked(view));

        return consent_check_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a BaseActivity, or the cast throws.
        hostActivity = (BaseActivity) getActivity();
    }
}
