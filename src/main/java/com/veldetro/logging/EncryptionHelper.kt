package com.veldetro.logging

import android.content.Context
import android.util.Base64
import com.scottyab.rootbeer.RootBeer
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.util.Arrays
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Orchestrator service for operating on string-based encryption and root detection.
 */
class EncryptionHelper(private val config: CipherConfig) {
    /** AES cipher */
    private var cipher: Cipher? = null

    /** AES IV spec */
    private var iv: IvParameterSpec? = null

    /** AES key */
    private var key: SecretKeySpec? = null

    /** If initialized or not */
    private var initialized: Boolean = false

    /**
     * Gets a SecretKey for a string
     *
     * @return A DES SecretKey for encrypting and decrypting, or null on failure
     */
    private fun createDesKey(): SecretKey? {
        var key: SecretKey? = null

        try {
            val bytes = ENCRYPTION_KEY.toByteArray(Charset.forName("UTF8"))
            val keySpec = DESKeySpec(bytes)
            val keySecretKeyFactory = SecretKeyFactory.getInstance("DES")
            key = keySecretKeyFactory.generateSecret(keySpec)
        } catch (e: InvalidKeyException) {
            AppLogger.error("Invalid key" + e.message)
        } catch (e: UnsupportedEncodingException) {
            AppLogger.error("Unsupported encoding " + e.message)
        } catch (e: NoSuchAlgorithmException) {
            AppLogger.error("No such algorithm " + e.message)
        } catch (e: InvalidKeySpecException) {
            AppLogger.error("Invalid key spec " + e.message)
        }
        return key
    }

    /**
     * Given a target string, encrypt string using DES (softer encryption)
     *
     * @param toEncrypt An input string
     * @return An encrypted string, or the input if it is null, empty or encryption failed
     */
    fun encryptSoft(toEncrypt: String?): String? {
        if (toEncrypt.isNullOrEmpty()) {
            return toEncrypt
        }

        AppLogger.log( AppLogger.LogLevel.DEBUG, "encrypting soft")

        var encryptedString = toEncrypt

        try {
            // create the cipher
            val ecipher = Cipher.getInstance("DES")

            ecipher.init(Cipher.ENCRYPT_MODE, createDesKey())

            val utf8 = toEncrypt.toByteArray()
            val enc = ecipher.doFinal(utf8)

            encryptedString = String(Base64.encode(enc, Base64.DEFAULT))
        } catch (e: Exception) {
            AppLogger.error("encrypt soft failed")
            // Don't throw an exception
        }
        return encryptedString
    }

    /**
     * Given the IV bytes, initialize the cipher / key
     */
    fun initAes(pin: ByteArray?) {
        if (initialized) return

        try {
            // init the AES cipher, iv-spec and key
            cipher = Cipher.getInstance(TRANSFORMATION)
            iv = IvParameterSpec(pin)
            key = SecretKeySpec(deriveKey(), AES)
            initialized = true
        } catch (e: NoSuchAlgorithmException) {
            AppLogger.error("No such algorithm " + e.message)
        } catch (e: NoSuchPaddingException) {
            AppLogger.error("No such padding " + e.message)
        }
    }

    /**
     * Hash the configured passphrase with SHA-256 and take KEY_SIZE_BYTES bytes from the
     * configured offset to produce the key for AES
     *
     * @return The derived key
     */
    fun deriveKey(): ByteArray {
        var derivedKey = ByteArray(0)
        try {
            derivedKey = config.secretPassphrase.toByteArray(Charset.forName(UTF))
            val digest = MessageDigest.getInstance("SHA-256")
            derivedKey = digest.digest(derivedKey)
            derivedKey = Arrays.copyOfRange(
                derivedKey,
                config.secretPassphraseOffset,
                config.secretPassphraseOffset + KEY_SIZE_BYTES
            )
        } catch (e: UnsupportedEncodingException) {
            AppLogger.error("Unsupported Encoding " + e.message)
        } catch (e: NoSuchAlgorithmException) {
            AppLogger.error("No Such Algorithm " + e.message)
        }
        return derivedKey
    }

    /**
     * Given a target encrypted string, decrypt the string using DES (softer decryption)
     *
     * @param toDecrypt An input string
     * @return the decrypted string
     */
    fun decryptSoft(toDecrypt: String?): String? {
        if (toDecrypt.isNullOrEmpty()) {
            return toDecrypt
        }
        AppLogger.debug( "decrypting soft")
        var decryptedString = ""

        try {
            // create the cipher
            val dcipher = Cipher.getInstance("DES")

            dcipher.init(Cipher.DECRYPT_MODE, createDesKey())

            val dec = Base64.decode(toDecrypt.toByteArray(), Base64.DEFAULT)
            val utf8 = dcipher.doFinal(dec)
            decryptedString = String(utf8)
        } catch (e: Exception) {
            AppLogger.error("decrypt soft failed")
        }

        return decryptedString
    }

    /**
     * Encrypt a string using AES with the derived key
     *
     * @param toEncrypt The input string
     * @param pin the bytes used as the AES IV
     * @return The encrypted string
     */
    fun encryptHard(toEncrypt: String?, pin: ByteArray?): String? {
        if (toEncrypt.isNullOrEmpty()) {
            return toEncrypt
        }
        AppLogger.debug(  "encrypting strong")
        val encryptedString: String
        try {
            initAes(pin)

            cipher!!.init(Cipher.ENCRYPT_MODE, key, iv)
            val utf8 = toEncrypt.toByteArray()
            val enc = cipher!!.doFinal(utf8)

            encryptedString = String(Base64.encode(enc, Base64.DEFAULT))
            return encryptedString
        } catch (e: BadPaddingException) {
            AppLogger.error("encrypt hard failed, bad padding " + e.message)
        } catch (e: InvalidKeyException) {
            AppLogger.error("encrypt hard failed, invalid key " + e.message)
        } catch (e: IllegalBlockSizeException) {
            AppLogger.error("encrypt hard failed, illegal block size " + e.message)
        } catch (e: InvalidAlgorithmParameterException) {
            AppLogger.error("encrypt hard failed, invalid algorithm parameter " + e.message)
        }

        return ""
    }

    /**
     * Decrypt a string that was encrypted with AES and the derived key
     *
     * @param toDecrypt The encrypted string
     * @param pin the bytes used as the AES IV
     * @return The decrypted string
     */
    fun decryptHard(toDecrypt: String?, pin: ByteArray?): String? {
        if (toDecrypt.isNullOrEmpty()) {
            return toDecrypt
        }
        AppLogger.debug( "decrypting hard")
        try {
            initAes(pin)

            cipher!!.init(Cipher.DECRYPT_MODE, key, iv)
            val dec = Base64.decode(toDecrypt.toByteArray(), Base64.DEFAULT)
            val utf8 = cipher!!.doFinal(dec)
            return String(utf8)
        } catch (e: BadPaddingException) {
           AppLogger.error("decrypt failed, bad padding " + e.message)
        } catch (e: InvalidKeyException) {
            AppLogger.error("decrypt failed, invalid key " + e.message)
        } catch (e: IllegalBlockSizeException) {
            AppLogger.error("decrypt failed, illegal block size " + e.message)
        } catch (e: InvalidAlgorithmParameterException) {
            AppLogger.error("decrypt failed, invalid algorithm " + e.message)
        }

        return ""
    }

    class CipherConfig(val secretPassphrase: String, val secretPassphraseOffset: Int)

    companion object {
        private const val ENCRYPTION_KEY = "DES_KEY_PLACEHOLDER"
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
        private const val AES = "AES"
        private const val UTF = "UTF-8"
        private const val KEY_SIZE_BYTES = 32

        private fun hasRootSignals(rootDetector: RootBeer): Boolean = rootDetector.checkForBinary("su") || rootDetector.detectRootManagementApps() || rootDetector.detectPotentiallyDangerousApps() || rootDetector.detectTestKeys() || rootDetector.checkForDangerousProps() || rootDetector.checkForRWPaths() || rootDetector.checkSuExists()

        /**
         * Method to check if the device is rooted or not.
         */
        @JvmStatic
        fun isRooted( context: Context): Boolean {
            val rootDetector = RootBeer(context)
            return rootDetector.isRooted() || hasRootSignals(rootDetector)
        }

        /**
         * Runs the root signal checks if softCheck is true
         * Otherwise runs no check and returns false
         */
        @JvmStatic
        fun isRootedIf( context: Context, softCheck: Boolean): Boolean = softCheck && hasRootSignals(RootBeer(context))

        @JvmStatic
        fun isRootedStrict( context: Context): Boolean {
            val rootDetector = RootBeer(context)
            return hasRootSignals(rootDetector)
        }

        @JvmStatic
        fun isRootedSimple( context: Context): Boolean = RootBeer(context).isRooted()

        @JvmStatic
        fun isRootedExtended( context: Context): Boolean = RootBeer(context).checkForDangerousProps()
    }
}
