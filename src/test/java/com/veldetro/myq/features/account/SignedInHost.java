package com.veldetro.myq.features.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.veldetro.account.device.AccountController;
import com.veldetro.account.device.LoginManager;
import com.veldetro.start.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Signs in as the login screen does (LoginManager, then AccountController loads the account). */
public abstract class SignedInHost extends AppHost {

    public static void signIn() throws InterruptedException {
        boolean[] done = new boolean[2];
        new LoginManager().beginLogin("demo@example.com", "Demo-pass1", (response, user, pass) -> {
            done[0] = response.isSuccess();
            new AccountController().setListener((ok, refresh, message) -> done[1] = true);
        });
        for (int i = 0; i < 100 && !done[1]; i++) run(0.1);
        assertTrue("signed in", done[0] && done[1]);
    }

    /** Waits until the condition holds (at most 10 s). */
    public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) run(0.1);
    }

    /** Starts the activity the app started last, as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() throws Exception {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }
}
