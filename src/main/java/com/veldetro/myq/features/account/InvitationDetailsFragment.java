package com.veldetro.myq.features.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.api.account.model.PendingInvitation;
import com.veldetro.api.client.DeviceApi;
import com.veldetro.myq.network.DialogHelper;
import com.veldetro.myq.network.ExpirationUtils;
import com.veldetro.myq.veldetro.R;

import java.util.List;

/**
 * Details of one entry of InvitationsFragment: the account, its owner, the note and, for a pending
 * invitation, when it expires and its accept and decline buttons; once answered, back to the list,
 * which reloads the accounts and invitations as it resumes.
 */
public class InvitationDetailsFragment extends Fragment {

    private static final String ARG_INVITATION = "invitation";

    public static InvitationDetailsFragment newInstance(PendingInvitation invitation) {
        InvitationDetailsFragment fragment = new InvitationDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_INVITATION, invitation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invitation_details, container, false);
        PendingInvitation invitation = (PendingInvitation) getArguments().getSerializable(ARG_INVITATION);
        getActivity().setTitle(invitation.getAccountName());

        ((TextView) view.findViewById(R.id.text_account_name)).setText(invitation.getAccountName());
        ((TextView) view.findViewById(R.id.text_owner_name)).setText(invitation.getAccountOwnerContactName());
        ((TextView) view.findViewById(R.id.text_owner_email)).setText(invitation.getAccountOwnerEmail());
        ((TextView) view.findViewById(R.id.text_contact_note)).setText(invitation.getContactNote());

        // Accepted entries have no expiry to show and no invitation to answer.
        TextView expiration = view.findViewById(R.id.text_expiration);
        View accept = view.findViewById(R.id.button_inviteitem_accept);
        View decline = view.findViewById(R.id.button_inviteitem_decline);
        if (invitation.isAccepted()) {
            expiration.setVisibility(View.GONE);
            accept.setVisibility(View.GONE);
            decline.setVisibility(View.GONE);
        } else {
            expiration.setText(ExpirationUtils.getExpiryText(getActivity(), invitation.getExpirationDate()));
            // DeviceApi.deleteDevice accepts the invitation, sendCommand declines it.
            DeviceApi api = AppServices.getServerConfig().getDeviceApi();
            accept.setOnClickListener(v -> api.deleteDevice(invitation.getInvitationId(), this::onAnswered));
            decline.setOnClickListener(v -> api.sendCommand(invitation, this::onAnswered));
        }
        return view;
    }

    private void onAnswered(ApiResponse response, List<PendingInvitation> unused) {
        if (getActivity() == null) return;
        if (response.isSuccess()) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            DialogHelper.getInstance().showMessage(getActivity(), response.getErrorMessage());
        }
    }
}
