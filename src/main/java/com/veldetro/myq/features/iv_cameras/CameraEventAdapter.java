/*
 * Binds each CameraEvent to a list row showing a title, a clock time and a rounded thumbnail.
 * getView reuses a row's EventViewHolder through the view tag and resets the title color. It then
 * loads either a placeholder or the real thumbnail through EventThumbnailLoader, formats the event
 * time in the event's own time zone, and sets the title from the event type with setEventText. The
 * adapter reads rows from the same list it hands to ArrayAdapter, so the caller's changes to that
 * list appear after notifyDataSetChanged.
 */
package com.veldetro.myq.features.iv_cameras;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.iv_cameras.loader.EventThumbnailLoader;
import com.veldetro.myq.features.iv_cameras.model.CameraEvent;
import com.veldetro.myq.features.iv_cameras.thumbnail.ThumbnailRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

class CameraEventAdapter extends ArrayAdapter<CameraEvent> {

    private final Activity activity;
    private final ArrayList<CameraEvent> events;

    /**
     * The base adapter gets the application context, while the activity is kept for inflating rows
     * and is passed to the image loaders.
     */
    CameraEventAdapter(Activity activity, ArrayList<CameraEvent> events) {
        super(AppServices.getApplication().getApplicationContext(), R.layout.camera_list_item, events);
        this.activity = activity;
        this.events = events;
    }

    /**
     * Caches a row's child views so that a recycled row skips findViewById; it is stored as the
     * row's tag.
     */
    static class EventViewHolder {
        private TextView title;
        private TextView time;
        private ImageView thumbnail;
    }

    /**
     * Only "Tampered" changes the color, turning the title red until getView resets it on the next
     * bind; any unlisted type, as well as "Intrusion" and "Motion", gets the motion text.
     */
    private void setEventText(CameraEvent event, EventViewHolder holder) {
        String type = event.getType();
        switch (type) {
            case "Tampered":
                holder.title.setText(R.string.obstruction_detected);
                holder.title.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                break;
            case "AudioAlert":
            case "Noise detected":
                holder.title.setText(R.string.noise_detected);
                break;
            case "Intrusion":
            case "Motion":
            default:
                holder.title.setText(R.string.motion_detected);
                break;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder built; otherwise the holder from the tag is reused.
        if (null == convertView) {
            convertView = activity.getLayoutInflater().inflate(R.layout.camera_list_item, parent, false);
            holder = new EventViewHolder();
            holder.title = convertView.findViewById(com.veldetro.myq.veldetro.R.id.text_camera_event_title);
            holder.time = convertView.findViewById(R.id.text_event_time);
            holder.thumbnail = convertView.findViewById(R.id.image_camera_event_thumbnail);
            convertView.setTag(holder);
        } else {
            holder = (EventViewHolder) convertView.getTag();
        }
        // A recycled row may still be red from a Tampered event, so the default color is set
        // before setEventText runs.
        holder.title.setTextColor(ContextCompat.getColor(getContext(), R.color.faded_blue));
        CameraEvent event = this.events.get(position);
        // Each thumbnail is center-cropped to fill the view, then given corners rounded with a
        // 20-pixel radius.
        RequestOptions opts = new RequestOptions()
                .transforms(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});
        // Without an event id, a serial number or a ready video there is nothing to fetch, so the
        // row gets the pending placeholder instead of a fetched image.
        if (event.getEventId().isEmpty() || event.getSerialNumber().isEmpty() || !event.isVideoReady()) {
            EventThumbnailLoader
                    .with(activity)
                    .load("")
                    .placeholder(R.drawable.video_pending)
                    .apply(opts)
                    .into(holder.thumbnail);
        } else {
            try {
                holder.thumbnail.setVisibility(View.VISIBLE);
                // A row recycled from another event may still show that event's image, so any
                // Glide request on the view is cleared before the new load.
                if(holder.thumbnail.getDrawable() != null)
                    Glide.with(activity).clear(holder.thumbnail);
                EventThumbnailLoader
                        .with(activity)
                        .load(new ThumbnailRequest(event.getSerialNumber(), event.getEventId()))
                        .placeholder(R.drawable.video_loading)
                        .apply(opts)
                        .into(holder.thumbnail);
            } catch (Throwable ex) {
                // A failure while starting the load is logged with its stack trace, and the row
                // still gets its time and title.
                AppLogger.log(AppLogger.LogLevel.ERROR, CameraEventAdapter.this, Log.getStackTraceString(ex));
            }
        }

        // Example: an event at 14:05:09 in its own calendar's time zone shows as "02:05:09 PM";
        // the US locale keeps the AM/PM marker in English.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a", Locale.US);
        if(event.getEventTime() != null) {
            sdf.setTimeZone(event.getEventTime().getTimeZone());
            String eventTimeStamp = sdf.format(event.getEventTime().getTime());
            holder.time.setText(eventTimeStamp);
        } else {
            // Clears any time a recycled row still holds.
            holder.time.setText("");
        }

        this.setEventText(event, holder);

        return convertView;
    }
}
