/*
 * Lets the user name the new camera and saves the name through the shared setup view model. An
 * integer progress state drives what the screen does: show a saving dialog, show an error message,
 * or move on to device management. The edit text is prefilled from the session's device record for
 * the stored serial, using its last four characters. The view model is fetched in onCreate because
 * onCreateView reads it. The Done button starts setup with the stored serial and the trimmed name.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;

public class CameraRenameFragment extends Fragment
{
    private SetupCameraInstructionsViewModel instructionsViewModel;

    /**
     * Kept as a field so the same observer instance is registered each time the view is created.
     */
    private final Observer<Integer> renameStateObserver = renameState -> handleRenameState(renameState);


    private void saveCameraName(EditText renameEditText, View view) {
        // Trimmed, so a name made only of spaces is sent as an empty string.
        String deviceName = renameEditText.getText().toString().trim();
        instructionsViewModel.startSetup(instructionsViewModel.getSerialNumber().getValue(), deviceName);
    }


    private void handleRenameState(Integer renameState) {

        // The switch unboxes the Integer, so a null state throws a NullPointerException.
        switch(renameState) {

            // name saved
            case 0:
               ((BaseActivity)getActivity()).getDialogHelper().dismissAll();
                // The dialog is dismissed before navigating so no progress dialog stays over the
                // next step.
                instructionsViewModel.navigateTo("CameraSetUpDeviceManagement");
                break;

            // saving
            case 1:
                ((BaseActivity)getActivity()).getDialogHelper().showProgress(0,
                        R.string.SavingNameLoading, false);
                break;

            // empty name
            case 2:
                ((BaseActivity)getActivity()).getDialogHelper().showMessage(
                        getString(R.string.EmptyDeviceNameErrorMessage));
                break;

            // name not saved
            case 3:
                ((BaseActivity)getActivity()).getDialogHelper().dismissAll();
                ((BaseActivity)getActivity()).getDialogHelper().showMessage(
                        getString(R.string.SavingNameFailed));
                break;

            // Any other state only closes an open dialog.
            default:
                ((BaseActivity)getActivity()).getDialogHelper().dismissAll();
                break;
        }

    }


    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        final View layout = inflater.inflate(R.layout.fragment_camera_setup_final_screen,
                container, false);

        final Button doneButton = layout.findViewById(R.id.button_layout_camera_setup_rename_camera_camera_name_done);
        final EditText renameEditText = layout.findViewById(R.id.edit_layout_camera_setup_rename_camera_camera_name);
        // If getDeviceById returns null for the stored serial, this line throws.
        final String serialNumber = AppServices.getSessionManager()
                .getDeviceById(instructionsViewModel.getSerialNumber().getValue()).getSerialNumber();
        // Keeps the last four characters: serial CM12345 gives 2345; a serial shorter than four
        // characters makes substring throw.
        renameEditText.setText(getString(R.string.camera_name_with_serial,
                serialNumber.substring(serialNumber.length() - 4)));

        // Bound to the view's lifecycle, so the observer goes away with the view. (SingleLiveEvent
        // wraps observers, so removeObserver(renameStateObserver) would not find it.)
        instructionsViewModel.getProgressState().observe(getViewLifecycleOwner(),
                renameStateObserver);

        doneButton.setOnClickListener(
                v -> saveCameraName(renameEditText, v));

        return layout;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instructionsViewModel = ViewModelProviders.of(getActivity()).get(SetupCameraInstructionsViewModel.class);
    }

}
