/*
 * Shows the account header above the home tabs: the selected account's name, a role icon and a tap
 * that opens SwitchAccountDialog. onCreate caches the host HomeTabsActivity and onCreateView finds
 * the views. When multi-user is enabled, onResume registers this fragment as an AccountListener of
 * the app state and onStop removes it. Account changes go through updateHeader, which refreshes
 * the tabs, shows the header only when there is more than one account, and returns to the home tab
 * when the selected account cannot reach the current screen. After a switch, the OnSwitchListener
 * set by the owner is told.
 */
package com.veldetro.myq.features.multiuser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AccountManager;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device;
import com.veldetro.myq.device.Location2;

import java.util.List;

public class AccountHeaderFragment extends Fragment implements AccountManager.AccountListener {

  private FrameLayout frameLayout;
  private RelativeLayout headerLayout;
  private TextView descriptionText;
  private ImageView iconView;
  private OnSwitchListener switchListener;
  private HomeTabsActivity homeTabs;

  /**
   * Checks run in order: active gives the admin icon, then advanced features gives the family
   * icon, otherwise the guest icon. A null account leaves the previous icon.
   */
  private void updateIcon(Location2 currentAccount) {
    if (currentAccount != null) {
      int imageId;

      if (currentAccount.isActive()) {
        imageId = R.drawable.admin_icon;
      } else if (currentAccount.hasAdvancedFeatures()) {
        imageId =  R.drawable.family_icon;
      } else {
        imageId =  R.drawable.guest_icon;
      }

      iconView.setImageResource(imageId);
    }
  }

  private void onSwitched(boolean showAllDevices) {
    updateHeader();
    if( switchListener != null) {
      switchListener.onSwitched(showAllDevices);
    }
  }

  private void onSwitchClicked(View view) {
    onSetupCancelled();
  }

  /**
   * Builds a new dialog on each tap under the tag "switch_account"; its switch result is routed
   * through onSwitched.
   */
  private void onSetupCancelled() {
    SwitchAccountDialog dialogFragment = new SwitchAccountDialog();
    dialogFragment.show(getActivity().getSupportFragmentManager(), "switch_account");
    dialogFragment.setSwitchListener(showAllDevices -> onSwitched(showAllDevices) );
  }

  /**
   * Without multi-account the header is hidden and no listener is added. This matches onStop(), which
   * removes the listener only in the multi-account case.
   */
  @Override
  public void onResume() {
    super.onResume();
    homeTabs.refreshTitle();
    if( AppServices.getPreferences().isMultiUserEnabled() ) {
      startDeviceUpdates();
    } else {
      headerLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_account_header, container, false);

    frameLayout = (FrameLayout) v.findViewById(R.id.fragment_base_header_frame);
    headerLayout = (RelativeLayout) v.findViewById(R.id.layout_acctheader);
    descriptionText = (TextView) v.findViewById(R.id.text_acctheader_account_description);
    iconView = (ImageView) v.findViewById(R.id.image_acctheader_account_icon);

    return v;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The host must be a HomeTabsActivity, or this cast throws; onResume then uses homeTabs
    // without a check.
    homeTabs = (HomeTabsActivity) getActivity();
  }

  protected void setSwitchListener(OnSwitchListener listener) {
    switchListener = listener;
  }

  @Override
  public void onAccountIdChanged(String selectedAccountId) {
    if (AppServices.getPreferences().isMultiUserEnabled()) {
      startDeviceUpdates();
    }
  }

  void stopDeviceUpdates() {
    AppServices.getAppState().syncAccounts();
  }

  /**
   * Registers first, paints the header from the current state, then asks the app state to sync.
   * Any later change arrives through onAccountsChanged.
   */
  public void startDeviceUpdates() {
    AppServices.getAppState().addListener(this);
    updateHeader();
    stopDeviceUpdates();
  }

  /**
   * A user counts as a guest only when the active device exists and its primary role is guest;
   * with no active device the non-guest message and the get-started prompt are shown.
   */
  protected void bindEmptyMessage(View v) {
    int msg;
    Device d = AppServices.getAppState().getSelectedAccount().getActiveDevice();
    boolean guest = d!= null && d.getPrimaryRole().isGuest();
    TextView text = (TextView) v.findViewById(R.id.text_emptymsg_text);
    TextView getStartedText = (TextView) v.findViewById(R.id.text_get_Started);
    if( guest ) {
      msg = R.string.Account_No_Devices_Guest;
      ViewUtils.hideView(v, R.id.text_get_Started);

    } else {
      msg = R.string.Account_No_Devices;
      getStartedText.setText(AppUtils.formatBoldHtml(getString(R.string.Tap_Get_Started_below), getString(R.string.Get_Started)));
      getStartedText.setVisibility(View.VISIBLE);
    }
    text.setText(msg);
  }

  @Override
  public void onStop() {
    super.onStop();
    if (AppServices.getPreferences().isMultiUserEnabled()) {
      AppServices.getAppState().removeListener(this);
    }
  }

  @Override
  public void onAccountsChanged() {
    updateHeader();
  }

  /**
   * The child is inflated against frameLayout without attaching, so it gets that parent's layout
   * params, and is then added explicitly.
   */
  protected void addHeaderView(int screenId) {
    LayoutInflater inflater = getActivity().getLayoutInflater();

    View child = inflater.inflate(screenId, frameLayout, false);
    frameLayout.addView(child);
  }

  /**
   * With one account, or a null list, the account id is persisted and the header hidden. With two
   * or more, the selected account's name and icon are shown.
   */
  public synchronized void updateHeader() {


    if( getActivity() instanceof HomeTabsActivity) {
      HomeTabsActivity ra = (HomeTabsActivity)getActivity();
      ra.refreshTabs();
    }

    if( AppServices.getPreferences().isMultiUserEnabled() ) {
      List<Location2> accounts = AppServices.getAppState().getAccounts();
      if (accounts != null && accounts.size() > 1 ) {
        headerLayout.setVisibility(View.VISIBLE);
        Location2 currentAccount = AppServices.getAppState().getSelectedAccount();
        if (currentAccount != null) {
          descriptionText.setText(currentAccount.getName());
          updateIcon(currentAccount);
          // The click listener is set again on each update, replacing the previous one.
          headerLayout.setOnClickListener(v -> onSwitchClicked(v));

          if(getActivity() instanceof HomeTabsActivity) {
            HomeTabsActivity ra = (HomeTabsActivity)getActivity();
            // When the selected account's active device cannot open the current screen, the
            // activity is sent back to its home tab.
            if( ! AppUtils.canAccessScreen(homeTabs, currentAccount.getActiveDevice()) ) {
              ra.selectHomeTab();
            }
          }
        }
      } else {
        AppServices.getAppState().persistAccountId();
        headerLayout.setVisibility(View.GONE);
      }
    }
  }

  public interface OnSwitchListener {
    void onSwitched(boolean showAllDevices);
  }
}
