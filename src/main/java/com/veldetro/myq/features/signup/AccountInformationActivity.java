/*
 * Hosts the signup account-information screens without a toolbar, starting on
 * GetToKnowYouFragment, and re-enters immersive mode whenever the window regains focus.
 */
package com.veldetro.myq.features.signup;

import android.content.Intent;
import android.os.Bundle;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.features.setup.SetupDeviceActivity;

/**
 * The process of creating the account information for a user.
 */
public class AccountInformationActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarShown(false);
    setContentFragment(new GetToKnowYouFragment(), "Get_To_Know_You");
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      enterImmersiveMode();
    }
  }

  @Override
  public void onBackPressed() {
    // Back is ignored when no content tag is set or the first screen is showing, so the flow
    // cannot be backed out of from its start.
    String contentTag = getContentTag();
    if (contentTag != null && !contentTag.equals("Get_To_Know_You")) {
      super.onBackPressed();
    }
  }

  /**
   * Opens SetupDeviceActivity and finishes this activity, so back from the next screen does not
   * return here.
   */
  public void isGpsDisabled() {
    Intent intent = new Intent(this, SetupDeviceActivity.class);
    startActivity(intent);
    finish();
  }
}
