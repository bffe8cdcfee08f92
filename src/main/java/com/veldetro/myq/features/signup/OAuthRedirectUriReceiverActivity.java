/*
 * Receives the OAuth redirect, forwards it to the next screen and finishes. An error query
 * parameter that parses to 1200 leads back to the welcome screen with the force-authorize message
 * and default scopes. Any other redirect keeps the original intent and data and is re-targeted by
 * its scope parameter.
 */
package com.veldetro.myq.features.signup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.login.auth.OAuthScope;
import com.veldetro.myq.features.login.auth.ScopesKt;
import com.veldetro.myq.features.startup.StartupWelcomeActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class OAuthRedirectUriReceiverActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent;
    Integer errorCode = null;
    Intent intent2 = getIntent();
    if (intent2 != null) {
      Uri data = intent2.getData();
      // A missing or non-numeric error parameter leaves errorCode null, and the flow falls through
      // to the redirect branch.
      String str = data != null ? data.getQueryParameter("error") : null;
      if (str != null) {
        errorCode = StringsKt.toIntOrNull(str);
      }
    }
    if (errorCode != null && errorCode == 1200) {
      intent = StartupWelcomeActivity.createIntent(this, true,
          Integer.valueOf(R.string.force_authorize_device_message), OAuthScope.DEFAULT_SCOPES);
    } else {
      // Copying the incoming intent keeps the redirect URI, which UserDeviceRegistrationActivity
      // later passes to the login manager through handleAuthIntent.
      intent = new Intent(getIntent());
      Uri data = intent.getData();
      String scopeName = data != null ? data.getQueryParameter("scope") : null;
      String scopeStr = ScopesKt.toScopeString(OAuthScope.DEFAULT_SCOPES);
      // the default scopes go to user device registration, anything else to the home tabs
      Class clazz = (Intrinsics.areEqual((Object) scopeName, (Object) scopeStr))
          ? UserDeviceRegistrationActivity.class
          : HomeTabsActivity.class;
      intent.setClass(this, clazz);
    }
    startActivity(intent);
    finish();
  }

  private static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  @Deprecated
  public static final Companion Companion = new Companion(null);
}
