package com.veldetro.drop.bluetooth.lock.state.gatt.packet;

import com.veldetro.drop.bluetooth.lock.state.LockState;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

public class Packet {

    public byte messageType;
    public byte targetId;
    public byte subId;
    public byte payloadLength;
    public byte[] payload;
    public byte crcHigh;
    public byte crcLow;

    private boolean payloadValid = false;

    // Table of Payload Lengths
    public static HashMap<Byte, Integer> payloadLengths = new HashMap<Byte, Integer>();
    static {
        payloadLengths.put((byte) 0x50, 20);
        payloadLengths.put((byte) 0x51, 0);
        payloadLengths.put((byte) 0x52, 16);
        payloadLengths.put((byte) 0x53, 0);
        payloadLengths.put((byte) 0x54, 0);
        payloadLengths.put((byte) 0x55, 16);
        payloadLengths.put((byte) 0x60, 0);
        payloadLengths.put((byte) 0x1c, 16);
        payloadLengths.put((byte) 0x05, 0);
        payloadLengths.put((byte) 0x06, 0);
    }

    public Packet(byte messageType, byte[] deviceAuthInfo) {
        // When creating a new Packet object, we must know the messageType.
        this.messageType = messageType;
        byte payloadLength = payloadLengths.get(messageType).byteValue();

        byte targetId;
        byte subId;
        if (deviceAuthInfo != null) {
            targetId = deviceAuthInfo[0];
            subId = deviceAuthInfo[1];
        } else {
            targetId = PacketCrypto.randomByte();
            subId = PacketCrypto.randomByte();
        }

        this.targetId = targetId;
        this.subId = subId;
        this.payloadLength = payloadLength;

        if (this.payloadLength == 0) {
            this.payloadValid = true;
            short crc =  PacketCrypto.crc16(new byte[]{this.messageType, this.targetId, this.subId, this.payloadLength});
            this.crcHigh = (byte) ((crc >> 8) & 0xff);
            this.crcLow = (byte) (crc & 0xff);
        }
    }

    // Parse packet received from peripheral
    public Packet(byte[] message) throws PacketException {
        // Grab and verify payloadLength
        this.messageType = message[0];
        this.targetId = message[1];
        this.subId = message[2];
        this.payloadLength = message[3];
        if (this.payloadLength != payloadLengths.get(this.messageType)) {
            throw new PacketException("Received message where payload length does not match what was expected.");
        }
        // Ensure message.length == payloadLength + 6
        if (message.length != (this.payloadLength + 4 + 2)) {
            throw new PacketException("Message payloadLength and actual message length do not match.");
        }
        // Save payload

        this.payload = Arrays.copyOfRange(message, 4, 4 + this.payloadLength);

        // Save CRC
        this.crcHigh = message[message.length-2];
        this.crcLow = message[message.length-1];

        // Check Message CRC
        short receivedCrc = PacketCrypto.crc16(PacketCrypto.concat(new byte[]{this.messageType, this.targetId, this.subId, this.payloadLength}, this.payload));
        if ((((receivedCrc >> 8) & 0xff) != (this.crcHigh & 0xff)) || ((receivedCrc & 0xff) != (this.crcLow & 0xff))) {
            throw new PacketException("Message not received correctly, our CRC does not equal CRC in message. \n Our CRC: " + Integer.toHexString(receivedCrc) + " Theirs: " + Integer.toHexString(this.crcHigh) + Integer.toHexString(this.crcLow));
        }
        this.payloadValid = true;
    }

    public void buildLockCommand(String accessToken, LockState lockState) throws PacketException {
        byte[] payload = new byte[16];

        // set first 14 bytes to a random value
        SecureRandom rand = new SecureRandom();
        for (int k=0; k<(payload.length-2); k++) {
            payload[k] = (byte) rand.nextInt(255);
        }

        byte unlock_byte = lockState.equals(LockState.LOCK) ? (byte) 0x01 : (byte) 0x00;
        payload[5] = unlock_byte;

        // set last 2 bytes of payload to CRC
        byte[] partialPayload = Arrays.copyOf(payload, payload.length - 2);
        short payloadCrc = PacketCrypto.crc16(partialPayload);
        payload[payload.length-2] = (byte) ((payloadCrc >> 8) & 0xff);
        payload[payload.length-1] = (byte) (payloadCrc & 0xff);

        // AES encrypt the payload and set packet's payload to AES payload
        byte[] encryptedPayload = PacketCrypto.encryptAes(accessToken, payload);
        this.setPayload(encryptedPayload);
    }

    public void setPayload(byte[] payload) throws PacketException {
        if ( payload.length != this.payloadLength )
            throw new PacketException("Payload " + payload.length + "does not match this.payloadLength " + this.payloadLength);
        this.payload = payload;

        // Calculate Message CRC
        short crc = PacketCrypto.crc16(PacketCrypto.concat(new byte[]{this.messageType, this.targetId, this.subId, this.payloadLength}, this.payload));
        this.crcHigh = (byte) ((crc >> 8) & 0xff);
        this.crcLow = (byte) (crc & 0xff);

        this.payloadValid = true;
    }

    public byte[] toBytes() throws PacketException {
        if (!this.payloadValid) {
            throw new PacketException("Payload hasn't been set!");
        }
        byte[] message = new byte[4 + payloadLength + 2];
        message[0] = this.messageType;
        message[1] = this.targetId;
        message[2] = this.subId;
        message[3] = this.payloadLength;
        for (int k=0; k<this.payloadLength; k++) {
            message[4+k] = this.payload[k];
        }
        message[4+payloadLength] = this.crcHigh;
        message[4+payloadLength+1] = this.crcLow;
        return message;
    }

    public byte[] getAddress() {
        return new byte[]{targetId, subId};
    }

}
