package com.veldetro.myq.features.alerts.options;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.HttpRequest;
import com.veldetro.myq.adapter.RadioListAdapter;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.alerts.RulesActivity;
import com.veldetro.myq.view.RoundedButton;
import com.veldetro.myq.view.VerticalScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that lets the user choose a Nest structure for a Nest away alert,
 * and saves the alert unless it duplicates an existing one.
 */
public class ChooseNestStructureFragment extends Fragment {

    public static final String TAG = ChooseNestStructureFragment.class.getCanonicalName();

    private RulesActivity activity;
    private Alert alert;
    private RadioListAdapter structureAdapter;
    private RoundedButton finishButton;

    private boolean isNewAlert = true;
    /**
     * Overwritten from "KEY_DEVICE" in a(Bundle). getString returns null if the key is absent.
     */
    private String deviceId = "";

    /**
     * User selected a Nest structure.  Figure out which it is, and
     * update the alert descriptor.
     *
     * @param parent NA
     * @param view   NA
     * @param position Index which row was selected
     * @param rowId  NA
     */
    private void onStructureClicked(AdapterView parent, View view, int position, long rowId) {

        /*
         * We are being called, so a Nest structure was selected
         */

        // Update adapter, trigger repaint
        structureAdapter.setSelectedPosition(position);
        // Repaints the rows so the radio marks follow the new selection.
        structureAdapter.notifyDataSetChanged();

        // Update validation state of the Done button
        finishButton.setEnabled(isStructureSelected());
    }

    /**
     * Set the height of the list view to the total height of its items,
     * dividers and padding, so that it fits inside the scroll view.
     *
     * @param listView List View measuring the height of
     */
    private void setListHeightToContent(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        // Nothing to measure without an adapter
        if (listAdapter == null) {
            return;
        }

        // Get total height of all items
        int totalItemsHeight = 0;
        for (int itemPos = 0; itemPos < listAdapter.getCount(); itemPos++) {
            View item = listAdapter.getView(itemPos, null, listView);

            // Rows built without a parent can have no layout params, so ViewGroup rows get
            // wrap-content params before measuring.
            if (item instanceof ViewGroup)
                item.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

            // measure(0, 0) is UNSPECIFIED in both directions, so each row reports its natural
            // height.
            item.measure(0, 0);
            totalItemsHeight += item.getMeasuredHeight();
        }

        // Get padding
        totalItemsHeight += listView.getPaddingTop();
        totalItemsHeight += listView.getPaddingBottom();

        // Get total height of all item dividers
        int totalDividersHeight =
                listView.getDividerHeight() * (listAdapter.getCount());

        // Set list height.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, 3 rows of 48 px, 8 px top and bottom padding and 1 px dividers give 144 +
        // 16 + 3 = 163.
        params.height = totalItemsHeight + totalDividersHeight;
        listView.setLayoutParams(params);
    }

    /**
     * Build the alert once the rules are fetched, and save it unless
     * it duplicates an existing rule.
     *
     * @param response Response object from the web
     * @param rules    List of rules
     */
    private void onValidated(HttpRequest.ApiResponse response, ArrayList rules) {
        // A failed response does nothing: no save, no message, and the screen stays open.
        if (response.isSuccess()) {
            buildAlert();
            if (isNotDuplicate(alert, rules)) {
                if (isNewAlert) {
                    activity.persistRule(alert);
                } else {
                    activity.updateRule(alert);
                }

                // The activity closes right after the save or update is started.
                activity.finish();
            } else {
                activity.getDialogHelper().showMessage(
                        getString(R.string.DuplicateNestSmartAlertMessage),
                        getString(R.string.DuplicateNestSmartAlertTitle));
            }
        }
    }

    /**
     * Don't allow a new rule with the same device id and structure id,
     * if it already exists
     *
     * @param newRule Candidate for a new rule, as built from user entry
     * @param rules   Current list of existing rules
     * @return        true if no existing rule has the same device and structure ids
     */
    private boolean isNotDuplicate(Alert newRule, ArrayList<Alert> rules) {
        // An empty list passes. equals is called on newRule's device and structure ids, so those
        // must be non-null; an existing rule's ids may be null.
        for (Alert rule : rules) {
            if (newRule.getLabel().equals(rule.getLabel())
                    && newRule.getExtra().equals(rule.getExtra())
            ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Build the Nest alert from the device and the selected Nest structure.
     */
    private void buildAlert() {

        // Get device from session manager
        Device2 device = AppServices.getSessionManager().getDeviceById(deviceId);

        // A new alert starts here. An edited one keeps its other fields, and only those set below
        // change.
        if (alert == null) {
            alert = new Alert();
        }

        alert.setValid(true);

        // Prefix plus the selected structure name
        alert.setDescription(getString(R.string.NestAwayAlertPrefix) + structureAdapter.getSelectedName());

        alert.setNotify(true);

        // The device must be in the session manager, otherwise getDeviceId throws
        // NullPointerException.
        alert.setLabel(device.getDeviceId());

        // Nest structure id
        Device2 newStructure = (Device2) structureAdapter.getItem(structureAdapter.getSelectedPosition());
        // Needs a selected row. The Done button is enabled only then, so position -1 never reaches
        // here.
        alert.setExtra(newStructure.getDeviceId());

        alert.setMinutes(0);

        alert.setActive(true);
    }

    /**
     * User pressed the green Done button.
     *
     * @param view NA
     */
    private void onFinishClicked(View view) {

        /*
         * Fetch the existing rules before saving.
         */
        fetchNestStructures();
    }

    /**
     * The user cannot go on until a Nest structure has been chosen.
     *
     * @return    True if a structure is selected
     */
    private boolean isStructureSelected() {
        // The adapter uses -1 for no selection.
        return structureAdapter.getSelectedPosition() > -1;
    }

    /**
     * Fetch the existing rules, then save the alert if it is valid.
     */
    private void fetchNestStructures() {
        // The callback gets the current rule list, which the duplicate check needs before saving.
        AppServices.getServerConfig().getRules(
                (response, list) -> onValidated(response, list));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_choose_neststructure, container, false);

        VerticalScrollView scrollView = view.findViewById(R.id.scrollview_neststructures);
        TextView sectionHeader = view.findViewById(R.id.text_section_header_neststructures);
        this.finishButton = view.findViewById(R.id.button_smartnest_finish);
        ListView structuresListView = view.findViewById(R.id.listview_smart_nest_structures);
        TextView nestHelpHtmlHyperlink = view.findViewById(R.id.text_nest_help_hyperlink);

        nestHelpHtmlHyperlink.setText(Html.fromHtml(getString(R.string.NestHTMLLink,
                "https://nest.com/support/article/Learn-more-about-Home-Away-Assist")));
        nestHelpHtmlHyperlink.setMovementMethod(LinkMovementMethod.getInstance());

        // Get a copy of the list of devices
        List<Device2> myQDevices = AppServices.getSessionManager().getStructureDevices();

        // Radio button adapter has user selection of one at a time
        structureAdapter = new RadioListAdapter(activity,
                new ArrayList<>(myQDevices));

        // Section header
        sectionHeader.setText(getString(R.string.NestChooseHomeStructure).toUpperCase(Locale.getDefault()));

        // User needs to choose before advancing
        finishButton.setEnabled(false);
        // Stays disabled until a row is picked or an edited alert's structure is preselected.
        finishButton.setOnClickListener(v -> onFinishClicked(v));

        // Adapter populates the list view with selectable options
        structuresListView.setAdapter(structureAdapter);
        structuresListView.setOnItemClickListener((parent, view1, position, id)
                -> onStructureClicked(parent, view1, position, id));

        // In edit mode alert was read from "KEY_ALERT" in a(Bundle), so it is set here.
        if (! isNewAlert) {

            // Prepopulate with current structure
            structureAdapter.selectDevice(alert.getExtra());

            // Update display
            structureAdapter.notifyDataSetChanged();
            finishButton.setEnabled(isStructureSelected());
        }

        // Set list view height
        setListHeightToContent(structuresListView);

        // The list height changed after layout, so the scroll view is redrawn and laid out again.
        scrollView.invalidate();
        scrollView.requestLayout();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = (RulesActivity) getActivity();
        this.activity.setTitle(R.string.NestHomes);

        Bundle arguments = getArguments();
        // getBoolean gives false when the key is absent, so a missing "KEY_NEWALERT" means edit
        // mode and "KEY_ALERT" is read.
        isNewAlert = arguments.getBoolean("KEY_NEWALERT");
        deviceId = arguments.getString("KEY_DEVICE");
        if (!isNewAlert) {
            alert = (Alert) arguments.getSerializable("KEY_ALERT");
        }
    }

}
