/*
 * A Bluetooth device, known by name and address, that can open a PeripheralConnection and hold its
 * current PeripheralAction state. PeripheralManager stores these devices and asks each one for its
 * connection on every operation.
 */
package com.veldetro.drop.bluetooth.lock;

import android.content.Context;

import com.veldetro.drop.bluetooth.framework.BluetoothLeService;

public interface Peripheral {

    String getAddress();
    String getName();
    void setAddress(final String address);
    PeripheralConnection getConnection();
    PeripheralConnection connect(final Context context, final String address,
                                 final BluetoothLeService.ConnectionCallback callback);
    void setState(final PeripheralAction state);
    PeripheralAction getState();

}
