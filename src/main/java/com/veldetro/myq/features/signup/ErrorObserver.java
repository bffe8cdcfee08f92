/*
 * Shows each non-null Integer posted to it as a toast, looking up the string resource through the
 * host activity; posted values must be Integers, since onChanged casts them.
 */
package com.veldetro.myq.features.signup;

import android.arch.lifecycle.Observer;
import android.content.Context;

public final class ErrorObserver<T> implements Observer<T> {
  final UserDeviceRegistrationActivity activity;
  final UserDeviceRegistrationActivity host;

  public ErrorObserver(UserDeviceRegistrationActivity activity, UserDeviceRegistrationActivity host
  ) {
    this.activity = activity;
    this.host = host;
  }

  @Override
  public final void onChanged(T t) {
    Integer num = (Integer) t;
    if (num != null) {
      host.getDialogHelper().showToast((Context) activity, this.host.getString(num.intValue()));
    }
  }
}
