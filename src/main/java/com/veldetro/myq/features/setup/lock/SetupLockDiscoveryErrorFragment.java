/*
 * Displays a setup error screen whose toolbar title and body text come from fragment arguments
 * written by Companion.create, which newInstance forwards to. onCreateView reads both strings back
 * out of the arguments into fields before it uses them, so the keys written in create and the
 * constants read here must match. The action button and the setup link are both routed to this
 * fragment's onClick, which either goes back or opens the help FAQ.
 */
package com.veldetro.myq.features.setup.lock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.features.help.HelpNavigator;
import com.veldetro.myq.features.setup.SetupBaseFragment;

import java.util.HashMap;

/**
 * Shows a lock setup error with the title and message passed in its arguments.
 */
public final class SetupLockDiscoveryErrorFragment extends SetupBaseFragment
{
    public static final SetupLockDiscoveryErrorFragment.Companion Companion = new SetupLockDiscoveryErrorFragment.Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);
    /**
     * Both strings default to empty, so the toolbar and text view still get a non-null value when
     * the fragment has no arguments.
     */
    private String titleText = "";
    private String errorMessage = "";
    /**
     * clearFindViewByIdCache checks this for null before clearing it.
     */
    private HashMap viewCache;
    /**
     * These must equal the literal keys Companion.create writes. A mismatch makes getString return
     * null and the not-null check in onCreateView throw.
     */
    private static final String TITLE_KEY = "titleKey";
    private static final String ERROR_MSG_KEY = "errorMessageKey";

    public static final SetupLockDiscoveryErrorFragment newInstance(String title , String errorMessage) {
        return Companion.create(title, errorMessage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(R.layout.setup_lock_discovery_error, container, false);

        setToolbarShown(true);
        setBackButtonEnabled(true);

        Bundle bundle = getArguments();

        // Without arguments the fields keep their empty defaults. With arguments, a missing key
        // makes getString return null, and the Kotlin not-null check then throws
        // IllegalStateException.
        if (bundle != null) {
            String value = bundle.getString(TITLE_KEY);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(value, "it.getString(TITLE_KEY)");
            this.titleText = value;

            value = bundle.getString(ERROR_MSG_KEY);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(value, "it.getString(ERROR_MSG_KEY)");
            this.errorMessage = value;
        }

        // The title text goes to the toolbar title.
        this.setToolbarTitle(this.titleText);

        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(view, "view");
        ((Button)view.findViewById(com.veldetro.myq.resources.ResourceIds.Ids.button_action)).setOnClickListener((android.view.View.OnClickListener)this);
        ((TextView)view.findViewById(com.veldetro.myq.resources.ResourceIds.Ids.text_setup_link)).setOnClickListener((android.view.View.OnClickListener)this);
        // The text_title view shows the error message, while the title has already gone to the
        // toolbar.
        TextView titleView = (TextView)view.findViewById(com.veldetro.myq.resources.ResourceIds.Ids.text_title);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(titleView, "view.text_title");
        titleView.setText((CharSequence)this.errorMessage);
        return view;
    }

    public void clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearFindViewByIdCache();
    }

    @Override
    public void onClick(View v) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(v, "v");
        // Only the two ids wired in onCreateView are handled, and clicks from any other view do
        // nothing. The action button leaves this screen through the host activity's back handling.
        switch(v.getId()) {
            case R.id.button_action:
                this.getBaseActivity().onBackPressed();
                break;
            case R.id.text_setup_link:
                HelpNavigator.openFaq((BaseActivity) this.getBaseActivity());
        }

    }

    public static final class Companion {
        /**
         * Both arguments must be non-null, or the Kotlin check throws before anything is built.
         * The Bundle is sized for its two entries, and its literal keys are the ones onCreateView
         * reads through TITLE_KEY and ERROR_MSG_KEY.
         */
        public final SetupLockDiscoveryErrorFragment create(String title, String errorMessage) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(title, "title");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(errorMessage, "errorMessage");
            SetupLockDiscoveryErrorFragment fragment = new SetupLockDiscoveryErrorFragment();
            Bundle bundle = new Bundle(2);
            bundle.putString("titleKey", title);
            bundle.putString("errorMessageKey", errorMessage);
            fragment.setArguments(bundle);
            return fragment;
        }

        private Companion() {
        }

        /**
         * Used by the static Companion field; the marker argument is ignored.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
