/*
 * Shows the help tab: a list of help topics built from string resources and filtered by
 * environment flags, plus a line with the app version. Tapping a row matches its text against the
 * same resources, then hands off to HelpNavigator or starts SupportActivity, and logs an analytics
 * event named after the row. helpItems is filled in onCreateView before the adapter is built and
 * is read again by onItemClick, so row positions and list indexes stay in step.
 */
package com.veldetro.myq.features.help;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HelpFragment extends Fragment implements AdapterView.OnItemClickListener {
    private List<String> helpItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onPrepareOptionsMenu is never called, and the host activity's menu items
        // would stay visible on this tab.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.tab_help, container, false);
        ListView list = (ListView) view.findViewById(R.id.list);

        ((TextView) view.findViewById(R.id.text_help_app_version)).setText(String.format("myQ Ver. %s", AppConfig.ENVIRONMENT.getVersionName()));

        // Must run before the adapter is created, because the adapter is handed the helpItems list
        // itself.
        loadHelpItems();

        // requireNonNull throws at once if the fragment is no longer attached, instead of failing
        // later inside the adapter.
        list.setAdapter(new ArrayAdapter<>(Objects.requireNonNull(getActivity()),
                R.layout.clickable_item_row, R.id.item_title, helpItems));
        list.setOnItemClickListener(this);
        getActivity().setTitle(R.string.HelpTabBarLabel);

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing after the super call leaves this tab with an empty options menu.
        menu.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HomeTabsActivity activity = (HomeTabsActivity) getActivity();
        // The position indexes helpItems directly, since that same list backs the adapter.
        String clickedItemString = helpItems.get(position);

        Resources res = getResources();

        // Rows are told apart only by their localized text, so if two resources had equal text,
        // the first matching branch would win.
        if (clickedItemString.contentEquals(res.getString(R.string.QuickStartGuide))) {
            HelpNavigator.openQuickStart(activity);
        } else if (clickedItemString.contentEquals(res.getString(R.string.UsersGuide))) {
            HelpNavigator.openUsersGuide(activity);
        } else if (clickedItemString.contentEquals(res.getString(R.string.FAQ))) {
            HelpNavigator.openFaq(activity);
        } else if (clickedItemString.contentEquals(res.getString(R.string.MyQSupport))) {
            // The support row opens SupportActivity only when the environment has a support
            // contact; otherwise it falls back to the FAQ page.
            if (AppConfig.ENVIRONMENT.hasSupportContact()) {
                openSupportActivity();
            } else {
                HelpNavigator.openFaq(activity);
            }
        } else if (clickedItemString.contentEquals(res.getString(R.string.LicenseAndTermsOfUse))) {
            HelpNavigator.openLicenseAndTerms(activity);
        } else if (clickedItemString.contentEquals(res.getString(R.string.PrivacyStatement))) {
            HelpNavigator.openPrivacyStatement(activity);
        } else if (clickedItemString.contentEquals(res.getString(R.string.LegalDisclaimer))) {
            HelpNavigator.openLegalDisclaimer(activity);
        }
        // Any row with non-empty text is tracked, even one that matched no branch; a row reading
        // "FAQ" would log "help_view_user_FAQ".
        if (!clickedItemString.isEmpty())
            GoogleAnalyticsTracker.getInstance().trackEvent("help_view_user_" + clickedItemString, null);
    }

    private void openSupportActivity() {
        Intent intent = new Intent(getActivity(), SupportActivity.class);
        startActivity(intent);
        // The bottom slide-in pairs with the slide-out that SupportActivity plays when it is
        // closed.
        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);
    }

    private void loadHelpItems() {
        Resources res = getResources();
        // items in display order
        String[] items = {res.getString(R.string.FAQ),
                res.getString(R.string.MyQSupport),
                res.getString(R.string.LicenseAndTermsOfUse),
                res.getString(R.string.PrivacyStatement),
                res.getString(R.string.LegalDisclaimer)};

        // A fresh list is built each time, so recreating the view never duplicates rows.
        helpItems = new ArrayList<>();

        // Populate the data we use to construct screen content.
        for (String item : items) {
            // Legal disclaimer and support rows appear only outside external browser mode; the FAQ
            // row appears only with a support contact or in external browser mode; license and
            // privacy rows always appear. For example, with external browser mode on and no
            // support contact, the list is FAQ, license, privacy; with both off, it is support,
            // license, privacy, disclaimer.
            if (!item.equalsIgnoreCase(res.getString(R.string.LegalDisclaimer))
                    && !item.equalsIgnoreCase(res.getString(R.string.MyQSupport))) {
                if (!item.equalsIgnoreCase(res.getString(R.string.FAQ))
                        || AppConfig.ENVIRONMENT.hasSupportContact()
                        || AppConfig.ENVIRONMENT.isExternalBrowserMode()) {
                    helpItems.add(item);
                }
            } else if (!AppConfig.ENVIRONMENT.isExternalBrowserMode()) {
                helpItems.add(item);
            }
        }
    }
}
