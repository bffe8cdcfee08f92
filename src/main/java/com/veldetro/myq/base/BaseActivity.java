package com.veldetro.myq.base;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.veldetro.android.liftmaster.myq.ViewUtils;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.network.MessageHelper;
import com.veldetro.myq.veldetro.R;

/**
 * Base of every screen: one content container for fragments (content, pushed, swapped), the
 * action bar as toolbar, a MessageHelper for dialogs, and permission / Bluetooth requests that
 * report back to a listener.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Receives the outcome of a permission or Bluetooth request (a PackageManager or Activity result code). */
    public interface PermissionResultListener {
        void onPermissionResult(int result);
    }

    private static final int REQUEST_PERMISSIONS = 1001;
    private static final int REQUEST_ENABLE_BLUETOOTH = 1002;

    private MessageHelper dialogHelper;
    private PermissionResultListener permissionListener;
    private PermissionResultListener bluetoothListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new MessageHelper(this);
        // Screens that call setContentView themselves replace this container.
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
    }

    public MessageHelper getDialogHelper() {
        return dialogHelper;
    }

    public MessageHelper getMessageHelper() {
        return dialogHelper;
    }

    public ActionBar getToolbarHelper() {
        return getSupportActionBar();
    }

    /** Shows the action bar with a back arrow. */
    public void setupToolbar() {
        setToolbarShown(true);
        setBackButtonEnabled(true);
    }

    public void setToolbarShown(boolean shown) {
        ActionBar bar = getSupportActionBar();
        if (bar == null) {
            return;
        }
        if (shown) {
            bar.show();
        } else {
            bar.hide();
        }
    }

    public void setToolbarTitle(CharSequence title) {
        setTitle(title);
    }

    public void setTitleRes(int titleRes) {
        setTitle(titleRes);
    }

    public void setBackButtonEnabled(boolean enabled) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Makes the fragment the only content: the back stack is cleared first. */
    public void setContentFragment(Fragment fragment, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.container, fragment, tag).commitAllowingStateLoss();
    }

    /** Shows the fragment on top of the current one; back returns to the current one. */
    public void pushFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.container, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    public void pushFragmentWithArgs(Fragment fragment, String tag, Bundle args) {
        fragment.setArguments(args);
        pushFragment(fragment, tag);
    }

    /** Shows the fragment over the current one, which is hidden and kept; back (or the fragment popping itself) shows it again. */
    public void swapFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment current = getContentFragment();
        if (current != null) transaction.hide(current);
        transaction.add(R.id.container, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /** Dialog fragments are shown as dialogs; others are pushed (or swapped when not kept on the back stack). */
    public void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(getSupportFragmentManager(), tag);
        } else if (addToBackStack) {
            pushFragment(fragment, tag);
        } else {
            swapFragment(fragment, tag);
        }
    }

    public void showFragment(Fragment fragment, String tag) {
        showFragment(fragment, tag, true);
    }

    public void popBackStackTo(String tag, boolean inclusive) {
        getSupportFragmentManager().popBackStack(tag, inclusive ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
    }

    public Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public Fragment getCurrentFragment() {
        return getContentFragment();
    }

    /** The tag of the fragment in the container, or "" when there is none. */
    public String getContentTag() {
        Fragment fragment = getContentFragment();
        return fragment != null && fragment.getTag() != null ? fragment.getTag() : "";
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        ViewUtils.hideKeyboard(this, focus != null ? focus : getWindow().getDecorView());
    }

    /** Full screen: hides the system bars until the user swipes them back. */
    public void enterImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /** Returns to the home tabs on the places tab and closes this screen. */
    public void openPlaces() {
        Intent intent = new Intent(this, HomeTabsActivity.class);
        intent.putExtra("requested_fragment", "places");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns whether location permission is held. When it is not and request is set, the
     * permission is asked for (after an explanation dialog when showRationale is set and titleRes
     * is given); the answer goes to listener.
     */
    public boolean checkLocationPermission(boolean showRationale, boolean request, int titleRes, int messageRes,
                                           final PermissionResultListener listener) {
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return true;
        }
        if (request) {
            if (showRationale && titleRes != 0) {
                dialogHelper.showAlert(titleRes, messageRes, android.R.string.ok,
                        (dialog, which) -> requestLocationPermission(listener));
            } else {
                requestLocationPermission(listener);
            }
        }
        return false;
    }

    public void requestLocationPermission(PermissionResultListener listener) {
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, listener);
    }

    public void requestLocationIfNeeded() {
        checkLocationPermission(false, true, 0, 0, null);
    }

    public void requestPermissions(String[] permissions, PermissionResultListener listener) {
        permissionListener = listener;
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS && permissionListener != null) {
            int result = PackageManager.PERMISSION_GRANTED;
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    result = PackageManager.PERMISSION_DENIED;
                }
            }
            PermissionResultListener listener = permissionListener;
            permissionListener = null;
            listener.onPermissionResult(grantResults.length == 0 ? PackageManager.PERMISSION_DENIED : result);
        }
    }

    /** Asks the user to switch Bluetooth on; listener gets RESULT_OK when it is (or already was) on. */
    public void requestBluetoothEnable(PermissionResultListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            if (listener != null) {
                listener.onPermissionResult(RESULT_OK);
            }
            return;
        }
        bluetoothListener = listener;
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
    }

    public void requestBluetoothEnable() {
        requestBluetoothEnable(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && bluetoothListener != null) {
            PermissionResultListener listener = bluetoothListener;
            bluetoothListener = null;
            listener.onPermissionResult(resultCode);
        }
    }
}
