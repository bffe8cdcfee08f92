/*
 * Shows a fixed two-row list of alert types for the device whose id comes in the "KEY_DEVICE"
 * argument, and routes a tap by matching the row text against the same string resources used to
 * build the list. The custom row opens the host's rule editor with a rule built from the session's
 * device. The other row either opens a new rule at once or shows a progress dialog while the
 * server config fetches the partner list. When the list arrives, the first subscribed partner
 * decides between pushing MissingNestStructureFragment and a confirm dialog whose link button
 * requests an authorization URL and opens it in the host's web view. onCreate must run before
 * onCreateView, since it sets the activity field and fills the list the adapter wraps.
 */
package com.veldetro.myq.features.alerts.options;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.partner.Partner;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.alerts.RulesActivity;

import java.util.ArrayList;
import java.util.Objects;

public class AlertTypeListFragment extends Fragment {

    public static final String TAG = AlertTypeListFragment.class.getCanonicalName();
    private String deviceId;
    private RulesActivity activity;
    /**
     * Filled once in onCreate; the ArrayAdapter wraps this list, so its order is the row order on
     * screen.
     */
    private final ArrayList<String> alertTypes = new ArrayList<>();

    /**
     * Find the first enabled Nest account, if any.
     *
     * @param nestPartners The device partners list from the server
     * @return             The first enabled Nest account, if any
     */
    private Partner firstEnabledRule(ArrayList<Partner> nestPartners) {
        // A null or empty list gives null, which onNestStructuresLoaded treats as nothing to open.
        if (nestPartners == null || nestPartners.isEmpty()) {
            return null;
        }
        for (Partner nestPartner : nestPartners) {
            // Returns the first subscribed partner in list order; any later subscribed partners
            // are ignored.
            if (nestPartner.isSubscribed()) {
                return nestPartner;
            }
        }
        return null;
    }

    /**
     * The Nest account exists, but is not linked to this account
     * (or no Nest homes are there yet).
     *
     * @param partnerId    Partner id of the Nest account
     * @param dialog       The dialog
     * @param whichButton  Which button
     */
    private void requestNestLink(int partnerId, DialogInterface dialog, int whichButton) {
        // The int id is sent as its decimal string, e.g. 42 becomes "42"; the dialog and button
        // arguments are not used.
        AppServices.getServerConfig().getStartAuthRequest("" + partnerId,
                (String authId, String result, String authorizeUrl) ->
                        onNestAccountLinked(authId, result, authorizeUrl)
        );
    }

    private static void doNothing(DialogInterface dialog, int whichButton) {
        // Do nothing.
    }

    private void onAlertTypeClicked(AdapterView parent, View view, int position, long id) {
        ListAdapter adapter = ((ListView) parent).getAdapter();
        // The row's text is the only key openAlertType gets, so rows are told apart by their
        // displayed string.
        String item = adapter.getItem(position).toString();
        openAlertType(item);
    }

    private void onNestAccountLinked(String authId, String result, String authorizeUrl) {
        activity.openWebView(authorizeUrl);
    }

    private void onNestStructuresLoaded(String authId, String result, ArrayList partnerList) {
        // Drops the reply unless the progress dialog shown by openNestAway is still up, so a reply
        // arriving after it has gone changes nothing.
        if (! activity.getDialogHelper().isProgressShowing()) {
            return;
        }

        activity.getDialogHelper().dismissAll();
        // When no partner is subscribed, the dialogs are dismissed and no further screen opens.
        Partner enabledRule = firstEnabledRule(partnerList);
        if (enabledRule != null) {
            // A paired partner leads to the missing-structure screen; an unpaired one leads to the
            // link prompt.
            if (enabledRule.isPairedWithCurrentUser()) {
                activity.pushFragment(new MissingNestStructureFragment(), MissingNestStructureFragment.TAG);
            } else {
                promptNestLink(enabledRule.getPartnerId());
            }
        }
    }

    /*
     * They clicked on an alert-type.  Do an action depending on
     * which type it is.
     */
    private void openAlertType(String alertTypeName) {
        // Matching ignores case and uses the current resource strings; any other text does
        // nothing.
        if (alertTypeName.equalsIgnoreCase(getString(R.string.CustomAlert))) {
            Device2 device = AppServices.getSessionManager().getDeviceById(deviceId);

            activity.openRuleEditor(false, activity.buildRule(device));
        } else if (alertTypeName.equalsIgnoreCase(getString(R.string.NestAwayAlert))) {
            openNestAway();
        }
    }

    private void promptNestLink(final int partnerId) {
        DialogInterface.OnClickListener noOp =
                (dialog, whichButton) -> doNothing(dialog, whichButton);
        DialogInterface.OnClickListener linkAccount =
                (dialog, whichButton) -> requestNestLink(partnerId, dialog, whichButton);

        // Cancel runs the no-op listener; the link button runs requestNestLink with the partnerId
        // captured by the lambda.
        activity.getDialogHelper().showConfirmDialog(R.string.LinkNestAccount,
                R.string.NestAndMYQMustBeLinked, R.string.Cancel, R.string.LinkAccount, noOp, linkAccount);
    }

    /**
     * Build the fixed menu of alert-types.
     */
    private void populateAlertTypes() {
        alertTypes.add(getString(R.string.CustomAlert));
        alertTypes.add(getString(R.string.NestAwayAlert));
    }

    /**
     * User clicked the Nest away alert.  Go on directly if possible,
     * otherwise fetch the partner list behind a progress dialog.
     */
    private void openNestAway() {

        // When scheduleRefresh returns true the partner list is not fetched and the new-rule
        // screen opens directly.
        if (activity.scheduleRefresh()) {

            activity.openNewRule(deviceId);
        } else {

            // Wait while the partner list is fetched
            activity.getDialogHelper().showProgress(R.string.NestStructureFetchingTitle,
                    R.string.NestStructureFetchingMessage, false);

            AppServices.getServerConfig().getPartnerList(
                    (String authId, String result, ArrayList<Partner> partnerList) ->
                            onNestStructuresLoaded(authId, result, partnerList)
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_type_list, container, false);

        Objects.requireNonNull(getActivity()).setTitle(R.string.Alerts);

        ListView alertTypeListView = view.findViewById(R.id.listview_alert_type_choice);
        // Uses the activity field set in onCreate as the adapter's context, so it is null if
        // onCreate has not run first.
        alertTypeListView.setAdapter(new ArrayAdapter<>(
                activity,
                R.layout.list_item_with_arrows,
                R.id.text_item_with_arrows,
                this.alertTypes));

        alertTypeListView.setOnItemClickListener(this::onAlertTypeClicked);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is not a RulesActivity.
        this.activity = (RulesActivity) getActivity();
        // Throws if there are no arguments; deviceId is still null when the key is absent.
        this.deviceId = Objects.requireNonNull(getArguments()).getString("KEY_DEVICE");
        populateAlertTypes();
    }

}
