package com.veldetro.myq.features.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.features.account.UserAccountActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.start.FreshAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Passcode settings (set, confirm, check, turn off), passcode login, fingerprint opt-in and login. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeJobsTest extends FreshAppHost {

    private static void type(View root, String pin) {
        for (char digit : pin.toCharArray()) {
            ((EditText) root.findFocus()).setText(String.valueOf(digit));
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    private static UserAccountActivity passcodeSettings() {
        return Robolectric.buildActivity(UserAccountActivity.class,
                new Intent().putExtra("requested_fragment", "manage_passcode")).setup().get();
    }

    @Test
    public void passcodeIsSetConfirmedAndThenSignsIn() throws Exception {
        LoginJobsTest.signIn(LoginJobsTest.openLogin(), "demo@example.com", "Demo-pass1");
        UserAccountActivity settings = passcodeSettings();
        View root = settings.getContentFragment().getView();
        TextView header = root.findViewById(R.id.passcode_header);
        assertEquals(settings.getString(R.string.PinSet), header.getText().toString());
        type(root, "1234");
        assertEquals(settings.getString(R.string.PinSet3), header.getText().toString());
        type(root, "1234");
        assertEquals("1234", AppServices.getPreferences().getPasscode());
        assertTrue(AppServices.getPreferences().hasPasscodeLogin());

        LoginActivity login = LoginJobsTest.openLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.passcode_form).getVisibility());
        type(login.getWindow().getDecorView(), "1111");
        assertEquals(login.getString(R.string.InvalidPin), LoginJobsTest.shownMessage());
        type(login.getWindow().getDecorView(), "1234");
        run(3);
        assertTrue(login.isFinishing());
    }

    @Test
    public void storedPasscodeIsCheckedBeforeItCanBeTurnedOff() throws Exception {
        LoginJobsTest.signIn(LoginJobsTest.openLogin(), "demo@example.com", "Demo-pass1");
        AppServices.getPreferences().setPasscode("4321");
        AppServices.getPreferences().setPasscodeEnabled(true);
        UserAccountActivity settings = passcodeSettings();
        View root = settings.getContentFragment().getView();
        type(root, "0000");
        assertEquals(settings.getString(R.string.InvalidPin), LoginJobsTest.shownMessage());
        type(root, "4321");
        assertEquals(View.VISIBLE, root.findViewById(R.id.passcode_options).getVisibility());
        root.findViewById(R.id.turn_passcode_off).performClick();
        assertTrue(!AppServices.getPreferences().hasPasscodeLogin());
    }

    /** The phone's key store, which Robolectric lacks: keys kept in memory under their alias. */
    public static final class PhoneKeyStore extends java.security.Provider {
        static final java.util.Map<String, java.security.Key> KEYS = new java.util.HashMap<>();

        public PhoneKeyStore() {
            super("AndroidKeyStore", 1.0, "the phone's key store");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static final class Store extends java.security.KeyStoreSpi {
            public java.security.Key engineGetKey(String a, char[] p) { return KEYS.get(a); }
            public java.security.cert.Certificate[] engineGetCertificateChain(String a) { return null; }
            public java.security.cert.Certificate engineGetCertificate(String a) { return null; }
            public java.util.Date engineGetCreationDate(String a) { return null; }
            public void engineSetKeyEntry(String a, java.security.Key k, char[] p, java.security.cert.Certificate[] c) { KEYS.put(a, k); }
            public void engineSetKeyEntry(String a, byte[] k, java.security.cert.Certificate[] c) { }
            public void engineSetCertificateEntry(String a, java.security.cert.Certificate c) { }
            public void engineDeleteEntry(String a) { KEYS.remove(a); }
            public java.util.Enumeration<String> engineAliases() { return java.util.Collections.enumeration(KEYS.keySet()); }
            public boolean engineContainsAlias(String a) { return KEYS.containsKey(a); }
            public int engineSize() { return KEYS.size(); }
            public boolean engineIsKeyEntry(String a) { return KEYS.containsKey(a); }
            public boolean engineIsCertificateEntry(String a) { return false; }
            public String engineGetCertificateAlias(java.security.cert.Certificate c) { return null; }
            public void engineStore(java.io.OutputStream s, char[] p) { }
            public void engineLoad(java.io.InputStream s, char[] p) { }
        }

        public static final class Generator extends javax.crypto.KeyGeneratorSpi {
            private String alias;
            protected void engineInit(java.security.SecureRandom r) { }
            protected void engineInit(java.security.spec.AlgorithmParameterSpec spec, java.security.SecureRandom r) {
                alias = ((android.security.keystore.KeyGenParameterSpec) spec).getKeystoreAlias();
            }
            protected void engineInit(int size, java.security.SecureRandom r) { }
            protected javax.crypto.SecretKey engineGenerateKey() {
                javax.crypto.SecretKey key = new javax.crypto.spec.SecretKeySpec(new byte[16], "AES");
                KEYS.put(alias, key);
                return key;
            }
        }
    }

    @Test
    public void fingerprintOptInThenTheSensorSignsIn() throws Exception {
        java.security.Security.addProvider(new PhoneKeyStore());
        LoginJobsTest.signIn(LoginJobsTest.openLogin(), "demo@example.com", "Demo-pass1");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowFingerprintManager sensor =
                org.robolectric.shadow.api.Shadow.extract(app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
        com.veldetro.myq.features.splashscreen.FingerprintSplashActivity optIn =
                Robolectric.buildActivity(com.veldetro.myq.features.splashscreen.FingerprintSplashActivity.class).setup().get();
        optIn.findViewById(R.id.button_done).performClick();
        assertTrue(optIn.isFinishing());
        assertTrue(AppServices.getPreferences().hasFingerprintLogin());

        Shadows.shadowOf(app).clearNextStartedActivities();
        LoginActivity login = LoginJobsTest.openLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_fingerform).getVisibility());
        int before = cloud.state().requests.size();
        sensor.authenticationSucceeds();
        run(5);
        assertEquals("POST /api/v5/Login", cloud.state().requests.get(before));
        assertTrue(login.isFinishing());
    }
}
