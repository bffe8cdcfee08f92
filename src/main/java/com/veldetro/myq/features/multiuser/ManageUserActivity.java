/*
 * Hosts the user-management screens. It reads a serialized Device from the "user_info" bundle and
 * opens ManageAccessLevelFragment for it, or InviteUserFragment with a blank Device when none is
 * supplied. Fragments reach that device through isGpsDisabled().
 */
package com.veldetro.myq.features.multiuser;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.veldetro.myq.base.SessionActivity;
import com.veldetro.myq.device.Device;

import java.io.Serializable;

public class ManageUserActivity extends SessionActivity {

  private Device user;

  public Device isGpsDisabled() {
    return user;
  }

  /**
   * Called when a child screen (the relationship picker) goes away, so the menu is rebuilt for the
   * screen below it.
   */
  public void onChildFragmentDestroyed() {
    invalidateOptionsMenu();
  }

  @Override
  public void onBackPressed() {
    String tag = getContentTag();
    // The manage screen is the root here, so back closes the activity; other screens such as the
    // relationship picker use the default back handling.
    if(tag.equalsIgnoreCase("manage_access_level") ) {
      this.finish();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    // With no extras at all, no fragment is set and user stays null.
    if( getIntent().getExtras() != null ) {
      Bundle b = getIntent().getBundleExtra("user_info");
      if( b != null ) {
        Serializable serUser = b.getSerializable("user");
        if (serUser != null) {
          user = (Device) serUser;
        }
      }

      String tag;
      Fragment initialFragment;

      if(user == null) {
        user = new Device();
        tag = "invite_user";
        initialFragment = new InviteUserFragment();
      } else {
        tag = "manage_access_level";
        initialFragment = new ManageAccessLevelFragment();
      }

      setContentFragment(initialFragment, tag);

    }
  }

}
