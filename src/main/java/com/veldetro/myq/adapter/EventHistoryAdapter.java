/*
 * Shows history items as a flat list split into per-day sections, each drawn as a heading row
 * followed by its items. groupEvents sorts the items newest first in place and starts a new
 * section wherever the day of year changes. getCount, getItem and getView then walk the sections
 * with the same arithmetic, where a section of n items takes n + 1 rows. updateEvents regroups
 * without notifying the list.
 */
package com.veldetro.myq.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.HistoryItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Objects;
import java.util.TimeZone;

public class EventHistoryAdapter extends BaseAdapter {
    private ArrayList<HistoryItem> events;
    /**
     * Day groups in newest-first order, rebuilt as a new list on each groupEvents call.
     */
    private ArrayList<ArrayList<HistoryItem>> sections;
    private final Activity activity;

    public EventHistoryAdapter(Activity activity, ArrayList<HistoryItem> values) {
        this.activity = activity;

        groupEvents(values);
        this.events = values;

    }

    /**
     * Compares the second item against the first, so sorting puts the latest event first.
     */
    private static int compareByDate(HistoryItem one, HistoryItem two) {
        return two.getEventAt().compareTo(one.getEventAt());
    }

    private void onItemClick(HistoryItem item, View view) {
        ((HomeTabsActivity)this.activity).showEventDetail(item);
    }

    private void groupEvents(ArrayList<HistoryItem> events) {
        Collections.sort(events, (one, two) -> compareByDate(one, two));

        this.sections = new ArrayList<>();
        ArrayList<HistoryItem> current = null;

        Calendar end = Calendar.getInstance(TimeZone.getDefault());
        // The marker starts 180 days ahead, so the first item opens a section whenever its day of
        // year differs from that day; the lenient Calendar rolls into the next year when the sum
        // passes the year's end.
        end.set(Calendar.DAY_OF_YEAR, end.get(Calendar.DAY_OF_YEAR) + 180);

        for (HistoryItem item : events) {
            Calendar date = item.getEventAt();
            // Only the day of year is compared, not the year, and the item's day becomes the new
            // marker so later items of the same day stay in this section.
            if (date.get(Calendar.DAY_OF_YEAR) != end.get(Calendar.DAY_OF_YEAR)) {
                if (current != null) {
                    this.sections.add(current);
                }

                current = new ArrayList<HistoryItem>();
                end.set(Calendar.DAY_OF_YEAR, date.get(Calendar.DAY_OF_YEAR));
            }

            Objects.requireNonNull(current).add(item);
        }

        if (current != null) {
            this.sections.add(current);
        }

        this.events = events;
    }

    public void updateEvents(ArrayList<HistoryItem> events) {
        groupEvents(events);
    }

    @Override
    public int getCount() {
        // Each section adds one heading row plus its items; sections of 2 and 3 items give 2 + 5 =
        // 7 rows.
        int res = this.sections.size();

        for (ArrayList<HistoryItem> section : this.sections)
            res += section.size();

        return res;
    }

    @Override
    public Object getItem(int position) {
        for (ArrayList<HistoryItem> section : this.sections) {
            int sectionEnd = section.size()+1;

            if (position == 0) {
                if (!section.isEmpty())
                    return section.get(0).formatEventTime(this.activity);
                else
                    return null;
            } else if (position < sectionEnd) {
                position--;
                return section.get(position).getTitle(this.activity);
            } else
                position -= sectionEnd;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position 0 of a section is its heading, 1..n are its items, and anything larger subtracts n
     * + 1 and tries the next section. With sections of 2 and 3 items, position 4 drops to 1 after
     * the first section and maps to item 0 of the second. Every row is freshly inflated;
     * convertView is only returned for empty sections or positions past the end.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View res;
        LayoutInflater inflater = LayoutInflater.from(this.activity);

        for (ArrayList<HistoryItem> events : this.sections) {
            int sectionEnd = events.size()+1;

            if (position == 0) {
                if (!events.isEmpty()) {
                    res = inflater.inflate(R.layout.event_item_heading, parent, false);
                    TextView text = res.findViewById(R.id.text_event_heading_header);
                    text.setText(events.get(0).formatEventTime(this.activity));
                } else {
                    res = convertView;
                }

                return res;

            } else if (position < sectionEnd) {
                res = inflater.inflate(R.layout.event_item, parent, false);
                TextView textView = res.findViewById(R.id.text_event_item);
                ImageView iconView = res.findViewById(R.id.event_icon);

                position--;
                final HistoryItem item = events.get(position);
                textView.setText(item.getTitle(this.activity));
                // Scene items get the schedules icon, all others the alerts icon.
                iconView.setImageResource(!item.isScene() ? R.drawable.ic_history_alerts : R.drawable.ic_history_schedules);

                // Only Nest camera items with a non-empty app URL show the camera icon and open
                // the event detail on tap; other rows get no click listener.
                if (item.isNestCamera() && !TextUtils.isEmpty(item.getAppUrl())) {
                    ImageView cameraIcon = res.findViewById(R.id.camera_icon);
                    cameraIcon.setVisibility(View.VISIBLE);

                    res.setOnClickListener((view) -> {
                        this.onItemClick(item, view);
                    });
                }
                return res;
            } else
                position -= sectionEnd;
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
