/*
 * Lists automation rules, each with a title, a formatted duration with its day text, and an on/off
 * switch. Flipping a switch sets the rule's enabled flag at once and sends the rule through
 * updateScene on the server config. On failure the rule is disabled or enabled back, and the
 * switch is reverted too if it still shows that rule. The switch's tag holds its row position,
 * which ties the switch to its rule both when it is toggled and when the result arrives.
 */
package com.veldetro.myq.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.AutomationRule;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class DeviceToggleAdapter  extends ArrayAdapter<AutomationRule> {

    private final int layoutResId;

    public DeviceToggleAdapter(
                final Activity activity,
                final int layoutResId,
                final List<AutomationRule> objects) {
        super(activity, layoutResId, objects);
        this.layoutResId = layoutResId;
    }

    private void onSwitchToggled(final CompoundButton toggle, final CompoundButton toggled, final boolean isChecked) {
        // The position comes from the tag set in getView, so it is always the row's current
        // binding.
        final AutomationRule rule = getItem((Integer) toggled.getTag());

        // Nothing is sent when the switch already matches the rule. This covers binding a row to
        // its own state and the revert after a failed update.
        if (isChecked != Objects.requireNonNull(rule).isEnabled()) {
            // The rule is changed before the request is sent, and onToggleResult puts it back if
            // the request fails.
            rule.setEnabled(isChecked);
            AppServices.getServerConfig().updateScene(rule, (success, message, data) -> onToggleResult(rule, isChecked, toggle, success, message, data));
        }
    }

    private void onToggleResult(
                final AutomationRule rule,
                final boolean isChecked,
                final CompoundButton toggle,
                final boolean success,
                final String message,
                final List data) {

        if (!success) {
            // Rule and switch are reverted together, so the switch's listener sees a matching
            // state and sends nothing. A switch that shows another rule by now (recycled, or the
            // list reloaded) is left alone; getView shows the reverted rule when its row binds.
            rule.setEnabled(!isChecked);
            // getPosition gives -1 for a rule no longer in the adapter, which never equals a row
            // tag, so the switch is left alone in that case.
            if (toggle.getTag().equals(getPosition(rule))) {
                toggle.setChecked(!isChecked);
            }
        }
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View rowView, @NonNull final ViewGroup parent) {

        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        rowView.findViewById(R.id.list_item_divider).setVisibility(View.GONE);

        AutomationRule rule = getItem(position);
        TextView textView = rowView.findViewById(R.id.item_title);
        textView.setText(Objects.requireNonNull(rule).getTitle());
        TextView detailsView = rowView.findViewById(R.id.item_details);
        detailsView.setVisibility(View.VISIBLE);
        // The duration and the day text are joined by five spaces.
        String duration = AppUtils.formatDuration(rule.getCount());
        detailsView.setText(String.format(Locale.getDefault(), "%s     %s", duration, rule.getDayText()));

        final CompoundButton toggle = rowView.findViewById(R.id.switch_button);
        // The tag is set before setChecked, so a listener still attached from the recycled row
        // looks up this row's rule, finds it already matches, and sends nothing.
        toggle.setTag(position);
        toggle.setChecked(rule.isEnabled());
        toggle.setOnCheckedChangeListener((buttonView, isChecked) ->
                onSwitchToggled(toggle, buttonView, isChecked));
        return rowView;
    }
}
