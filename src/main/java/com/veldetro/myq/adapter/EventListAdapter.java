/*
 * Lists history items in per-day sections, each a heading row with the first item's day label
 * followed by rows showing time, description and icon. groupEvents sorts the list newest first in
 * place and starts a section whenever the day of year changes, and each section of n items fills n
 * + 1 rows in getCount, getItem and getView. Taps on Nest camera rows with an app URL open the
 * event detail. Taps on camera state-change rows whose state is neither online nor offline go
 * through onEventClick, which opens the app from the notification or, for an expired video, asks
 * first.
 */
package com.veldetro.myq.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.HistoryItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Objects;
import java.util.TimeZone;

public class EventListAdapter extends BaseAdapter {
    private ArrayList<HistoryItem> events;
    private ArrayList<ArrayList<HistoryItem>> sections;
    private final Activity activity;

    public EventListAdapter(Activity activity, ArrayList<HistoryItem> values) {
        this.activity = activity;

        groupEvents(values);
        this.events = values;
    }

    /**
     * Reversed operands give newest-first order.
     */
    private static int compareByDate(HistoryItem one, HistoryItem two) {
        return two.getEventAt().compareTo(one.getEventAt());
    }

    /**
     * The dialog button is not inspected. The camera opens only when the event's device is
     * known, and it is given an empty device id.
     */
    private static void onVideoDialogAction(HistoryItem item, DialogInterface dialog, int which) {
        Device2 device = Device2.findDevice(item.getDeviceId());

        if (device != null) {
            AppServices.getApplication().openFromNotification(
                    "",
                    AppServices.getAppState().getAccountId(),
                    item.getId()
            );
        }
    }

    /**
     * Reached only from getView rows whose device state is neither online nor offline, so the else
     * branch there always passes the item's device id. An expired video URL instead shows a
     * confirm dialog whose action goes to onVideoDialogAction.
     */
    private void onEventClick(HistoryItem item, View view) {
        if (item.isVideoUrlExpired()) {
            ((HomeTabsActivity)this.activity).getDialogHelper().showConfirmDialog(
                    R.string.not_available, R.string.expired_video_message,
                    R.string.back, R.string.view_live, null,
                    (dialog, which) -> {
                        onVideoDialogAction(item, dialog, which);
                    }
            );
        } else {
            boolean doorOpen = isOnlineOrOffline(item);
            // An online or offline state sends an empty device id instead of the item's.
            String deviceId = doorOpen ? "" : item.getDeviceId();

            AppServices.getApplication().openFromNotification(
                    deviceId,
                    AppServices.getAppState().getAccountId(),
                    item.getId()
            );
        }
    }

    /**
     * Exact, case-sensitive match on the two state strings; getDeviceState must not return null.
     */
    private boolean isOnlineOrOffline(HistoryItem item) {
        return item.getDeviceState().equals("offline") || item.getDeviceState().equals("online");
    }

    /**
     * Empties the list held in events, which is the list passed in, and the sections, then
     * notifies.
     */
    public void clear() {
        this.events.removeAll(events);
        this.sections.clear();
        this.notifyDataSetChanged();
    }

    private void showEventDetails(HistoryItem item, View view) {
        ((HomeTabsActivity)this.activity).showEventDetail(item);
    }

    private void groupEvents(ArrayList<HistoryItem> events) {
        Collections.sort(events, (one, two) -> compareByDate(one, two));

        this.sections = new ArrayList<>();
        ArrayList<HistoryItem> current = null;

        // The marker starts 180 days ahead so the first item opens a section whenever its day of
        // year differs from it; afterwards each item whose day of year differs from the previous
        // one closes the current section and opens a new one.
        Calendar end = Calendar.getInstance(TimeZone.getDefault());
        end.set(Calendar.DAY_OF_YEAR, end.get(Calendar.DAY_OF_YEAR) + 180);

        for (HistoryItem item : events) {
            Calendar date = item.getEventAt();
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
        // One heading row per section plus one row per item; sections of 1 and 4 items give 2 + 5
        // = 7.
        int res = this.sections.size();

        for (ArrayList<HistoryItem> section : this.sections)
            res += section.size();

        return res;
    }

    /**
     * Headings return the first item's formatted event time and items a "time - description"
     * string, using the same position walk as getView.
     */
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
                return section.get(position).getTimeText(this.activity) + " - " + section.get(position).getDescription(this.activity);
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
     * Position 0 of a section is its heading, 1..n its items, and anything larger subtracts n + 1
     * and tries the next section; for sections of 1 and 4 items, position 3 becomes 1 after the
     * first section and maps to item 0 of the second. Each row is freshly inflated.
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
                    text.setText(events.get(0).getDayLabel(this.activity));
                } else {
                    res = convertView;
                }

                return res;

            } else if (position < sectionEnd) {
                res = inflater.inflate(R.layout.event_list_item, parent, false);
                TextView txtTime = res.findViewById(R.id.text_event_listitem_time);
                TextView txtDescription = res.findViewById(R.id.text_event_listitem_description);
                ImageView iconView = res.findViewById(R.id.event_icon);
                ImageView cameraIcon = res.findViewById(R.id.camera_icon);
                TextView txtVideoAvailable = res.findViewById(R.id.text_event_listitem_vendor);

                position--;
                final HistoryItem item = events.get(position);

                txtTime.setText(item.getTimeText(this.activity));

                txtTime.setText(item.getTimeText(this.activity));
                txtDescription.setText(item.getDescription(this.activity));
                iconView.setImageResource(item.getIconResId());

                res.setTag(item.getDeviceId());

                // Nest camera rows with an app URL open the detail view; camera state-change rows
                // are handled only when that first case does not apply, and all other rows get no
                // click listener.
                if (item.isNestCamera() && !TextUtils.isEmpty(item.getAppUrl())) {
                    res.setOnClickListener((view) -> {
                        this.showEventDetails(item, view);
                    });
                } else if (item.isMyqCameraStateChange()) {
                    // The expired-video label is shown for expired URLs and otherwise hidden with
                    // INVISIBLE, which keeps its space in the row.
                    txtVideoAvailable.setVisibility(
                            item.isVideoUrlExpired() ? View.VISIBLE : View.INVISIBLE
                    );

                    // Online and offline state changes get neither the arrow icon nor a click
                    // listener.
                    if (!isOnlineOrOffline(item)) {
                        cameraIcon.setImageDrawable(this.activity.getApplicationContext().getResources().getDrawable(R.drawable.ic_navigate_next, null));
                        cameraIcon.setVisibility(View.VISIBLE);

                        res.setOnClickListener((view) -> {
                            this.onEventClick(item, view);
                        });
                    }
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
