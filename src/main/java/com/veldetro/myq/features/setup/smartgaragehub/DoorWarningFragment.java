/*
 * Shows a warning screen about door movement during hub setup and, unless the P30x phase 1 flag is
 * on, starts door pairing. The screen shares one ProgramDoorViewModel with the host activity, so
 * any other fragment on that activity sees the same pairing state. Motor and unpair errors from
 * the view model become message dialogs. The Next button moves on to the learn-button screen.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.devices.ProgramDoorViewModel;
import com.veldetro.myq.features.setup.SetupBaseFragment;

@Deprecated
public class DoorWarningFragment extends SetupBaseFragment {

    /**
     * Comes from the activity's ViewModelProviders scope, not the fragment's, so its state
     * outlives this screen and is shared with the screen that set the door id and name.
     */
    private ProgramDoorViewModel programViewModel;
    private BaseActivity hostActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getBaseActivity();
        // The view model needs the activity, so onCreate must run before onCreateView uses either
        // field.
        programViewModel = ViewModelProviders.of(hostActivity).get(ProgramDoorViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleRes(R.string.Warning);

        int iconDrawable = R.drawable.caution_door;
        int actionButtonString = R.string.Next;
        int instructionText = R.string.Door_Will_Move_Warning;
        populateSetupViews(view, instructionText, iconDrawable, actionButtonString);
        setWarningNote(view, R.string.warning_door_in_close_position);

        // The observers are attached before startPairing so that errors from this pairing run
        // reach the dialogs.
        if(!FeatureFlags.getInstance().isP30xPhase1Enabled()) {
            observeProgramState();
            programViewModel.startPairing();
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        pushFragment(new PushLearnButtonFragment(), "push_program_button");
    }

    private void observeProgramState() {
        // Observed with this fragment as lifecycle owner, so callbacks stop once it is destroyed.
        programViewModel.getMotorError().observe(this, this::onMoveResult);
        programViewModel.getUnpairError().observe(this, this::onProgramResult);
    }

    /**
     * Null responses are ignored; only a failed response shows its error text.
     */
    private void onMoveResult(ApiResponse response) {
        if (response != null) {
            if (!response.isSuccess()) {
                hostActivity.getDialogHelper().showMessage(response.getErrorMessage());
            }
        }
    }

    /**
     * Same handling as onMoveResult, applied to unpair errors.
     */
    private void onProgramResult(ApiResponse response) {
        if (response != null) {
            if (!response.isSuccess()) {
                hostActivity.getDialogHelper().showMessage(response.getErrorMessage());
            }
        }
    }
}
