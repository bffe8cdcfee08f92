package com.veldetro.myq.base;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.myq.features.analytics.AppAnalytics;

/**
 * Base of the screens hosted by a BaseActivity: forwards navigation, toolbar and dialog calls to
 * the host activity. The fragment's tag is its step key.
 */
public class BaseFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public AppAnalytics getFeatureManager() {
        return AppAnalytics.obtain(getActivity());
    }

    public String getStepKey() {
        return getTag();
    }

    protected void pushFragment(Fragment fragment, String tag) {
        getBaseActivity().pushFragment(fragment, tag);
    }

    protected void swapFragment(Fragment fragment, String tag) {
        getBaseActivity().swapFragment(fragment, tag);
    }

    protected void setContentFragment(Fragment fragment, String tag) {
        getBaseActivity().setContentFragment(fragment, tag);
    }

    protected void popBackStackTo(String tag, boolean inclusive) {
        getBaseActivity().popBackStackTo(tag, inclusive);
    }

    protected void setToolbarShown(boolean shown) {
        getBaseActivity().setToolbarShown(shown);
    }

    protected void setToolbarTitle(CharSequence title) {
        getBaseActivity().setToolbarTitle(title);
    }

    protected void setTitleRes(int titleRes) {
        getBaseActivity().setTitleRes(titleRes);
    }

    protected void setBackButtonEnabled(boolean enabled) {
        getBaseActivity().setBackButtonEnabled(enabled);
    }

    protected void dismissDialog() {
        getBaseActivity().getDialogHelper().dismissAll();
    }

    protected boolean hasPermission(String permission) {
        return getBaseActivity().hasPermission(permission);
    }

    /** The server label shows in red when the app is not on the production server. */
    protected void styleServerText(TextView serverText) {
        serverText.setTextColor(AppConfig.ENVIRONMENT.isProduction() ? Color.GRAY : Color.RED);
    }
}
