package com.veldetro.myq.features.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.account.device.LoginManager;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.dialog.NotificationSoundChooser;
import com.veldetro.myq.features.gdpr.GdprConsentHelper;
import com.veldetro.myq.features.gdpr.RemovePiiFragment;
import com.veldetro.myq.veldetro.R;

/**
 * The account page: one row per account page. Rows named by a "requested_fragment" value open
 * UserAccountActivity on that page; the sound chooser and the remove-data page are pushed on the
 * activity showing this page.
 */
public class UserAccountFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_account, container, false);
        SessionActivity activity = (SessionActivity) getActivity();
        openOnClick(view, R.id.layout_account_account_name, "account_edit");
        openOnClick(view, R.id.layout_account_change_email, "change_email");
        openOnClick(view, R.id.layout_account_change_password, "change_password");
        openOnClick(view, R.id.layout_account_security, "security");
        openOnClick(view, R.id.layout_account_invitations, "guest_invites");
        openOnClick(view, R.id.layout_account_environment_mgr, "environment_manager");
        view.findViewById(R.id.layout_account_environment_mgr).setVisibility(
                AppServices.getPreferences().isEnvironmentManagerEnabled() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.layout_account_change_notification_settings).setOnClickListener(
                v -> activity.pushFragment(new NotificationSoundChooser(), "notification_sound"));
        view.findViewById(R.id.layout_account_remove_data).setOnClickListener(
                v -> activity.pushFragment(new RemovePiiFragment(), RemovePiiFragment.CLASS_NAME));
        view.findViewById(R.id.layout_account_remove_data).setVisibility(
                GdprConsentHelper.shouldShowRemovePii() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.layout_account_linking).setOnClickListener(v -> activity.openAccountLinking());
        view.findViewById(R.id.layout_account_logout).setOnClickListener(v -> LoginManager.logOut(activity));
        return view;
    }

    /** A tap on the row opens UserAccountActivity on the page. */
    private void openOnClick(View view, int rowId, String page) {
        view.findViewById(rowId).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), UserAccountActivity.class).putExtra("requested_fragment", page));
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });
    }
}
