/*
 * Collects signup profile fields into one RuleDetails, reports each validation step through
 * one-shot live events and saves the result to the server. The constructor fetches the server
 * profile, and a successful fetch replaces the local object, so fields set on it before then are
 * not carried over. After the address validates, loadDefaults adds time zone and culture and
 * requests the user's devices. Their list is stored as locations before the profile is updated,
 * and the outcome lands in authorized, with getErrorMessage holding the reason on failure.
 */
package com.veldetro.myq.features.signup;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.HttpRequest;
import com.veldetro.api.client.UserApi;
import com.veldetro.myq.base.SingleLiveEvent;
import com.veldetro.myq.device.RuleDetails;

import java.util.List;

public class CreateProfileViewModel extends ViewModel {
  private final SingleLiveEvent<Boolean> addressValid = new SingleLiveEvent<>();
  private final SingleLiveEvent<Boolean> infoValid = new SingleLiveEvent<>();
  private final SingleLiveEvent<Boolean> zipValid = new SingleLiveEvent<>();
  private final SingleLiveEvent<Boolean> authorized = new SingleLiveEvent<>();

  /**
   * Shared by every validate method and both server callbacks; replaced as a whole when the
   * profile fetch succeeds.
   */
  private RuleDetails profile = new RuleDetails();
  private final UserApi profileService = AppServices.getServerConfig().getAccountApi();
  /**
   * Set on a failed profile update or device load; a later success does not reset it.
   */
  private String errorMessage;

  public CreateProfileViewModel() {
    observeProfileChanges();
  }

  /**
   * Ends the chain started by loadDefaults. On success the saved profile becomes the current
   * account. In either case authorized fires, and on failure errorMessage is set first so
   * observers can read it.
   */
  private void handleAuthResult(HttpRequest.ApiResponse result) {
    boolean isSuccess = result.isSuccess();
    if (isSuccess) {
      AppServices.getAppState().setCurrentAccount(profile);
    } else {
      errorMessage = result.getErrorMessage();
    }
    authorized.setValue(isSuccess);
  }

  private void onProfileFetched(HttpRequest.ApiResponse response, RuleDetails profile) {
    if (response.isSuccess()) {
      // save that to app state
      this.profile = profile;
      AppServices.getAppState().setCurrentAccount(this.profile);
    }
  }

  /**
   * A successful load that returns a null list stops here: nothing is stored, nothing is saved and
   * authorized never fires.
   */
  private void onLocationsLoaded(boolean isSuccess, String message, List list) {
    if (isSuccess) {
      if (list != null) {
        AppServices.getAppState().setLocations(list);
        saveProfile();
      }
    } else {
      errorMessage = message;
      authorized.setValue(false);
    }
  }

  /**
   * Fields are taken by position after splitting on commas. For "A, B, C D, E" address line 1 is
   * A, the city B, the state C, the postal code D and the country code E. Parts after the fourth
   * are ignored.
   */
  private void parseProfileInfo(String text) {
    String[] info = text.trim().split(",");
    for (int idx = 0; idx < info.length; idx++) {
      String value = info[idx].trim();
      switch (idx) {
        case 0:
          profile.setAddressLine1(value);
          break;
        case 1:
          profile.setCity(value);
          break;
        case 2:
          // The third part is split on single spaces. "IL 60601 extra" gives state IL and postal
          // code 60601, and "extra" is dropped.
          String[] values = value.split(" ");
          if (values.length > 0 && values[0] != null) {
            profile.setState(values[0]);
          }
          if (values.length > 1 && values[1] != null) {
            profile.setPostalCode(values[1]);
          }
          break;
        case 3:
          profile.setCountryCode(value);
          break;
        default:
          break;
      }
    }
  }

  private void observeProfileChanges() {
    profileService.getUserProfile(
        (apiResponse, profile) -> onProfileFetched(apiResponse, profile));
  }

  private void saveProfile() {
    profileService.updateUserProfile(profile, result -> handleAuthResult(result));
  }

  /**
   * The callback, onLocationsLoaded, saves the profile only after the device list has been stored.
   */
  private void subscribeAccountUpdates() {
    AppServices.getServerConfig().getDeviceApi().getUserDevices(profile,
        (isSuccess, message, list) -> onLocationsLoaded(isSuccess, message, list));
  }

  /**
   * Time zone and culture are set before the device request, so the profile update that follows it
   * includes them.
   */
  void loadDefaults() {
    profile.setTimeZoneId(AppUtils.getTimeZoneId());
    profile.setCultureCode(AppUtils.getLanguageCode());
    subscribeAccountUpdates();
  }

  /**
   * An empty or null location posts false without touching the profile. Otherwise the parsed
   * fields are written before true is posted.
   */
  void validateInfo(String location) {
    if (TextUtils.isEmpty(location)) {
      infoValid.setValue(false);
    } else {
      parseProfileInfo(location);
      infoValid.setValue(true);
    }
  }

  /**
   * Both arguments must be non-null, since isEmpty is called on them. The names are stored even
   * when invalid, and the result goes to addressValid.
   */
  void validateCredentials(String firstName, String lastName) {
    profile.setFirstName(firstName);
    profile.setLastName(lastName);
    boolean isValid = !firstName.isEmpty() && !lastName.isEmpty();
    addressValid.setValue(isValid);
  }

  void validateAddress(String mainAddress, String secondaryInfo, String state, String zipCode) {
    boolean isValid = !mainAddress.isEmpty() && !state.isEmpty() && !zipCode.isEmpty();
    if (isValid) {
      profile.setAddressLine1(mainAddress);
      profile.setAddressLine2(secondaryInfo);
      profile.setState(state);
      profile.setPostalCode(zipCode);
    }
    infoValid.setValue(isValid);
  }

  /**
   * Any non-empty zip is accepted. An empty one leaves the stored postal code unchanged.
   */
  void validateZip(String zip) {
    boolean isValid = !zip.isEmpty();
    if (isValid) {
      profile.setPostalCode(zip);
    }
    zipValid.setValue(isValid);
  }

  SingleLiveEvent<Boolean> getAddressValid() {
    return addressValid;
  }

  SingleLiveEvent<Boolean> getInfoValid() {
    return infoValid;
  }

  SingleLiveEvent<Boolean> getAuthorized() {
    return authorized;
  }

  SingleLiveEvent<Boolean> getZipValid() {
    return zipValid;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
