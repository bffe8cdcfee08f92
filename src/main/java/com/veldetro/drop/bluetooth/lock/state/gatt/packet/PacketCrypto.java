package com.veldetro.drop.bluetooth.lock.state.gatt.packet;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PacketCrypto {

    public static byte randomByte() {
        SecureRandom sr = new SecureRandom();
        return (byte) sr.nextInt(256);
    }

    // Reflected CRC-16 (polynomial 0xA001) update for one byte
    public static short crc16Update(short crc, byte value) {
        crc ^= value & 0xff;
        for (int i = 0; i < 8; i++) {
            crc = (short) (((crc & 1) == 1) ? ((crc & 0xFFFF) >>> 1) ^ 0xA001 : ((crc & 0xFFFF) >>> 1));
        }
        return crc;
    }

    public static short crc16(byte[] data) {
        short bCrc = 0;
        bCrc = crc16Update(bCrc, data[0]);
        for (int i = 1; i < data.length; i++) {
            bCrc = crc16Update(bCrc, data[i]);
        }
        return bCrc;
    }

    public static byte[] encryptAes(String key, byte[] payload) {
        try {
            // Create static 16 length Key bytes
            byte[] asciiKey = key.getBytes("US-ASCII");
            byte[] asciiKey16 = Arrays.copyOf(asciiKey, 16);

            SecretKeySpec skeySpec = new SecretKeySpec(asciiKey16, "AES");
            byte[] iv = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            Log.w("encryptAES", "Encrypting..." );
            return cipher.doFinal(payload);
        } catch (NoSuchPaddingException | UnsupportedEncodingException | InvalidAlgorithmParameterException
                | InvalidKeyException | BadPaddingException
                | NoSuchAlgorithmException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        int aLen = a.length;
        int bLen = b.length;
        byte[] c = new byte[aLen + bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

}
