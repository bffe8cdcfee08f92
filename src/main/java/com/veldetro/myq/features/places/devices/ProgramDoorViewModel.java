/*
 * Drives pairing a door: brand choice, button color choice and then a learn workflow. The
 * constructor builds a sorted brand list from brandTable. fetchBrands loads the service's brand
 * codes, selectBrand resolves a display name to one of them, fetchColors loads that brand's colors
 * into ButtonColor options and selectColor picks one. startPairing builds a default name, starts
 * learning and polls the workflow until it finishes, which renames the device, or pauses. Failures
 * go to onAttemptFailed, which counts attempts, fires the initial, retry or exhausted event and
 * cancels learning. setDoorId must come before any pairing call.
 */
package com.veldetro.myq.features.places.devices;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.DeviceListManager;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.api.client.QuestionRequester;
import com.veldetro.account.device.DeviceAttributeClient;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.SingleLiveEvent;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ProgramDoorViewModel extends ViewModel {

	/**
	 * Brand display names paired with the brand codes used to look up brand options.
	 */
	private final String[][]	brandTable      = {
			{ "Access Master®",			"AccessMaster" },
			{ "AssureLink®", 			"AssureLink" },
			{ "BuildMark®", 			"Buildmark" },
			{ "Veldetro®", 			"Veldetro" },
			{ "Craftsman®", 			"Craftsman" },
			{ "Do-It®", 				"Do-It" },
			{ "Garage Access®", 		"Garage Access" },
			{ "Genie®", 				"Genie" },
			{ "LiftMaster®", 			"LiftMaster" },
			{ "Linear®", 				"Linear" },
			{ "Master Mechanic®", 		"Master Mechanic" },
			{ "Overhead Door®", 		"Overhead Door" },
			{ "Raynor®", 				"Raynor" },
			{ "Stanley®", 				"Stanley" },
			{ "True Value®", 			"True Value" },
			{ "Wayne Dalton®",			"Wayne-Dalton" }
	};

	/**
	 * Each label is the key looked up in colorNames. A label with no matching key gives a
	 * ButtonColor whose code is null.
	 */
	public enum ColorOption {

		YELLOW("Yellow"),
		PURPLE("Purple"),
		GREEN("Green"),
		ORANGE("Orange"),
		RED("Red");

		private final String label;

		ColorOption(String label) {
			this.label = label;
		}
	}

	private final QuestionRequester										doorService;
    /**
     * Filled from the service's brand options. Keys are the second-column brand codes, and each
     * value becomes brandCode.
     */
    private final HashMap<String, String>								brandCodes		= new HashMap<>();
    /**
     * Color label to color code. It is replaced on each fetch that returns options.
     */
    private final HashMap<String, String>								colorNames		= new HashMap<>();
    private final ArrayList<ButtonColor> 								colorOptions	= new ArrayList<>();

    /**
     * Maps a display name from brandTable's first column to its second-column code.
     */
    private final HashMap<String, String>								brandCodeByName	= new HashMap<>();
	private final ArrayList<String>										brandDisplayNames	= new ArrayList<>();

    private final SingleLiveEvent<ApiResponse>							motorError		= new SingleLiveEvent<>();
    private final SingleLiveEvent<ApiResponse>							unpairError		= new SingleLiveEvent<>();
    private final SingleLiveEvent<ApiResponse>							programError	= new SingleLiveEvent<>();
    private final SingleLiveEvent<Integer>                              progress        = new SingleLiveEvent<>();
    private final SingleLiveEvent<Boolean>                              loading         = new SingleLiveEvent<>();
	private final SingleLiveEvent<ArrayList<String>>					brandList		= new SingleLiveEvent<>();
	private final SingleLiveEvent<ArrayList<ButtonColor>>				colorList		= new SingleLiveEvent<>();
	private final SingleLiveEvent<String>								errorMessage	= new SingleLiveEvent<>();
	private final SingleLiveEvent<Void>									noDoorEvent		= new SingleLiveEvent<>();
    private final SingleLiveEvent<Void>									initialEvent    = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void>									retryEvent    	= new SingleLiveEvent<>();
    private final SingleLiveEvent<Void>									exhaustedEvent  = new SingleLiveEvent<>();


    private String              brandCode;
    private String              colorCode;
    private String              doorName;
    private String              deviceName;
    private String              doorId;
    /**
     * Counts failed attempts for onAttemptFailed; setAttempts lets the view reset or restore the
     * count.
     */
    private int                 attempts = 0;


    public ProgramDoorViewModel() {
	    doorService = AppServices.getServerConfig()
	                             .getQuestionRequester();
	    // Brands are built once. The three selection strings start as "".
	    populateBrandTable();
	    resetSelection();
    }

    /**
     * Populate brand display names and their codes
     */
    private void populateBrandTable() {
        for (String[] brandInfo : brandTable) {
            brandDisplayNames.add(brandInfo[0]);
            brandCodeByName.put(brandInfo[0], brandInfo[1]);
        }

        // Sorted by natural String order, so positions in brandList do not match brandTable rows.
        Collections.sort(brandDisplayNames);
    }

	/**
	 * Populate the button color options
	 */
	private void populateColorOptions() {

		// The list order is yellow, purple, orange, green, red, not the enum order; selectColor
		// positions index this list.
		colorOptions.add(newColorOption( ColorOption.YELLOW.label, R.drawable.yellow_button, R.string.yellow_color ));
		colorOptions.add(newColorOption( ColorOption.PURPLE.label, R.drawable.purple_button, R.string.purple_color ));
		colorOptions.add(newColorOption( ColorOption.ORANGE.label, R.drawable.orange_button, R.string.orange_color ));
		colorOptions.add(newColorOption( ColorOption.GREEN.label, R.drawable.green_button, R.string.green_color ));
		colorOptions.add(newColorOption( ColorOption.RED.label, R.drawable.red_button, R.string.red_color ));
	}


    private void resetSelection() {
        brandCode = "";
        colorCode = "";
        doorName = "";
    }

    private void buildPairingName() {
        // The default name applies only when none was set. For example, brandCode "B1" with
        // colorCode "C2" gives "B1,C2", and an empty colorCode gives just "B1".
        if (TextUtils.isEmpty(doorName)) {
            doorName = brandCode;
            if (!TextUtils.isEmpty(colorCode)) {
                doorName += "," + colorCode;
            }
        }
    }

    public String getDoorId() {
        return doorId;
    }

    public void selectColor(int position) {
        // The position indexes the options from the last fetchColors; an out-of-range position
        // throws IndexOutOfBoundsException.
        colorCode = colorOptions.get(position)
		                        .getCode();
    }

    /**
     * Each progress update polls again, so polling repeats until onFinished or onPaused arrives.
     */
    private void pollDoorState() {
        doorService.requestWorkflow(doorId, new QuestionRequester.WorkflowListener() {
            @Override
            public void onFinished(ApiResponse apiResponse, boolean pollSuccess) {
                // Pairing continues only when both the response and pollSuccess are true; anything
                // else counts as a failed attempt.
                if (apiResponse.isSuccess() && pollSuccess) {
                    // Start the pairing process
                    startDoorPairing();
                }
                else {
                    onAttemptFailed();
                }
            }

            @Override
            public void onProgress(String status, float to_val) {
                AppServices.getSessionManager()
                           .refreshDevices();
                storeDeviceName(status);
                // The fraction becomes a percent, truncated by the cast: 0.42f gives 42 and 0.999f
                // gives 99.
                progress.setValue((int) (to_val * 100));
                pollDoorState();
            }

            @Override
            public void onPaused(String message, String errorDetail) {
                AppLogger.debug(this, message);
                AppLogger.debug(this, errorDetail);

	            // A pause continues through verifyDoor only when the flag is on. Otherwise polling
	            // stops and no event fires.
	            if ( FeatureFlags.getInstance().isP30xPhase1Enabled() ) {
		            verifyDoor();
	            }
            }
        });
    }

    /**
     * Clears monitor-only mode and renames the door to a unique name based on the garage door
     * label. The rename callback ends in onNoDoorConfirmed whatever its result, and a door missing
     * from the device list sends the same event directly.
     */
    private void startDoorPairing() {
        Device2 device = Device2.findDevice(doorId);
        if (device != null) {
            device.setMonitorOnlyMode(false);
            String defaultGarageDoorName = AppServices.getApplication()
                                                      .getApplicationContext()
                                                      .getString(R.string.Garage_Door_Label);

            String uniqueCamName = AppServices.getSessionManager()
                                              .getUniqueName(device.getDeviceId(), defaultGarageDoorName, DeviceListManager.DeviceFilter.ALL);

            new DeviceAttributeClient(false).setDeviceName(doorId, device.getRank(), uniqueCamName, (success) -> onNoDoorConfirmed(success));
        }
        else {
            noDoorEvent.sendEvent();
            loading.setValue(true);
        }
    }

	private void onAttemptFailed() {
		attempts++;
        // The count goes up first. The first failure (0 to 1) fires initialEvent. Later ones fire
        // retryEvent while color options are loaded, or exhaustedEvent when the list is empty.
        SingleLiveEvent<Void> event = attempts > 1 ?
				                      (colorOptions.isEmpty() ?
				                         exhaustedEvent :
				                         retryEvent)
				                                   :
                                      initialEvent;
        event.sendEvent();
		// Every failed attempt cancels learning on the door; the cancel response is only logged.
		subscribeDoorStatus();
		loading.setValue(false);
	}


	private ButtonColor newColorOption(String colorName, int imageResId, int nameResId) {
		// The code comes from colorNames, so colorNames must be filled before this runs, as
		// fetchColors does.
		return new ButtonColor( colorName, imageResId, nameResId, colorNames.get( colorName ) );
	}


	/**
	 * Handles the continueLearning result: success resumes polling, and failure publishes
	 * programError and counts an attempt.
	 */
	private void onProgramResult(ApiResponse apiResponse) {
        if (apiResponse.isSuccess()) {
            // Start polling door status
            pollDoorState();
        }
        else {
            programError.setValue(apiResponse);
            onAttemptFailed();
        }
    }

    private void subscribeDoorStatus() {
        // This cancels learning for doorId; onCancelPairing only logs.
        doorService.cancelLearning(doorId, apiResponse -> onCancelPairing(apiResponse));
    }

    private void onNoDoorConfirmed(boolean success) {
        noDoorEvent.sendEvent();
        loading.setValue(true);
    }

    private void onCancelPairing(ApiResponse apiResponse) {
        AppLogger.debug(this, "Cancel Pairing Motor");
    }

    /**
     * Handles the startLearning result: success begins polling, and failure publishes motorError
     * before counting an attempt.
     */
    private void onMotorResult(ApiResponse apiResponse) {
        if (apiResponse.isSuccess()) {
            pollDoorState();
        }
        else {
            motorError.setValue(apiResponse);
            onAttemptFailed();
        }
    }

	private void storeDeviceName(String deviceName) {
		this.deviceName = deviceName;
    }

    public void setDoorId(String doorId) {
        this.doorId = doorId;
    }

    public void setAttempts(int value) {
        attempts = value;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public void fetchBrands() {
        // Clears any earlier brand, color and door name before reloading.
        resetSelection();

        doorService.requestBrandingQuestions(new QuestionRequester.QuestionListener() {
            @Override
            public void onFailure(String errorMessage) {
                brandList.setValue(null);
            }

            @Override
            public void onQuestions(String serialNo, int deviceTypeId, HashMap<String, String> options,
                                  ArrayList<String> optionDescriptions) {
                if (!options.isEmpty()) {
                    // Codes are merged in and never cleared, so a key from an earlier fetch stays
                    // until a later fetch overwrites it.
                    brandCodes.putAll(options);
                    // The list published is the sorted table of display names, not the service's
                    // descriptions; failure or no options publishes null.
                    brandList.setValue(brandDisplayNames);
                }
                else {
                    brandList.setValue(null);
                }
            }
        }, "", "");
    }


	public void selectBrand(String chosenName) {
		// Two-step lookup: display name to table code, then table code to service code. A name not
		// in the table is used as the key itself, and a missing key leaves brandCode null.
		String brandCode = brandCodeByName.get( chosenName );
		brandCode = brandCode != null ? brandCode : chosenName;
		this.brandCode = brandCodes.get( brandCode );
	}


	public void fetchColors() {
        // Cleared first, so a failed or empty fetch leaves no options, and onAttemptFailed then
        // chooses exhaustedEvent.
        colorOptions.clear();

        if(TextUtils.isEmpty(brandCode)) {
            // No brand selected; count it as a failed attempt
            onAttemptFailed();
        }
        else {
		    doorService.requestBrandingQuestions(new QuestionRequester.QuestionListener() {
			    @Override
			    public void onFailure(String errorMessage) {
				    // A failure publishes only the message; colorList is not set.
				    ProgramDoorViewModel.this.errorMessage.setValue(errorMessage);
			    }

			    @Override
			    public void onQuestions(String serialNo, int deviceTypeId, HashMap<String, String> options,
			                          ArrayList<String> optionDescriptions) {
				    if (!options.isEmpty()) {
					    colorNames.clear();
					    colorNames.putAll(options);
					    populateColorOptions();
				    }
				    // Published even when no options came back, in which case the list is empty.
				    colorList.setValue(colorOptions);
			    }
		    }, brandCode, brandCode); }
    }

    public ArrayList<ButtonColor> getColorOptions() {
        return colorOptions;
    }

    public void startPairing() {
        // The default name is built before learning starts, so startLearning receives it.
        buildPairingName();
        AppServices.getSessionManager()
                   .refreshDevices();
        doorService.startLearning(doorId, doorName, apiResponse -> onMotorResult(apiResponse));
    }

    public void verifyDoor() {
        // Continues a paused learn; the result goes to onProgramResult, which starts polling again
        // on success.
        doorService.continueLearning(doorId, response -> onProgramResult(response));
    }

    public int getAttempts() {
        return attempts;
    }

    public SingleLiveEvent<ApiResponse> getMotorError() {
        return motorError;
    }

    public SingleLiveEvent<ApiResponse> getUnpairError() {
        return unpairError;
    }

    public SingleLiveEvent<ApiResponse> getProgramError() {
        return programError;
    }


    public SingleLiveEvent<Integer> getProgress() {
	    return progress;
    }


    public SingleLiveEvent<Boolean> getLoading() {
        return loading;
    }

    public String getDeviceName() {
        return deviceName;
    }

	public SingleLiveEvent<ArrayList<String>> getBrandList() {
		return brandList;
	}

	public SingleLiveEvent<ArrayList<ButtonColor>> getColorList() {
		return colorList;
	}

	public SingleLiveEvent<Void> getNoDoorEvent() {
	    return noDoorEvent;
    }

	public SingleLiveEvent<Void> getInitialEvent() {
	    return initialEvent;
    }

	public SingleLiveEvent<Void> getRetryEvent() {
		return retryEvent;
	}

	public SingleLiveEvent<Void> getExhaustedEvent() {
		return exhaustedEvent;
	}

	public SingleLiveEvent<String> getErrorMessage() {
		return errorMessage;
	}
}
