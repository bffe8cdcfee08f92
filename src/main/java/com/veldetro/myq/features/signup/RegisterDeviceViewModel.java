/*
 * Drives the device-registration screen: it finishes the OAuth login when needed, loads the user's
 * device access list, revokes entries and logs out. When not logged in, handleAuthIntent registers
 * a listener and passes the intent to the login manager, so onAuthorized runs later. When already
 * logged in, it loads devices directly. onAuthorized saves login preferences, clears the listener
 * and reinitializes the network client before loading devices. Results leave through four one-shot
 * events: the device list, a revoke flag handed to the API, a refresh trigger after a revoke, and
 * a string-resource id for errors.
 */
package com.veldetro.myq.features.signup;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.content.Intent;

import com.veldetro.android.liftmaster.myq.AppPreferences;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.ApiClientManager;
import com.veldetro.api.client.DeviceAccessManager;
import com.veldetro.api2.ApiVersion;
import com.veldetro.option.model.Option;
import com.veldetro.option.model.OptionList;
import com.veldetro.myq.base.SingleLiveEvent;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.login.auth.AuthorizedListener;
import com.veldetro.myq.features.login.auth.LoginManager;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class RegisterDeviceViewModel extends ViewModel {
  /**
   * Set after every load result. A failure publishes an empty list rather than leaving the
   * previous one in place.
   */
  private final SingleLiveEvent<List<UserDevice>> devicesLiveData = new SingleLiveEvent<>();
  /**
   * Not set by this class; the same instance is handed to both the load and the revoke API calls.
   */
  private final SingleLiveEvent<Boolean> deviceRevoked = new SingleLiveEvent<>();
  /**
   * Sent after a successful revoke. The activity responds by running its back handling.
   */
  private final SingleLiveEvent<Unit> refreshEvent = new SingleLiveEvent<>();
  private final SingleLiveEvent<Integer> errorMessageId = new SingleLiveEvent<>();

  /**
   * Lets the function reference built in handleAuthIntent call the private onAuthorized on its
   * receiver.
   */
  public static final void refreshFromCallback(RegisterDeviceViewModel model) {
    model.onAuthorized();
  }

  private LoginManager getOAuthManager() {
    LoginManager oAuthManager = AppServices.getLoginManager();
    // Throws with this label if the service lookup returns null, instead of failing later on use.
    Intrinsics.checkExpressionValueIsNotNull(oAuthManager, "MyQTools.oAuthManager()");
    return oAuthManager;
  }

  private ApiClientManager getNetworkClient() {
    ApiClientManager networkClient = AppServices.getServerConfig();
    Intrinsics.checkExpressionValueIsNotNull(networkClient, "MyQTools.networkClient()");
    return networkClient;
  }

  private DeviceAccessManager getUserDeviceServices() {
    DeviceAccessManager userDeviceServices = getNetworkClient().getUserDeviceServices();
    Intrinsics.checkExpressionValueIsNotNull(userDeviceServices, "networkClient.userDeviceServices");
    return userDeviceServices;
  }

  /**
   * The steps run in order: preferences are saved and the listener is cleared, then the network
   * client is reinitialized, and only after that are devices loaded.
   */
  private final void onAuthorized() {
    AppPreferences preferences = AppServices.getPreferences();
    preferences.setRememberLogin(true);
    preferences.setLoginFlag(0, false);
    preferences.save();
    getOAuthManager().clearListener();
    getNetworkClient().reinitialize();
    loadUserDevices();
  }

  private final void loadUserDevices() {
    // Publishes the user's devices, or an empty list and an error message on failure
    final class LoadUserDevicesCallback extends Lambda implements Function2 {
      LoadUserDevicesCallback() {
        super(2);
      }

      @Override
      public Object invoke(Object isSuccess, Object accessList) {
        invoke(((Boolean) isSuccess).booleanValue(), (OptionList) accessList);
        return Unit.INSTANCE;
      }

      public final void invoke(boolean isSuccess, OptionList accessList) {
        SingleLiveEvent<List<UserDevice>> devices = RegisterDeviceViewModel.this.getDevicesLiveData();
        List list;
        // A success with a null list publishes an empty list but posts no error, because the error
        // check below looks only at isSuccess.
        if (isSuccess && accessList != null) {
          List<Option> userDevices = accessList.getUserDevices();
          Intrinsics.checkExpressionValueIsNotNull(userDevices, "accessList.userDevices");
          Iterable<Option> iterable = userDevices;
          // Presizes the list to the source size, or to 10 when that size is unknown. Each Option
          // is wrapped in a UserDevice with false as its second argument.
          Collection collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
          for (Option access : iterable) {
            Intrinsics.checkExpressionValueIsNotNull(access, "it");
            collection.add(new UserDevice(access, false, 2, null));
          }
          list = (List) collection;
        } else {
          list = CollectionsKt.emptyList();
        }
        devices.setValue(list);
        // The list is published before the error id, so observers see the empty list first.
        if (!isSuccess) {
          RegisterDeviceViewModel.this.getErrorMessageId()
              .setValue(Integer.valueOf(R.string.load_user_devices_error));
        }
      }
    }
    // Requests access at API version 5.3; the result arrives in LoadUserDevicesCallback above.
    getUserDeviceServices().getUserDeviceAccess(ApiVersion.v5_3, (MutableLiveData) deviceRevoked,
        (Function2) new LoadUserDevicesCallback());
  }

  public final SingleLiveEvent<List<UserDevice>> getDevicesLiveData() {
    return devicesLiveData;
  }

  /**
   * Resets the login state through a new LoginManager for this context, then reinitializes the
   * network client; devices are not reloaded.
   */
  public final void logout(Context context) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    new LoginManager(context).reset();
    getNetworkClient().reinitialize();
  }

  public final void handleAuthIntent(Intent authIntent) {
    Intrinsics.checkParameterIsNotNull(authIntent, "authIntent");
    LoginManager oAuthManager = getOAuthManager();
    // When already logged in, the intent is not handled again and devices load straight away.
    if (!oAuthManager.isLoggedIn()) {
      // Reference to onAuthorized, run once the authorization completes
      final class OnAuthorizedReference extends FunctionReference implements Function0 {
        OnAuthorizedReference(RegisterDeviceViewModel model) {
          super(0, model);
        }

        @Override
        public Object invoke() {
          callOnAuthorized();
          return Unit.INSTANCE;
        }

        public final void callOnAuthorized() {
          // receiver is the view model given to the constructor, so the call reaches that
          // instance's onAuthorized.
          RegisterDeviceViewModel.refreshFromCallback((RegisterDeviceViewModel) receiver);
        }

        @Override
        public final KDeclarationContainer getOwner() {
          // These describe the referenced member, onAuthorized on RegisterDeviceViewModel, to
          // Kotlin reflection; invoke does not use them.
          return Reflection.getOrCreateKotlinClass(RegisterDeviceViewModel.class);
        }

        @Override
        public final String getName() {
          return "onAuthorized";
        }

        @Override
        public final String getSignature() {
          return "onAuthorized()V";
        }
      }
      Function0 onAuthorized = (Function0) new OnAuthorizedReference(this);
      // The listener is set before handleIntent, so a completed authorization reaches
      // onAuthorized, which then clears it.
      oAuthManager.setListener((AuthorizedListener) new SignupAuthorizedListener(onAuthorized));
      oAuthManager.handleIntent(authIntent);
      return;
    }
    loadUserDevices();
  }

  public final void revokeDevice(String userDeviceId) {
    Intrinsics.checkParameterIsNotNull(userDeviceId, "userDeviceId");
    // Refreshes on success, else shows an error message
    final class RevokeCallback extends Lambda implements Function1 {
      RevokeCallback() {
        super(1);
      }

      @Override
      public Object invoke(Object isSuccess) {
        invoke(((Boolean) isSuccess).booleanValue());
        return Unit.INSTANCE;
      }

      public final void invoke(boolean isSuccess) {
        // Success sends a refresh event instead of reloading devices here. Failure posts
        // revoke_user_device_error.
        if (isSuccess) {
          RegisterDeviceViewModel.this.getRefreshEvent().sendEvent();
        } else {
          RegisterDeviceViewModel.this.getErrorMessageId()
              .setValue(Integer.valueOf(R.string.revoke_user_device_error));
        }
      }
    }
    getUserDeviceServices().revokeUserDeviceAccess(ApiVersion.v5_3, userDeviceId,
        (MutableLiveData) deviceRevoked, (Function1) new RevokeCallback());
  }

  public final SingleLiveEvent<Boolean> getDeviceRevoked() {
    return deviceRevoked;
  }

  public final SingleLiveEvent<Unit> getRefreshEvent() {
    return refreshEvent;
  }

  public final SingleLiveEvent<Integer> getErrorMessageId() {
    return errorMessageId;
  }
}
