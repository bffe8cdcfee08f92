/*
 * Shows the step titled Added_To_WiFi after a hub connects, then hands off to AddDeviceActivity
 * with the gateway id. newInstance stores the id and the bhub flag in the arguments, and onCreate
 * reads them back into fields. onCreateView combines the flag with the FeatureFlags lock-pairing
 * switch to pick the message. onClick uses the same test to pick the target fragment tag. The two
 * checks must stay in step so the message matches where the next tap leads.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.SetupBaseFragment;

public class SmartHubDeviceConnectedFragment extends SetupBaseFragment {
    private BaseActivity hostActivity;
    private String deviceId;
    private boolean isBhub = false;

    /**
     * Keys written here must match the ones read back in onCreate.
     */
    public static Fragment newInstance(String gatewayId, boolean bhub) {
        SmartHubDeviceConnectedFragment smartHubDeviceConnectedFragment = new SmartHubDeviceConnectedFragment();
        Bundle bundle = new Bundle();
        smartHubDeviceConnectedFragment.setArguments(bundle);
        bundle.putString("device_id", gatewayId);
        bundle.putBoolean("is_bhub", bhub);
        return smartHubDeviceConnectedFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        setTitleRes(R.string.Added_To_WiFi);
        setBackButtonEnabled(false);
        int messageRes = R.string.Device_Connected_Add_Garage_Msg;
        // isBhub is already filled from the arguments here because onCreate runs before
        // onCreateView. With the flag on and isBhub false, the add-garage message is kept.
        if (FeatureFlags.getInstance().isBhubLockPairingEnabled() && this.isBhub) {
            messageRes = R.string.Device_Connected_Msg;
        }
        populateSetupViews(onCreateView, messageRes, R.drawable.smart_garage_green_light);
        setToolbarShown(true);
        return onCreateView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.hostActivity = getBaseActivity();
        if (getArguments() != null) {
            this.deviceId = getArguments().getString("device_id");
            this.isBhub = getArguments().getBoolean("is_bhub");
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.hostActivity, AddDeviceActivity.class);
        // This is the onCreateView condition inverted. If the flag is off or this is not a bhub,
        // the target is door_sensor_check; only flag on plus bhub gives add_lock_gdo.
        intent.putExtra("target_fragment", (!FeatureFlags.getInstance().isBhubLockPairingEnabled() || !this.isBhub) ? "door_sensor_check" : "add_lock_gdo");
        intent.putExtra("gateway_id", this.deviceId);
        startActivity(intent);
        // Finishing the host closes this setup screen, so Back from the new activity does not
        // return here. The slide animation is applied after finish.
        getBaseActivity().finish();
        getBaseActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
