/*
 * Device tile for the pager: caches its child views in a DeviceViewHolder tag, then lets the
 * DeviceTilePresenter given to bind fill them about once a second while the tile is attached and
 * visible. Touches on the device icon pass through a GestureDetector: a single tap logs an
 * analytics event for the action the tap requests and tells the presenter, while a long press
 * opens info, user details, settings or device details depending on preferences and the
 * presenter's deviceClass. The context must be a HomeTabsActivity, since the settings listener and
 * the long press cast it. bind must run before polling starts, because refresh calls the presenter
 * directly.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.type.NestThermostat;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.concentricsky.android.view.SmartImageView;

/**
 * Represents a device in the viewpager.
 */
public class ViewPagerDeviceView extends LinearLayout implements View.OnTouchListener, Runnable {
    /**
     * Fields are package-private so classes in this package, such as the presenter that receives
     * the holder in bindDeviceView, can reach them.
     */
    public static class DeviceViewHolder {
        TextView placeLabel;
        TextView deviceLabel;
        TextView badgeCount;
        SmartImageView deviceIcon;
        TextView deviceState;
        TextView stateInfo;
        LinearLayout errorLayout;
        ProgressBar progressIndicator;
        ImageView exclamationIcon;
        ImageView strongholdIcon;
        ProgressBar scanProgressIndicator;
        ImageView settingsIcon;
    }

    private final Context context;
    private GestureDetector gestureDetector;
    private DeviceTilePresenter callback;
    private Device2 device;
    /**
     * True between startPolling and stopPolling; keeps a second polling runnable from being
     * queued.
     */
    private boolean polling;

    private OnClickListener settingsClickListener = new OnClickListener() {
        @Override
        public void onClick( View view ) {
            HomeTabsActivity mainActivity = (HomeTabsActivity) context;
            // The settings icon acts only for deviceClass 18; for any other class a tap does
            // nothing.
            if(callback.deviceClass == 18) {
                mainActivity.openDeviceSettings(callback.deviceSerial);
            }
        }
    };

    public ViewPagerDeviceView( Context context ) {
        this( context, null );
    }

    public ViewPagerDeviceView( Context context, AttributeSet attrs ) {
        super( context, attrs );

        this.context = context;
    }

    private void startPolling() {
        if (!polling) {
            polling = true;
            // Removing first leaves at most one copy of this runnable queued, and post runs the
            // first refresh on the next loop pass rather than a second later.
            removeCallbacks(this);
            post(this);
        }
    }

    private void stopPolling() {
        polling = false;
        // Also removes the pending delayed run, so no further refresh happens until polling starts
        // again.
        removeCallbacks(this);
    }

    private DeviceViewHolder getViewHolder() {
        return (DeviceViewHolder) getTag();
    }

    public void refresh() {
        callback.bindDeviceView( getViewHolder() );
    }

    public void bind( DeviceTilePresenter callback, Device2 device ) {
        this.callback = callback;
        this.device = device;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach and becoming visible both start polling; the flag keeps repeated starts from
        // queuing duplicates.
        startPolling();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPolling();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        DeviceViewHolder holder = new DeviceViewHolder();

        holder.placeLabel = (TextView) this.findViewById( R.id.place_label );
        holder.deviceLabel = (TextView) this.findViewById( R.id.device_label );
        holder.badgeCount = (TextView) this.findViewById( R.id.badge_count );
        holder.deviceIcon = (SmartImageView) this.findViewById( R.id.device_icon );
        // Only the icon gets the touch listener, so touches elsewhere on the tile never reach the
        // gesture detector.
        holder.deviceIcon.setOnTouchListener( this );
        holder.deviceState = (TextView) this.findViewById( R.id.device_state );
        holder.stateInfo = (TextView) this.findViewById( R.id.device_state_info );
        holder.errorLayout = (LinearLayout) this.findViewById( R.id.layout_device_error );
        holder.progressIndicator = (ProgressBar) this.findViewById( R.id.device_view_progress_indicator );
        holder.exclamationIcon = (ImageView) this.findViewById( R.id.device_row_exclamation_point );
        holder.strongholdIcon = (ImageView) this.findViewById( R.id.device_stronghold_icon );
        holder.scanProgressIndicator = (ProgressBar) this.findViewById( R.id.scan_progress_indicator );
        holder.placeLabel.setAllCaps( true );
        holder.deviceLabel.setAllCaps( true );

        holder.settingsIcon = (ImageView) this.findViewById( R.id.settings_icon );
        // The settings icon is optional and is skipped when the layout lacks it, while the other
        // views are used without a null check.
        if(holder.settingsIcon != null) {
            holder.settingsIcon.setOnClickListener( settingsClickListener );
        }

        this.setTag( holder );

        // Created once the holder exists; onTouch forwards every icon touch here to be classified
        // as a tap or a long press.
        gestureDetector = new GestureDetector( this.getContext().getApplicationContext(), new DeviceGestureListener() );
    }

    class DeviceGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown( MotionEvent e ) {
			// Claiming the down event makes onTouch report the gesture handled, so the icon keeps
			// receiving the rest of it and taps and long presses can be recognised.
			return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            HomeTabsActivity activity = (HomeTabsActivity) context;
            // Holds the presenter's deviceClass, not its deviceType, so the branches below compare
            // class numbers.
            int deviceType = callback.deviceClass;

            // When the preference limits long press to info, the serial and type go into the
            // config before openDeviceInfo, and no other branch runs.
            if(AppServices.getPreferences().isLongPressInfoOnly()==true) {
                AppServices.getConfig().setDeviceSerial(callback.deviceSerial);
                AppServices.getConfig().setDeviceType(callback.deviceType);
                activity.openDeviceInfo();
                return;
            }

            // Device classes 11 and 13 only open the user details.
            if(deviceType == 11 || deviceType == 13) {
                // For these classes the details open only when devices may be managed; otherwise
                // the long press does nothing.
                if(AppServices.getAppState().canManageDevices()) {
                    activity.openUserDetails();
                }
                
            // Device class 18 opens the device settings.
            } else if(deviceType == 18) {
                activity.openDeviceSettings(callback.deviceSerial);
            } else {
                // Same permission check for every remaining class; without it the long press does
                // nothing.
                if(AppServices.getAppState().canManageDevices()) {
                    // Make sure the fragment is configured properly
                    AppServices.getConfig().setDeviceSerial(callback.deviceSerial);
                    AppServices.getConfig().setDeviceType( callback.deviceType );

                    activity.openDeviceDetails();
                }
            }
        }

        @Override
        public boolean onSingleTapConfirmed( MotionEvent e ) {

            // With no bound device the tap is not consumed and the presenter is not told.
            if ( ViewPagerDeviceView.this.device == null ) {
                return false;
            }

            // Replaces the stored device with the result of looking up its id, so the checks below
            // use that result rather than the object given to bind.
            ViewPagerDeviceView.this.device = Device2.findDevice( ViewPagerDeviceView.this.device.getDeviceId() );
            GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();

            // Each event names the action the tap requests from the current state: a light that is
            // on logs light_off, one that is off logs light_on.
            if ( ViewPagerDeviceView.this.device.isLight() ) {
                String command = ViewPagerDeviceView.this.device.isLightOn() ? "light_off" : "light_on";
                tracker.trackDeviceControlAction( command );
            }
            else if ( !ViewPagerDeviceView.this.device.isOpenable() ) {
                if ( ViewPagerDeviceView.this.device.isThermostat() ) {
                    // The cast requires every device reporting isThermostat to be a
                    // NestThermostat. A home thermostat logs the away event and an away one the
                    // home event, through trackDeviceControl rather than trackDeviceControlAction;
                    // one that is neither logs nothing.
                    NestThermostat thermostatDevice = (NestThermostat) ViewPagerDeviceView.this.device;

                    if ( thermostatDevice.isHome() ) {
                        String command = "Nest_Thermo_Away";
                        tracker.trackDeviceControl( command );
                    }
                    else if ( thermostatDevice.isAway() ) {
                        String command = "Nest_Thermo_Home";
                        tracker.trackDeviceControl( command );
                    }
                }
            }
            else {
                // The type checks below are separate ifs, not one chain, so a device matching
                // several types logs one event per type. For each, partially open logs the close
                // event and otherwise the open event; a partially open gate, for example, logs
                // gate_close.
                if ( ViewPagerDeviceView.this.device.isGarageDoorOpener() && ViewPagerDeviceView.this.device.isPartiallyOpen() ) {
                    String command = "gdo_close";
                    tracker.trackDeviceControlAction( command );
                }
                else if ( ViewPagerDeviceView.this.device.isGarageDoorOpener() && !ViewPagerDeviceView.this.device.isPartiallyOpen() ) {
                    String command = "gdo_open";
                    tracker.trackDeviceControlAction( command );
                }

                if ( ViewPagerDeviceView.this.device.isCommercialDoorOpener() && ViewPagerDeviceView.this.device.isPartiallyOpen() ) {
                    String command = "cdo_close";
                    tracker.trackDeviceControlAction( command );
                }
                else if ( ViewPagerDeviceView.this.device.isCommercialDoorOpener() && !ViewPagerDeviceView.this.device.isPartiallyOpen() ) {
                    String command = "cdo_open";
                    tracker.trackDeviceControlAction( command );
                }

                if ( ViewPagerDeviceView.this.device.isGate() && ViewPagerDeviceView.this.device.isPartiallyOpen() ) {
                    String command = "gate_close";
                    tracker.trackDeviceControlAction( command );
                }
                else if ( ViewPagerDeviceView.this.device.isGate() && !ViewPagerDeviceView.this.device.isPartiallyOpen() ) {
                    String command = "gate_open";
                    tracker.trackDeviceControlAction( command );
                }

                if (ViewPagerDeviceView.this.device.isVirtualGarageDoorOpener() && ViewPagerDeviceView.this.device.isPartiallyOpen()) {
                    String command = "vgdo_close";
                    tracker.trackDeviceControlAction( command );
                }
                else if (ViewPagerDeviceView.this.device.isVirtualGarageDoorOpener() && !ViewPagerDeviceView.this.device.isPartiallyOpen()) {
                    String command = "vgdo_open";
                    tracker.trackDeviceControlAction( command );
                }

                if ( ViewPagerDeviceView.this.device.isSensor() && ViewPagerDeviceView.this.device.isPartiallyOpen() ) {
                    String command = "wifi_gdo_close";
                    tracker.trackDeviceControlAction( command );
                }
                else if ( ViewPagerDeviceView.this.device.isSensor() && !ViewPagerDeviceView.this.device.isPartiallyOpen() ) {
                    String command = "wifi_gdo_open";
                    tracker.trackDeviceControlAction( command );
                }
            }

            // Sends the tap to the presenter, then refreshes so the tile shows the new state.
            if ( ViewPagerDeviceView.this.callback != null ) {
                ViewPagerDeviceView.this.callback.onDeviceClicked();
                ViewPagerDeviceView.this.refresh();
            }

            // The tap is consumed even when no presenter is bound; the event above was logged
            // before the presenter handled it.
            return true;
        }
    }

    @Override
    public boolean onTouch( View v, MotionEvent event ) {

        // While the touch-disabled preference is on, events never reach the detector and are left
        // unhandled.
        return !AppServices.getPreferences().isTouchDisabled() && gestureDetector.onTouchEvent( event );

    }

    @Override
    protected void onVisibilityChanged( View changedView, int visibility ) {
        super.onVisibilityChanged( changedView, visibility );

        // Any visibility other than VISIBLE, INVISIBLE included, stops polling; changedView may be
        // this view or one of its ancestors.
        if (visibility == VISIBLE) {
            startPolling();
        } else {
            stopPolling();
        }
    }

    @Override
    public void run() {
        // Each run refreshes and queues the next one 1000 ms later, giving about one refresh a
        // second until stopPolling clears the flag and removes the pending run.
        if (polling) {
            refresh();
            postDelayed(this, 1000);
        }
    }
}
