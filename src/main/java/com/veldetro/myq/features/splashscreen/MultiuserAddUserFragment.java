/*
 * First multi-user onboarding screen with two buttons. Add a user opens the home tabs on the
 * invite-user screen with a new-user flag, and dismiss only closes the screen. Both finish the
 * hosting activity afterwards. Display, dismiss and add events go to analytics under one category.
 */
package com.veldetro.myq.features.splashscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;

public class MultiuserAddUserFragment extends Fragment {

    private SessionActivity activity;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.multiuser_onboarding, container, false);
        // Kept for the click handlers; the cast assumes a SessionActivity host.
        activity = (SessionActivity)getActivity();
        final MultiuserAddUserFragment fragment = this;

        ((Button) view.findViewById(R.id.button_mu_onboarding_add_user)).setOnClickListener(view1 -> fragment.onAddUserClicked(view1));
        ((Button) view.findViewById(R.id.button_mu_onboarding_dismiss)).setOnClickListener(view1 -> fragment.onDismissClicked(view1));

        GoogleAnalyticsTracker.getInstance().trackEvent("multiuser_nnboarding", "display");

        return view;
    }

    private void onDismissClicked(View view)
    {
        GoogleAnalyticsTracker.getInstance().trackEvent("multiuser_nnboarding", "dismiss");
        activity.finish();
    }

    private void onAddUserClicked(View view)
    {
        openInviteUser();
        activity.finish();
    }

    private void openInviteUser()
    {
        Intent intent = new Intent(activity, HomeTabsActivity.class);
        // CLEAR_TOP removes the activities above an existing home tabs instance in the task
        // instead of stacking another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("requested_fragment", "invite_user");
        // Sent together with the invite_user target so the invite screen knows it was opened from
        // onboarding.
        intent.putExtra("new_user", true);
        startActivity(intent);
        GoogleAnalyticsTracker.getInstance().trackEvent("multiuser_nnboarding", "add_a_user");
    }

}
