/*
 * Confirms that a GDPR data request was sent and shows a contact message with a tappable email
 * link. When the fragment stops, it reads the accountaction argument set by RemovePiiFragment. It
 * logs the user out for either request that includes deletion, while a data-only request keeps the
 * session.
 */
package com.veldetro.myq.features.gdpr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetro.account.device.LoginManager;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;

import java.util.Objects;

public class GdprRequestSentFragment extends Fragment {
    public static final String CLASS_NAME = GdprRequestSentFragment.class.getCanonicalName();

    public GdprRequestSentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gdpr_request_sent, container, false);

        TextView contactText = view.findViewById(R.id.text_gdpr_request_sent_contact);
        // Throws if getContext() returns null.
        GdprConsentHelper.setLinkText(Objects.requireNonNull(getContext()), contactText, R.string.gdpr_verify_request_message, R.string.gdpr_removepii_help_contactemail);

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        if (getArguments() != null) {
            // requireNonNull throws if arguments exist without accountaction. Logout runs on every
            // onStop, including when the app only goes to the background.
            switch (Objects.requireNonNull(getArguments().getString("accountaction"))) {
                case "deleterequest":
                case "dataanddeleterequest":
                    LoginManager.logOut(getActivity());
                    break;
                case "datarequest":
                    break;
                default:
                    AppLogger.log(AppLogger.LogLevel.ERROR, "unsupported request");
                    break;
            }
        }
    }
}
