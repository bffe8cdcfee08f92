package com.veldetro.myq.features.signup;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.veldetro.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
  private ResultReceiver resultReceiver;

  public FetchAddressIntentService() {
    super("FetchAddressIntentService");
  }

  // Delivers a result code and message to the receiver
  private void deliverResult(int resultCode, String message) {
    // Set up the data payload
    Bundle bundle = new Bundle();
    bundle.putString("com.veldetro.myq.RESULT_DATA_KEY", message);
    resultReceiver.send(resultCode, bundle);
  }

  /**
   * Reverse-geocodes the Location extra to at most one address. The result is sent to the receiver
   * extra as code 0 with the address lines, or code 1 with an empty message.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    String errorMessage, resultAddress;
    Geocoder geocoder = new Geocoder(this, Locale.getDefault());

    // Make sure there's an intent, just to be safe
    if (intent == null) {
      return;
    }

    // Get the location passed to this service through an extra.
    Location location = intent.getParcelableExtra("com.veldetro.myq.LOCATION_DATA_EXTRA");

    // Get the receiver that results are sent to
    resultReceiver = intent.getParcelableExtra("com.veldetro.myq.RECEIVER");
    List<Address> addresses = null;

    // Any geocoder exception is logged and then handled as no address found.
    try {
      addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
    } catch (Exception ioException) {
      AppLogger.log(AppLogger.LogLevel.ERROR, this, ioException.getLocalizedMessage());
    }

    // Handle case where no address was found
    if (addresses == null || addresses.isEmpty()) {
      errorMessage = "";
      int result = 1;
      deliverResult(result, errorMessage);
    } else {
      Address model = addresses.get(0);
      ArrayList<String> address = new ArrayList<>();

      // getMaxAddressLineIndex is inclusive, hence <=. It is -1 when there are no lines, which
      // yields code 0 with an empty string.
      for (int idx = 0; idx <= model.getMaxAddressLineIndex(); idx++) {
        address.add(model.getAddressLine(idx));
      }

      resultAddress = TextUtils.join(System.getProperty("line.separator"), address);
      deliverResult(0, resultAddress);
    }
  }
}
