/*
 * Sets up fingerprint authentication backed by an AndroidKeyStore AES key and restarts scanning
 * after errors. prepare must run before startListening. On API 23 and up, prepare generates the
 * key and initializes an AES/CBC/PKCS7 cipher for encryption with it. It then wraps the cipher in
 * a CryptoObject and creates a FingerprintCallback that reports back here. startListening hands
 * the CryptoObject to that callback, onSuccess forwards to the SuccessCallback given to prepare,
 * and onReset schedules startListening again after 30 seconds; stopListening removes that restart
 * and cancels the scan.
 */
package com.veldetro.myq.features.fingerprint;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.veldetro.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerprintHelper implements FingerprintCallback.FingerprintListener {

    /**
     * Alias of the key entry; createKey generates a key under it on every prepare and initCipher
     * reads it back by the same alias.
     */
    private static final String FINGERPRINT_KEY_NAME = "MyQ_SecretKey";

    private KeyStore keyStore;
    private KeyGenerator keyGenerator;

    private Cipher cipher;

    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintCallback fingerprintCallback;
    private SuccessCallback successCallback;

    private FingerprintManager fingerprintManager;

    private Handler resetHandler;
    /**
     * Kept as one instance so stopListening can remove a restart that onReset posted.
     */
    private final Runnable restartRunnable = this::startListening;

    /**
     * The block mode and padding match the ones the key is generated with in createKey; the
     * keystore key only permits those, so a mismatch would make cipher.init fail.
     */
    @TargetApi(android.os.Build.VERSION_CODES.M)
    private Cipher createCipher(KeyStore keyStore) {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
        return cipher;
    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    private KeyStore createKeyStore(){
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
        return keyStore;
    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    private KeyGenerator createKeyGenerator() {
        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
        return keyGenerator;
    }

    /**
     * fingerprintManager stays null below API 23, which isReady and isHardwareDetected check
     * before using it.
     */
    @TargetApi(android.os.Build.VERSION_CODES.M)
    public FingerprintHelper() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            fingerprintManager = AppServices.getApplication().getSystemService(FingerprintManager.class);
        }
    }

    /**
     * Order matters: the store and generator must exist before createKey uses them, and the key
     * must exist before getKey can return it for cipher.init. Checked failures are rethrown
     * unchecked.
     */
    private void initCipher() {
        keyStore = createKeyStore();
        keyGenerator = createKeyGenerator();
        cipher = createCipher(keyStore);
        createKey();
        try {
            // A KeyStore must be loaded before use; null means no input stream, which is how
            // AndroidKeyStore is opened.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(FINGERPRINT_KEY_NAME, null);
            // The key was generated with user authentication required, so this cipher is meant to
            // be used through the CryptoObject after a fingerprint match.
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    private void createKey() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyStore.load(null);
                // Set the alias of the entry in Android KeyStore where the key will appear
                // and the constrains (purposes) in the constructor of the Builder
                keyGenerator.init(new KeyGenParameterSpec.Builder(FINGERPRINT_KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                keyGenerator.generateKey();
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from key setup or generation is reported as a long toast
            // with the add_fingerprint text instead of being thrown.
            Toast.makeText(AppServices.getApplication(), R.string.add_fingerprint, Toast.LENGTH_LONG).show();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onSuccess() {
        if (successCallback != null) {
            successCallback.onSuccess();
        }
    }

    /**
     * Does nothing below API 23, leaving fingerprintCallback null so startListening never starts a
     * scan.
     */
    public void prepare(ImageView imageView, TextView textView, SuccessCallback successCallback) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            initCipher();
            this.successCallback = successCallback;
            cryptoObject = new FingerprintManager.CryptoObject(cipher);
            fingerprintCallback = new FingerprintCallback(imageView, textView, this);
        }
    }

    @Override
    public void onReset() {
        if (resetHandler == null) {
            resetHandler = new Handler();
        }
        // Delay is 30 * 1000 = 30000 ms. The Handler binds to the looper of the thread that first
        // calls this. Each call posts another restart without removing earlier ones.
        resetHandler.postDelayed(restartRunnable, 30 * 1000);
    }

    /**
     * Unlike isHardwareDetected, this also requires an enrolled fingerprint;
     * FingerprintCallback.authenticate starts no scan unless this is true.
     */
    public boolean isReady() {
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                && fingerprintManager != null
                && android.support.v4.content.ContextCompat.checkSelfPermission(AppServices.getApplication(), android.Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    public boolean isHardwareDetected() {
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                && fingerprintManager != null
                && android.support.v4.content.ContextCompat.checkSelfPermission(AppServices.getApplication(), android.Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                && fingerprintManager.isHardwareDetected();
    }

    public void startListening(){
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && fingerprintCallback != null) {
            fingerprintCallback.authenticate(cryptoObject);
        }
    }

    /**
     * Removing the pending restart first keeps a scan from starting again after listening was
     * stopped.
     */
    public void stopListening(){
        if (resetHandler != null) {
            resetHandler.removeCallbacks(restartRunnable);
        }
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && fingerprintCallback != null) {
            fingerprintCallback.cancel();
        }
    }

    public interface SuccessCallback {
        public void onSuccess();
    }

}
