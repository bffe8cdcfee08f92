package com.veldetro.drop.bluetooth.framework.command;

/**
 * Converts encrypted pipe values between the lock's raw bytes and the hex text the server
 * exchanges (the write nonce also travels in a URL path, so it must be URL-safe).
 */
public final class PayloadCodec {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private PayloadCodec() {
    }

    /**
     * Hex text (either case) to bytes; throws IllegalArgumentException for text that is not hex.
     */
    public static byte[] encode(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd hex length: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not hex: " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * Bytes to upper-case hex text.
     */
    public static String decode(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0F];
            hex[2 * i + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(hex);
    }
}
