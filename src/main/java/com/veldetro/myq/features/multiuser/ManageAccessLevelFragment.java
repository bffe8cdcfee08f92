/*
 * Shows the details of an existing user inside ManageUserActivity. It takes the user from the
 * activity's isGpsDisabled() in onCreateView, fills in the name and relationship, and opens
 * RelationshipFragment when the relationship field is tapped. The picked value comes back through
 * onActivityResult with request code 2. The options menu offers delete, which goes through a
 * confirm dialog and the device API, logs the outcome, and finishes the activity on success.
 */
package com.veldetro.myq.features.multiuser;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device;
import com.veldetro.myq.features.analytics.AnalyticsTimer;
import com.veldetro.myq.features.analytics.GoogleAnalyticsTracker;
import com.veldetro.myq.network.DialogHelper;

public class ManageAccessLevelFragment extends Fragment {

  private EditText relationshipInput;
  private Device user;
  private ManageUserActivity activity;

  /**
   * The nickname replaces the full name when present, giving a title such as "Delete <name>"; the
   * positive button leads to onDeleteConfirmed.
   */
  private void confirmDelete(Device user) {
    String userName = user.getFullName();
    if( user.hasNickname() ) {
      userName = user.getNickname();
    }
    String title = activity.getString(R.string.Delete) + " " + userName;
    String msg = String.format(activity.getString(R.string.Confirm_Delete_User_Message),
        userName);

    activity.getDialogHelper().showConfirmDialog(title, msg,
        R.string.Cancel, R.string.Delete, null,
        (dialog, which) -> onDeleteConfirmed(user, dialog, which), false);
  }

  private void onDeleteConfirmed(Device user, DialogInterface dialog, int which) {
    deleteUser(user);
  }

  /**
   * Logs both outcomes under MANAGE_USER_DELETE. Success finishes the whole activity, while
   * failure keeps the screen open and shows the server's message.
   */
  private void onDeleteResult(boolean success, String error, String errorMessage) {
    if( success ) {
      AnalyticsTimer.logOutcome(true, AnalyticsTimer.Outcome.SUCCESS , AnalyticsTimer.EventType.MANAGE_USER_DELETE );
      activity.finish();
    } else {
      AnalyticsTimer.logOutcome(true, AnalyticsTimer.Outcome.FAILURE , AnalyticsTimer.EventType.MANAGE_USER_DELETE );
      DialogHelper.getInstance().showMessage(activity, errorMessage);
    }
  }

  /**
   * The removal is scoped to the currently selected account id.
   */
  private void deleteUser(Device user) {
    AppServices.getServerConfig().getDeviceApi().removeUser(AppServices.getAppState().getSelectedAccountId(), user,
        (boolean success, String title, String message) -> onDeleteResult(success, title, message ));
  }

  private void onRelationshipClick(View view) {
    openRelationshipPicker();

  }

  private void updateTitle() {
    String name = user.getFullName();
    String title = name;
    if( user.hasNickname() ) {
      title = user.getNickname();
    }
    activity.setTitle(title);
  }

  /**
   * Passes the current text so the picker starts from it. Request code 2 is what onActivityResult
   * matches to read the answer.
   */
  private void openRelationshipPicker() {

    Fragment relationshipFragment  = RelationshipFragment.newInstance(user.getId(), relationshipInput.getText().toString());
    relationshipFragment.setTargetFragment(this, 2);
    activity.swapFragment(relationshipFragment, RelationshipFragment.getFragmentTag());

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.multiuser_manage_access_level, container, false);

    activity = (ManageUserActivity) getActivity();

    setHasOptionsMenu(true);

    // The user object is shared with the activity, which read it from its launch intent.
    user = activity.isGpsDisabled();
    updateTitle();

    GoogleAnalyticsTracker.getInstance().trackEvent("user_details_view_load", null);

    EditText strAddr=(EditText)v.findViewById(R.id.et_address);
    strAddr.setText(user.getFullName());

    relationshipInput=(EditText)v.findViewById(R.id.relationship);

    v.findViewById(R.id.layout_relationship).setVisibility(View.VISIBLE);
    v.findViewById(R.id.iv_arrow).setVisibility(View.VISIBLE);

    relationshipInput.setText(user.getRelationship());
    relationshipInput.setOnClickListener(v1 -> onRelationshipClick(v1));
    return v;
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 2) { //call to update relationship name from RelationshipFragment
      // The picked relationship arrives in the "key_relationship" extra and replaces the field
      // text.
      relationshipInput.setText(data.getStringExtra("key_relationship"));
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // The menu is cleared before inflating so that earlier or other screens' items do not pile up.
    // The title is reapplied because the menu is prepared again when the picker closes.
    menu.clear();
    activity.getMenuInflater().inflate(R.menu.menu_delete, menu);
    updateTitle();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Consumes only the delete item; other items fall through to the default handling.
    if (id == R.id.delete) {
      confirmDelete(user);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

}
