/*
 * Shows the wall-control step of Wi-Fi setup, where the message and picture change with the wall
 * control model number taken from the fragment arguments, and the chosen model is logged. onCreate
 * must run first, as Android does before onCreateView. It loads the shared WiFiSetupViewModel from
 * the host activity and the model number that bindWallControlView switches on. The Next button
 * pushes a BeepFragment under the tag "setup_hear_beep".
 */
package com.veldetro.myq.features.setup.steps;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

import java.util.ArrayList;
import java.util.List;

public class WallControlInstructionFragment extends BaseFragment implements View.OnClickListener
{

    /**
     * Model number from the "wall_control_model" argument. Values 1 to 4 pick the 880LM, 883LM,
     * 886LM and 888LM screens; any other value, including 0 when the argument is absent, sets no
     * message or picture.
     */
    private int wallControlModel;
    /**
     * Shared setup view model fetched from the host activity in onCreate; it supplies the display
     * name sent with the analytics event.
     */
    private WiFiSetupViewModel viewModel;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View wallControlView = inflater.inflate( R.layout.setup_wall_control_instruction, container, false );
        setToolbarShown( true );
        setToolbarTitle( getString( R.string.WiFiProvisioningTitle ) );

        // Binding runs after inflation because it looks up the message, image and 880LM views
        // inside this layout.
        bindWallControlView( wallControlView );

        Button nextButton = wallControlView.findViewById( R.id.button_wall_control_next );
        nextButton.setOnClickListener( this );

        return wallControlView;
    }

    /**
     * Fills the message and image for the current model and logs one wall control event for it. An
     * unknown model returns before logging and leaves the layout as inflated.
     */
    private void bindWallControlView( View view )
    {
        TextView messageTextView = view.findViewById( R.id.text_wall_control_message );
        ImageView wallControlImageView = view.findViewById( R.id.image_wall_control );

        AnalyticsEvents.FlowEvent flowEvent = AnalyticsEvents.FlowEvent.SETUP_WGDO_WIFI;
        // Local analytics model that shadows the int field, which is why the switch reads the
        // field as this.wallControlModel.
        AnalyticsEvents.WallControlModel wallControlModel = null;

        String displayName = viewModel.getDisplayName();

        switch( this.wallControlModel )
        {
            case 1:
                wallControlModel = AnalyticsEvents.WallControlModel.WC_880LM;
                // 880LM: step-by-step instructions with inline icons
                messageTextView.setText( R.string.follow_instruction_below );
                view.findViewById( R.id.layout_wall_control_880lm ).setVisibility( View.VISIBLE );
                // The 880LM uses the icon layout instead of the single picture, so the picture is
                // hidden.
                wallControlImageView.setVisibility( View.GONE );

                TextView tapMenu = (TextView) view.findViewById( R.id.text_tap_menu );
                TextView tapProgram = (TextView) view.findViewById( R.id.text_select_program );
                TextView selectSetup = (TextView) view.findViewById( R.id.text_select_setup );

                // Both lists are reused across the three insertIcons calls and always hold one '@'
                // marker for each drawable.
                List< Drawable > imageList = new ArrayList<>();
                List< Character > toReplace = new ArrayList<>();

                imageList.add( getResources().getDrawable( R.drawable.menu ) );
                toReplace.add( '@' );
                ViewUtils.insertIcons( tapMenu, imageList, toReplace );

                // Only the drawables are cleared. The marker list keeps its first '@', so adding
                // two more gives three markers for the three drawables below.
                imageList.clear();
                imageList.add( getResources().getDrawable( R.drawable.down_arrow ) );
                imageList.add( getResources().getDrawable( R.drawable.program ) );
                imageList.add( getResources().getDrawable( R.drawable.right_arrow ) );
                toReplace.add( '@' );
                toReplace.add( '@' );
                ViewUtils.insertIcons( tapProgram, imageList, toReplace );

                // Swaps only the middle icon, giving down arrow, Wi-Fi setup and right arrow,
                // still matched by the same three markers.
                imageList.remove( 1 );
                imageList.add( 1, getResources().getDrawable( R.drawable.wi_fi_setup ) );
                ViewUtils.insertIcons( selectSetup, imageList, toReplace );

                break;
            case 2:
                wallControlModel = AnalyticsEvents.WallControlModel.WC_883LM;
                messageTextView.setText( R.string.press_and_hold_learn );
                wallControlImageView.setImageResource( R.drawable.wall_control_883lm );
                break;
            case 3:
                wallControlModel = AnalyticsEvents.WallControlModel.WC_886LM;
                // show the button cover message and image
                messageTextView.setText( R.string.lift_button_cover );
                wallControlImageView.setImageResource( R.drawable.wall_control_886lm_button );
                break;
            case 4:
                wallControlModel = AnalyticsEvents.WallControlModel.WC_888LM;
                // same as 886 but diff image
                messageTextView.setText( R.string.lift_button_cover );
                wallControlImageView.setImageResource( R.drawable.wall_control_888lm_button );
                break;
            default:
                // Unknown models skip logging, since there is no analytics model to report.
                return;
        }

        // Reached only for models 1 to 4, so wallControlModel is never null here.
        getFeatureManager().logWallControlEvent( flowEvent, wallControlModel, displayName );
    }

    /**
     * Stores the model number in the fragment arguments, which Android keeps across fragment
     * re-creation; onCreate reads it back.
     */
    public static Fragment newInstance( int _wallControlModel )
    {
        Fragment fragment = new WallControlInstructionFragment();

        Bundle args = new Bundle();
        args.putInt( "wall_control_model", _wallControlModel );
        fragment.setArguments( args );

        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        viewModel = SetupDeviceActivity.getWiFiSetupViewModel( getBaseActivity() );

        setBackButtonEnabled( true );

        if( getArguments() != null )
        {
            // getInt returns 0 when the key is missing, and bindWallControlView treats 0 as an
            // unknown model.
            wallControlModel = getArguments().getInt( "wall_control_model" );
        }
    }

    @Override
    public void onClick( View v )
    {
        // Only the Next button registers this listener, so every click moves on to the beep step.
        pushFragment( new BeepFragment(), "setup_hear_beep" );
    }
}
