package com.veldetro.myq.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Alert;
import com.veldetro.api.HttpRequest.ApiResponse;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Flat list of headings and rules. Each group adds one heading followed by its rules. For example,
 * groups of 2 and 1 rules give a heading at 0, rules at 1 and 2, a heading at 3 and a rule at 4.
 */
public class RuleListAdapter extends BaseAdapter {

    /**
     * View tags that tell heading rows from rule rows.
     */
    private static final Integer RULE_TAG = 11;
    public static final Integer HEADING_TAG = 10;

    private ArrayList<ArrayList<Alert>> groups;
    private final Activity activity;

    public RuleListAdapter(final Activity activity, final ArrayList<Alert> ruleList) {
        this.activity = activity;
        groupRules(ruleList);
    }

    /**
     * Orders by device name, then category when both categories are non-null. A null device name
     * throws.
     */
    private static int compareRules(final Alert r1, final Alert r2) {
        int result = r1.getDeviceName().compareTo(r2.getDeviceName());
        if (result == 0 && r1.getCategory() != null && r2.getCategory() != null) {
            // if the devices are the same, then compare categories
            result = r1.getCategory().compareTo(r2.getCategory());
        }
        return result;
    }

    /**
     * The toggle's tag is the list position, so getItem resolves the rule. A heading position
     * would give null.
     */
    private void onRuleToggled(CompoundButton button, boolean isChecked) {
        Alert rule = (Alert) getItem((Integer) button.getTag());
        rule.setValid(isChecked);
        updateRule(rule);
    }

    private static void onRuleUpdated(final ApiResponse response, final Alert alert) {
        // the result is not used
    }

    private void updateRule(final Alert rule) {
        if (AppServices.getPreferences().isV5Enabled()) {
            AppServices.getServerConfig().updateRule(rule, (response, data) -> onRuleUpdatedMonitorOnly(response, data));
        } else {
            AppServices.getServerConfig().setRuleEnabled(rule, (response, data) -> onRuleUpdated(response, data));
        }
    }

    private static void onRuleUpdatedMonitorOnly(@SuppressWarnings({"unused", "RedundantSuppression"})final ApiResponse response,
                                            @SuppressWarnings({"unused", "RedundantSuppression"})final Alert alert) {
        // the result is not used
    }

    /**
     * Consecutive rules with equal categories, ignoring case, share one group even across devices,
     * and the heading shows the first rule's device. A rule with a null category always starts a
     * new group.
     */
    private void groupRules(final ArrayList<Alert> rules) {
        // sorts the list by device then category and groups it by category
        Collections.sort(rules, (r1, r2) -> compareRules(r1, r2));

        groups = new ArrayList<>();

        ArrayList<Alert> group = null;
        String category = null;

        for (Alert rule : rules) {
            if (category == null || !category.equalsIgnoreCase(rule.getCategory())) {
                if (group != null) {
                    // close the previous group
                    groups.add(group);
                }
                group = new ArrayList<>();
                category = rule.getCategory();
            }
            group.add(rule);
        }

        if (group != null) {
            groups.add(group);
        }
    }

    @Override
    public int getCount() {
        // count all the items in the groups. One header plus the count of group items
        int count = groups.size(); // count each of the group headers right off the bat
        for (ArrayList<Alert> gList : groups) {
            count += gList.size();
        }

        return count;
    }

    @Override
    public Object getItem(final int position) {
        int markerPosition = position;
        for (ArrayList<Alert> gList : groups) {
            // Each group takes its rules plus one heading slot.
            final int groupCount = gList.size() + 1;
            if (markerPosition == 0) {
                // Heading positions have no rule.
                return null;
            } else if (markerPosition < groupCount) { // might this item be in this group
                return gList.get(markerPosition - 1);
            } else { // the item isn't in this group. reset the position marker to keep looking in the next group
                markerPosition -= groupCount;
            }
        }

        return null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @SuppressWarnings({"SameParameterValue", "DuplicateExpressions"})
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final LayoutInflater inflater = LayoutInflater.from(activity);

        // iterate the groups looking for the position passed to us
        int markerPosition = position;
        int dataPosition = 0; // list position of the current group's header, counting the headers of earlier groups
        for (ArrayList<Alert> gList : groups) {
            final int groupCount = gList.size() + 1;
            if (markerPosition == 0) {
                if (!gList.isEmpty()) {
                    final View heading = inflater.inflate(R.layout.rule_item_heading, parent, false);
                    TextView headingTextView = heading.findViewById(R.id.RulesList_HeadingTextView);
                    headingTextView.setText(gList.get(0).getDeviceName());
                    heading.setTag(HEADING_TAG);
                    return heading;
                } else {
                    break;
                }
            } else if (markerPosition < groupCount) {
                // Rows are inflated fresh on each call, and convertView is not reused.
                final View rule = inflater.inflate(R.layout.rule_item, parent, false);
                Alert data = gList.get(markerPosition - 1);

                TextView ruleNameTextView = rule.findViewById(R.id.RulesList_RowTextView);
                ruleNameTextView.setText(data.getName());

                CompoundButton toggle = rule.findViewById(R.id.RulesList_Toggle_Enabled);
                toggle.setChecked(data.isValid());
                // Absolute list position. For the first rule of the second group in the 2-and-1
                // example: 3 + 1 = 4.
                toggle.setTag(dataPosition + markerPosition);
                // setChecked runs on a fresh view before the listener is attached, so binding
                // sends no update.
                toggle.setOnCheckedChangeListener((buttonView, isChecked) -> onRuleToggled(buttonView, isChecked));

                rule.setTag(RULE_TAG);
                return rule;
            } else { // the item isn't in this group. reset the position marker to keep looking in the next group
                markerPosition -= groupCount;
                dataPosition += groupCount;
            }
        }
        // Reached only for a position past the end of all groups.
        return convertView;
    }
}
