// Stand-in for a smart lock device at the Bluetooth boundary (test scope), not the lock itself.
package com.veldetro.stubs.lock;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** The phone's GATT client wired to the lock stand-in at the other end of the link. */
@Implements(BluetoothGatt.class)
public class LockGatt extends ShadowBluetoothGatt {
    @RealObject private BluetoothGatt real;

    private LockStandIn peer() {
        return LockStandIn.at(real.getDevice().getAddress());
    }

    @Override
    public boolean readIncomingCharacteristic(BluetoothGattCharacteristic c) {
        if (peer() != null) peer().beforeRead(c);
        return super.readIncomingCharacteristic(c);
    }

    @Override
    public boolean writeIncomingCharacteristic(BluetoothGattCharacteristic c) {
        Runnable after = peer() == null ? null : peer().onWrite(c);
        boolean ok = super.writeIncomingCharacteristic(c);
        if (after != null) after.run();
        return ok;
    }
}
