package com.veldetro.drop.bluetooth.lock.state.gatt.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PacketTest {

    @Test
    public void lockPacketIsFramedWithCrcAndParsesBack() throws Exception {
        Packet packet = new Packet((byte) 0x1C, new byte[]{7, 9});
        byte[] payload = new byte[16];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (i * 17);
        }
        packet.setPayload(payload);
        byte[] bytes = packet.toBytes();

        assertEquals(4 + 16 + 2, bytes.length);
        assertArrayEquals(new byte[]{0x1C, 7, 9, 16}, java.util.Arrays.copyOf(bytes, 4));
        short crc = PacketCrypto.crc16(java.util.Arrays.copyOf(bytes, 20));
        assertEquals((byte) (crc >> 8), bytes[20]);
        assertEquals((byte) crc, bytes[21]);

        Packet parsed = new Packet(bytes);
        assertEquals(0x1C, parsed.messageType);
        assertArrayEquals(new byte[]{7, 9}, parsed.getAddress());
        assertArrayEquals(payload, parsed.payload);

        bytes[10] ^= 1;
        try {
            new Packet(bytes);
            fail("a corrupted packet must fail its CRC check");
        } catch (PacketException expected) {
        }
    }

    @Test
    public void crc16IsReflectedPolyA001() {
        // CRC-16/ARC check value of "123456789"
        assertEquals((short) 0xBB3D, PacketCrypto.crc16("123456789".getBytes()));
    }
}
