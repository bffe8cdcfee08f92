package com.veldetro.drop.bluetooth.lock.state.gatt.vendor;

import android.content.Context;

import com.veldetro.drop.bluetooth.framework.BluetoothFramework;
import com.veldetro.drop.bluetooth.framework.BluetoothLeService;
import com.veldetro.drop.bluetooth.lock.DeviceType;
import com.veldetro.drop.bluetooth.lock.Peripheral;
import com.veldetro.drop.bluetooth.lock.PeripheralAction;
import com.veldetro.drop.bluetooth.lock.PeripheralConnection;
import com.veldetro.drop.bluetooth.lock.state.LockState;
import com.veldetro.drop.bluetooth.lock.auth.LockClient;
import com.veldetro.drop.bluetooth.log.LeLogger;

public class LockitronLock implements Peripheral, Comparable {

    private final LeLogger logger = BluetoothFramework.getLogger();
    private final String lockId;
    private String accessKey;
    private PeripheralAction state;
    private DeviceType type;
    private LockClient controller;

    public LockitronLock(String lockId) {
        logger.debug(this, "Create new Lockitron Lock object: " + lockId);
        this.lockId = lockId;
        this.type = DeviceType.LOCK_LOCKITRON;
        this.state = LockState.UNKNOWN;
    }

    public int compareToLock(LockitronLock other) {
        if (this == other) {
            return 0;
        }
        final int nameCompare = this.lockId.compareTo(other.getName());
        if (nameCompare != 0) {
            return nameCompare;
        }
        return 0;
    }

    @Override
    public PeripheralConnection connect(Context c, String token, BluetoothLeService.ConnectionCallback callback) {
        logger.debug(this, "createController: " + token);
        if (controller == null) {
            controller = new LockClient(c, token, callback);
        }
        return controller;
    }

    @Override
    public String getName() {
        return lockId;
    }

    @Override
    public void setAddress(String address) {
        accessKey = address;
    }

    @Override
    public String getAddress() {
        return accessKey;
    }

    @Override
    public void setState(PeripheralAction state) {
        this.state = state;
    }

    @Override
    public PeripheralAction getState() {
        return state;
    }

    @Override
    public int compareTo(Object another) {
        return compareToLock((LockitronLock) another);
    }

    @Override
    public PeripheralConnection getConnection() {
        return controller;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("\nLockitron Lock :").append(lockId)
                .append("\naccessKey=").append(accessKey)
                .append("\nstate=").append(state)
                .append("\ntype=").append(type.name())
                .append("\ncontroller=").append(controller)
                .toString();
    }
}
