/*
 * Hosts the device-registration fragment and connects it to a lazily created, activity-scoped
 * RegisterDeviceViewModel. Each onStart passes the launching intent to handleAuthIntent, so the
 * OAuth redirect is completed or devices are loaded whenever the screen comes back. A refresh
 * event, sent after a successful revoke, runs onBackPressed, which logs out and opens the welcome
 * screen with all scopes. Error ids are shown as toasts through ErrorObserver.
 */
package com.veldetro.myq.features.signup;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.features.login.auth.OAuthScope;
import com.veldetro.myq.features.startup.StartupWelcomeActivity;
import com.veldetro.myq.network.LazyUtils;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class UserDeviceRegistrationActivity extends BaseActivity {
  /**
   * Describes the viewModel property for Kotlin reflection; getViewModel reads it but takes the
   * value only from the Lazy.
   */
  static final KProperty[] viewModelDelegates =
      {(KProperty) Reflection.property1(new PropertyReference1Impl(
          Reflection.getOrCreateKotlinClass(UserDeviceRegistrationActivity.class), "viewModel",
          "getViewModel()Lcom/veldetro/myq/features/signup/RegisterDeviceViewModel;"))};
  public static final class Companion {
    private Companion() {
    }

    /**
     * The fragment's class name also serves as its content tag.
     */
    private final String getFragmentName() {
      return UserDeviceRegistrationFragment.class.getName();
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public static final String fragmentNameOf(Companion companion) {
      return companion.getFragmentName();
    }
  }

  public static final Companion Companion = new Companion(null);

  private final Lazy viewModelDelegate;

  public UserDeviceRegistrationActivity() {
    // Creates the view model on first use
    final class ViewModelInitializer extends Lambda implements Function0 {
      ViewModelInitializer() {
        super(0);
      }

      @Override
      public Object invoke() {
        return createViewModel();
      }

      public final RegisterDeviceViewModel createViewModel() {
        return ViewModelProviders.of((FragmentActivity) UserDeviceRegistrationActivity.this)
            .get(RegisterDeviceViewModel.class);
      }
    }
    // Built in the constructor but resolved only on the first getViewModel call, once the activity
    // can be passed to ViewModelProviders.
    viewModelDelegate = LazyUtils.lazy((Function0) new ViewModelInitializer());
  }

  private final RegisterDeviceViewModel getViewModel() {
    Lazy lazy = viewModelDelegate;
    KProperty property = viewModelDelegates[0];
    return (RegisterDeviceViewModel) lazy.getValue();
  }

  @Override
  public void onBackPressed() {
    // The default back handling runs first, then the session is reset and the welcome screen is
    // started, so leaving this screen by back logs the user out.
    super.onBackPressed();
    RegisterDeviceViewModel viewModel = getViewModel();
    Context context = this;
    viewModel.logout(context);
    startActivity(StartupWelcomeActivity.createIntent(context, false, null, OAuthScope.ALL));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate((Bundle) savedInstanceState);
    setToolbarShown(false);
    // Only on a fresh start; after recreation the saved fragment state is used instead of adding a
    // new fragment.
    if (savedInstanceState == null) {
      setContentFragment((Fragment) new UserDeviceRegistrationFragment(),
          Companion.fragmentNameOf(Companion));
    }
    RegisterDeviceViewModel registerDeviceViewModel = getViewModel();
    UserDeviceRegistrationActivity activity = this;
    LiveData<Unit> refreshLiveData = registerDeviceViewModel.getRefreshEvent();
    LifecycleOwner owner = activity;
    // A successful revoke ends here and is handled like a back press: the user is logged out and
    // returned to the welcome screen.
    refreshLiveData.observe(owner, (Observer) new Observer() {
      @Override
      public final void onChanged(Object o) {
        Unit unit = (Unit) o;
        UserDeviceRegistrationActivity.this.onBackPressed();
      }
    });
    ((LiveData) registerDeviceViewModel.getErrorMessageId())
        .observe(owner, (Observer) new ErrorObserver(activity, this));
  }

  @Override
  protected void onStart() {
    super.onStart();
    RegisterDeviceViewModel viewModel = getViewModel();
    Intent intent = getIntent();
    Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
    // Runs on every start, not just the first, so each return to the screen re-checks the login
    // and reloads devices when already logged in.
    viewModel.handleAuthIntent(intent);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      enterImmersiveMode();
    }
  }
}
