package com.veldetro.drop.bluetooth.framework.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayloadCodecTest {

    @Test
    public void hexTextRoundTripsWithTheLockBytes() {
        byte[] bytes = {0x0A, 0x1B, (byte) 0xFF, 0x00};
        assertEquals("0A1BFF00", PayloadCodec.decode(bytes));
        assertArrayEquals(bytes, PayloadCodec.encode("0a1bff00"));
    }
}
