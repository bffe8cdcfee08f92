/*
 * Runs a chain of Wi-Fi garage door opener recovery steps with one fragment class, where the
 * fragment's tag chooses the step. onCreate reads the tag into stepName along with two argument
 * flags. setUpStepContent fills the title, message and picture for that step, and onClick pushes a
 * new instance tagged with the next step and logs the move. The path runs cannot_discover, then
 * locate_wires or pull_down, then reset_wifi, then setup_wifi_mode, which either dismisses the
 * dialog or opens the hear-beep step. When showLedColorStatus is set, pull_down goes to the hub
 * LED colour screen instead.
 */
package com.veldetro.myq.features.setup.steps;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceBaseActivity;
import com.veldetro.myq.features.setup.smartgaragehub.HubLedColorFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.support.v4.app.Fragment;

public class WifiGdoSetupFragment extends SetupBaseFragment
{
    /**
     * Copied from the fragment tag, so the tag given to pushFragment decides the step; it has to
     * match one of the switch cases.
     */
    private String stepName;
    /**
     * Host activity cast in onCreate, so the fragment must be hosted by a SetupDeviceBaseActivity.
     * It is passed to every analytics call.
     */
    private SetupDeviceBaseActivity setupHost;
    private boolean fromRegisterGateway; //Set when opened from the register gateway fragment
    /**
     * Set only through newInstance. Instances made with the bare constructor have no arguments and
     * keep it false.
     */
    private boolean showLedColorStatus;

    /**
     * Used for the push out of cannot_discover so the flag reaches the next step; later steps are
     * created without arguments.
     */
    public static Fragment newInstance( boolean _showLedColorStatus )
    {
        Fragment fragment = new WifiGdoSetupFragment();

        Bundle args = new Bundle();
        args.putBoolean( "show_led_color_status", _showLedColorStatus );
        fragment.setArguments( args );

        return fragment;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) 
    {
        // The base class builds the view, and setUpStepContent then fills it for the current step.
        View view = super.onCreateView( inflater, container, savedInstanceState );

        setToolbarShown( true );

        setUpStepContent( view );
        
        return view;
    }
    
    private void setUpStepContent( View _view )
    {
    	if( getActivity() != null )
    	{
    		// Stays null for the register-gateway wifi mode step and for any tag not listed; an
    		// unlisted tag also fills no views.
    		String titleText = null;

    		switch( stepName )
    		{
    			case "setup_wgdo_cannot_discover":
    				titleText = getString( R.string.Okay );
    				// Only this step and pull_down log a screen view when shown; the other steps
    				// log only when clicked.
    				populateSetupViews( _view, R.string.Try_Something_Grab_Ladder_Msg, R.drawable.ladder_large );
    				getFeatureManager().logScreenView( setupHost, AnalyticsEvents.ScreenName.ERROR_WGDO_OKAY );
    				break;

    			case "setup_wgdo_locate_wires":
    				titleText = getString( R.string.Locate_Wires );
    				populateSetupViews( _view, R.string.Locate_Wires_Msg, R.drawable.gdo_large );
    				break;

    			case "setup_wgdo_pull_down":
    				titleText = getString( R.string.Pull_Down );
    				populateSetupViews( _view, R.string.Pull_Down_Msg, R.drawable.gdo_cover );
        			getFeatureManager().logScreenView( setupHost, AnalyticsEvents.ScreenName.ERROR_WGDO_PULL_COVER );
    				break;

    			case "setup_wgdo_reset_wifi":
    				titleText = getString( R.string.Reset_Wifi );
    				List< Drawable > imageList = Collections.singletonList( getActivity().getDrawable( R.drawable.adjustment_button_black_icon ) );
    				List< Character > toReplaceList = Collections.singletonList( '@' );

    				// setMessageWithIllustration runs after populateSetupViews with the same
    				// message resource, pairing one '@' marker with one drawable.
    				populateSetupViews( _view, R.string.Reset_Wifi_Adjustment_Msg, R.drawable.gdo_adjustment_button );
    				setMessageWithIllustration( _view, R.string.Reset_Wifi_Adjustment_Msg, imageList, toReplaceList );
    				break;

    			case "setup_wifi_mode":
					List< Drawable > imageList1 = new ArrayList<>();
					List< Character > toReplaceList1 = new ArrayList<>();

					// In the register gateway flow the activity title is set instead of the
					// toolbar title, and TryAgain is passed as an extra string resource.
					if( fromRegisterGateway )
					{
						getActivity().setTitle( R.string.LearnButton ); //Override the step title
	    				populateSetupViews( _view, R.string.Wifi_Mode_Msg, R.drawable.gdo_learn_button, R.string.TryAgain );
					}
					else
					{
						titleText = getString( R.string.Wifi_Mode );
						populateSetupViews( _view, R.string.Wifi_Mode_Msg, R.drawable.gdo_learn_button );
					}

					imageList1.add( getActivity().getDrawable( R.drawable.learn_button_yellow ) );
					imageList1.add( getActivity().getDrawable( R.drawable.adjustment_button_blue_icon ) );

					// Two different markers, '@' and '$', listed in the same order as the two
					// drawables above.
					toReplaceList1.add( '@' );
					toReplaceList1.add( '$' );

					setMessageWithIllustration( _view, R.string.Wifi_Mode_Msg, imageList1, toReplaceList1 );
    				break;
    		}

			// The toolbar title is skipped in the register gateway flow, where the wifi mode case
			// sets the activity title instead.
			if( ! fromRegisterGateway )
			{
				setToolbarTitle( titleText );
			}
		}
    }

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setupHost = (SetupDeviceBaseActivity) getActivity();
		// onCreate runs before onCreateView and onClick, so stepName is ready for both switches.
		stepName = getTag();

		if( getArguments() != null )
		{
			// newInstance does not put this key, so it is false for instances that newInstance
			// creates.
			fromRegisterGateway = getArguments().getBoolean( "from_register_gateway_fragment", false );
			showLedColorStatus = getArguments().getBoolean( "show_led_color_status", false );
		}
	}

	@Override
	public void onClick( View view )
	{
		if( getBaseActivity() != null )
		{
			switch( stepName )
			{
				case "setup_wgdo_cannot_discover":

					// With showLedColorStatus true the next step is pull_down, and newInstance
					// carries the flag so that step's click opens the hub LED screen. With false
					// the next step is locate_wires.
					pushFragment( WifiGdoSetupFragment.newInstance( showLedColorStatus ), showLedColorStatus ?
							"setup_wgdo_pull_down" : "setup_wgdo_locate_wires" );
					getFeatureManager().logScreenEvent( setupHost, AnalyticsEvents.FlowEvent.ERROR_WGDO_START,
							AnalyticsEvents.ScreenName.ERROR_WGDO_START, "wifigdogateway" );
    				break;

    			case "setup_wgdo_locate_wires":
    				// Made without arguments, so the pull_down step reached from here has
    				// showLedColorStatus false and continues to reset_wifi.
    				pushFragment( new WifiGdoSetupFragment(), "setup_wgdo_pull_down" );
					getFeatureManager().logScreenEvent( setupHost, AnalyticsEvents.FlowEvent.ERROR_WGDO_LOCATE_WIRES,
							AnalyticsEvents.ScreenName.ERROR_WGDO_LOCATE_WIRES, "wifigdogateway" );
    				break;

    			case "setup_wgdo_pull_down":
    				if( showLedColorStatus )
					{
						pushFragment( HubLedColorFragment.newInstance( "wifigdogateway" ),
								"hub_led_color_status" );
						// Returns early, so this branch logs no analytics event.
						return;
					}

    				pushFragment( new WifiGdoSetupFragment(), "setup_wgdo_reset_wifi" );
					getFeatureManager().logScreenEvent( setupHost, AnalyticsEvents.FlowEvent.ERROR_WGDO_PULL_COVER,
							AnalyticsEvents.ScreenName.ERROR_WGDO_PULL_COVER, "wifigdogateway" );
    				break;

    			case "setup_wgdo_reset_wifi":

					pushFragment( new WifiGdoSetupFragment(), "setup_wifi_mode" );
					getFeatureManager().logScreenEvent( setupHost, AnalyticsEvents.FlowEvent.ERROR_WGDO_RESET_WIFI,
							AnalyticsEvents.ScreenName.ERROR_WGDO_RESET_WIFI, "wifigdogateway" );
    				break;

    			case "setup_wifi_mode":
    				
    				if( fromRegisterGateway )
    				{
    					// In the register gateway flow this step ends by dismissing the dialog and
    					// logs no event.
    					dismissDialog();
    				}
    				else if( getSetupDeviceActivity() != null )
    				{
						// Opens the hear-beep step and logs the wifi mode event, only when
						// getSetupDeviceActivity returns a host.
						getSetupDeviceActivity().openHearBeep();
						getFeatureManager().logScreenEvent( setupHost, AnalyticsEvents.FlowEvent.ERROR_WGDO_WIFI_MODE,
								AnalyticsEvents.ScreenName.ERROR_WGDO_WIFI_MODE, "wifigdogateway" );
    				}
    				break;
    		}
		}
	}
}
