package com.veldetro.drop.bluetooth.lock.state.gatt.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.veldetro.drop.bluetooth.lock.state.LockState;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PacketCryptoTest {

    // AES/CBC/NoPadding, zero IV, key = the access key's first 16 ASCII bytes, zero-padded
    private static byte[] decrypt(String accessKey, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(accessKey.getBytes("US-ASCII"), 16), "AES"),
                new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    @Test
    public void lockCommandPayloadDecryptsWithTheAccessKey() throws Exception {
        String accessKey = "shortKey1";
        Packet packet = new Packet((byte) 0x1C, new byte[]{1, 2});
        packet.buildLockCommand(accessKey, LockState.LOCK);

        byte[] plain = decrypt(accessKey, packet.payload);
        assertEquals(1, plain[5]);
        short crc = PacketCrypto.crc16(Arrays.copyOf(plain, 14));
        assertArrayEquals(new byte[]{(byte) (crc >> 8), (byte) crc}, Arrays.copyOfRange(plain, 14, 16));

        byte[] block = new byte[16];
        block[3] = 42;
        assertArrayEquals(block, decrypt("abcdefghijklmnopqrst", PacketCrypto.encryptAes("abcdefghijklmnopqrst", block)));
    }
}
