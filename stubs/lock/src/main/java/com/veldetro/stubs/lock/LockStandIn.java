// Stand-in for a smart lock device at the Bluetooth boundary (test scope), not the lock itself.
package com.veldetro.stubs.lock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.veldetro.drop.bluetooth.lock.state.gatt.packet.Packet;
import com.veldetro.drop.bluetooth.lock.state.gatt.packet.PacketCrypto;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

/**
 * A smart lock at the Bluetooth boundary: it advertises under the lock service UUID and its serial
 * as name, offers the lock, encrypted-pipe and device-information services, and answers the app's
 * own packet format (Packet / PacketCrypto): HMAC-SHA1 challenge, status, lock/unlock packet 28,
 * keep-alive 96, and the pipe nonces. Tests that connect to it use @Config(shadows = LockGatt.class).
 */
public class LockStandIn {
    public static final UUID SERVICE = UUID.fromString("A1A51A18-7B77-47D2-91DB-34A48DCD3DE9");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    static final UUID COMMAND = UUID.fromString("1A53E107-58F7-47E5-A919-ACC9E05A908B");
    static final UUID RX = UUID.fromString("562E4701-C08E-4547-A7B0-908823260DF3");
    static final UUID STATUS = UUID.fromString("26397326-157C-4364-ACAD-E7441B43E3FC");
    static final UUID TX_READY = UUID.fromString("C2BEA3D2-AE33-4E9F-ABEE-E05377F8623F");
    static final UUID PIPE_SERVICE = UUID.fromString("0D08ECEC-99F7-48C5-AB62-EE2EC52D48B8");
    static final UUID READ_NONCE = UUID.fromString("0D08DEAF-99F7-48C5-AB62-EE2EC52D48B8");
    static final UUID RESPONSE = UUID.fromString("0D08DEAD-99F7-48C5-AB62-EE2EC52D48B8");
    static final UUID WRITE_NONCE = UUID.fromString("0D08DAEF-99F7-48C5-AB62-EE2EC52D48B8");
    static final UUID REQUEST = UUID.fromString("0D08DAED-99F7-48C5-AB62-EE2EC52D48B8");
    static final UUID INFO_SERVICE = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB");
    static final UUID REVISION = UUID.fromString("00002A28-0000-1000-8000-00805F9B34FB");

    private static final Map<String, LockStandIn> byAddress = new HashMap<>();

    public final String name;
    public final String address;
    private final String accessKey;
    private final String firmware;
    private volatile boolean locked;
    private boolean authenticated;
    private final byte[] challenge = new byte[16];
    private byte[] writeNonce;
    private byte[] readNonce;
    public final List<byte[]> requests = new ArrayList<>();
    public volatile int keepAlives;
    private BluetoothGatt gatt;
    private final List<BluetoothGattService> services = new ArrayList<>();

    public LockStandIn(String name, String address, String accessKey, String firmware, boolean locked) {
        this.name = name;
        this.address = address;
        this.accessKey = accessKey;
        this.firmware = firmware;
        this.locked = locked;
        BluetoothGattService lock = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(lock, COMMAND, BluetoothGattCharacteristic.PROPERTY_READ);
        add(lock, RX, BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(lock, STATUS, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        add(lock, TX_READY, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattService pipe = new BluetoothGattService(PIPE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(pipe, READ_NONCE, BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(pipe, RESPONSE, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        add(pipe, WRITE_NONCE, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        add(pipe, REQUEST, BluetoothGattCharacteristic.PROPERTY_WRITE);
        BluetoothGattService info = new BluetoothGattService(INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(info, REVISION, BluetoothGattCharacteristic.PROPERTY_READ);
        services.add(lock);
        services.add(pipe);
        services.add(info);
    }

    private static void add(BluetoothGattService s, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        s.addCharacteristic(c);
    }

    public boolean isLocked() {
        return locked;
    }

    /** Turning the thumb-turn by hand: the lock notifies a connected app. */
    public void turnByHand(boolean locked) {
        this.locked = locked;
        notifyStatus();
    }

    /** Puts this lock's advertisement in the radio's range: the next LE scan reports it. */
    public LockStandIn advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::attach);
        synchronized (byAddress) {
            byAddress.put(address, this);
        }
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, scanRecord(), -60, System.nanoTime()));
        return this;
    }

    /** Takes this lock out of the radio's range: later LE scans no longer report it. */
    public LockStandIn outOfRange() {
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        Set<ScanResult> heard = ReflectionHelpers.getField(scanner, "scanResults");
        heard.removeIf(r -> r.getDevice().getAddress().equals(address));
        return this;
    }

    /** Flags, the complete 128-bit service UUID list and the complete local name. */
    private ScanRecord scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2); out.write(0x01); out.write(0x06);
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        out.write(17); out.write(0x07); out.write(uuid.array(), 0, 16);
        byte[] n = name.getBytes();
        out.write(n.length + 1); out.write(0x09); out.write(n, 0, n.length);
        try {
            Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
            parse.setAccessible(true);
            return (ScanRecord) parse.invoke(null, (Object) out.toByteArray());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static LockStandIn at(String address) {
        synchronized (byAddress) {
            return byAddress.get(address);
        }
    }

    /** A new GATT connection from the app: offer the services and report the link as up. */
    private void attach(BluetoothGatt gatt) {
        this.gatt = gatt;
        authenticated = false;
        new SecureRandom().nextBytes(challenge);
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        for (BluetoothGattService s : services) {
            shadow.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) shadow.allowCharacteristicNotification(c);
        }
        shadow.notifyConnection(address); // reports STATE_CONNECTED to the app's callback, once
    }

    /** Before a read: the value this lock shows on the characteristic now. */
    void beforeRead(BluetoothGattCharacteristic c) {
        UUID u = c.getUuid();
        if (u.equals(STATUS)) {
            c.setValue(authenticated ? status() : challenge);
        } else if (u.equals(REVISION)) {
            c.setValue(firmware.getBytes());
        } else if (u.equals(WRITE_NONCE)) {
            writeNonce = new byte[8];
            new SecureRandom().nextBytes(writeNonce);
            c.setValue(writeNonce);
        }
    }

    /** A write from the app; returns the work to do after the write's own callback. */
    Runnable onWrite(BluetoothGattCharacteristic c) {
        UUID u = c.getUuid();
        byte[] v = c.getValue();
        if (u.equals(RX)) {
            return onPacket(v);
        } else if (u.equals(READ_NONCE)) {
            readNonce = v;
        } else if (u.equals(REQUEST)) {
            requests.add(v);
            return this::answerRequest;
        }
        return null;
    }

    private Runnable onPacket(byte[] bytes) {
        BluetoothGattCharacteristic command = characteristic(COMMAND);
        try {
            Packet p = new Packet(bytes);
            if (p.messageType == 80) {
                authenticated = Arrays.equals(p.payload, hmac(challenge));
                command.setValue(new Packet(authenticated ? (byte) 81 : (byte) 6, p.getAddress()).toBytes());
            } else if (p.messageType == 28 && authenticated) {
                byte[] plain = aes(Cipher.DECRYPT_MODE, p.payload);
                short crc = PacketCrypto.crc16(Arrays.copyOf(plain, 14));
                if (plain[14] == (byte) (crc >> 8) && plain[15] == (byte) crc) {
                    locked = plain[5] == 1;
                    return this::notifyStatus;
                }
            } else if (p.messageType == 96) {
                keepAlives++;
            }
        } catch (Exception e) {
            command.setValue(new byte[]{6, 0, 0, 0, 0, 0});
        }
        return null;
    }

    /** The lock's answer to a pipe request: AES over the read nonce, its state and the request. */
    private void answerRequest() {
        byte[] block = new byte[16];
        System.arraycopy(readNonce, 0, block, 0, Math.min(8, readNonce.length));
        block[8] = (byte) (locked ? 1 : 0);
        byte[] req = requests.get(requests.size() - 1);
        System.arraycopy(req, 0, block, 9, Math.min(7, req.length));
        notify(RESPONSE, aes(Cipher.ENCRYPT_MODE, block));
    }

    private void notifyStatus() {
        if (authenticated) notify(STATUS, status());
    }

    private void notify(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = characteristic(uuid);
        c.setValue(value);
        ShadowBluetoothGatt shadow = gatt == null ? null : Shadow.extract(gatt);
        if (shadow != null && shadow.isConnected() && shadow.getGattCallback() != null) {
            shadow.getGattCallback().onCharacteristicChanged(gatt, c);
        }
    }

    private byte[] status() {
        return new byte[]{0, (byte) (locked ? 1 : 0)};
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        for (BluetoothGattService s : services) {
            if (s.getCharacteristic(uuid) != null) return s.getCharacteristic(uuid);
        }
        return null;
    }

    private byte[] hmac(byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(accessKey.toLowerCase().getBytes("US-ASCII"), "HmacSHA1"));
        return mac.doFinal(data);
    }

    private byte[] aes(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(accessKey.getBytes("US-ASCII"), 16), "AES"),
                    new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
