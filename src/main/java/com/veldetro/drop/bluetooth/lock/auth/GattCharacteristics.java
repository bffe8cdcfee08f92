package com.veldetro.drop.bluetooth.lock.auth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

public class GattCharacteristics {

    private BluetoothGattCharacteristic commandCharacteristic;
    private BluetoothGattCharacteristic responseCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic indicateCharacteristic;

    private BluetoothGattCharacteristic keyCharacteristic;
    private BluetoothGattCharacteristic statusCharacteristic;
    private BluetoothGattCharacteristic bondCharacteristic;
    private BluetoothGattCharacteristic pairCharacteristic;
    private BluetoothGattCharacteristic deviceNameCharacteristic;

    public GattCharacteristics(List<BluetoothGattService> services) {
        assignPairingCharacteristics(services);
        assignLockCharacteristics(services);
        assignDeviceNameCharacteristic(services);
    }

    private void assignLockCharacteristics(List<BluetoothGattService> services) {
        for(BluetoothGattService service : services){
            for(BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if (c.getUuid().toString().equalsIgnoreCase("1A53E107-58F7-47E5-A919-ACC9E05A908B")) {
                    commandCharacteristic = c;
                } else if (c.getUuid().toString().equalsIgnoreCase("562E4701-C08E-4547-A7B0-908823260DF3")) {
                    notifyCharacteristic = c;
                } else if (c.getUuid().toString().equalsIgnoreCase("26397326-157C-4364-ACAD-E7441B43E3FC")) {
                    indicateCharacteristic = c;
                } else if (c.getUuid().toString().equalsIgnoreCase("C2BEA3D2-AE33-4E9F-ABEE-E05377F8623F")) {
                    responseCharacteristic = c;
                }
            }
        }
    }

    private void assignPairingCharacteristics(List<BluetoothGattService> services) {
        for(BluetoothGattService service : services){
            if(service.getUuid().toString().equalsIgnoreCase("0D08ECEC-99F7-48C5-AB62-EE2EC52D48B8")){
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    if (c.getUuid().toString().equalsIgnoreCase("0D08DEAF-99F7-48C5-AB62-EE2EC52D48B8")) {
                        keyCharacteristic = c;
                    } else if (c.getUuid().toString().equalsIgnoreCase("0D08DEAD-99F7-48C5-AB62-EE2EC52D48B8")) {
                        statusCharacteristic = c;
                    } else if (c.getUuid().toString().equalsIgnoreCase("0D08DAEF-99F7-48C5-AB62-EE2EC52D48B8")) {
                        bondCharacteristic = c;
                    } else if (c.getUuid().toString().equalsIgnoreCase("0D08DAED-99F7-48C5-AB62-EE2EC52D48B8")) {
                        pairCharacteristic = c;
                    }
                }
            }
        }
    }

    private void assignDeviceNameCharacteristic(List<BluetoothGattService> services) {
        for(BluetoothGattService service : services){
            if(service.getUuid().toString().equalsIgnoreCase("0000180A-0000-1000-8000-00805F9B34FB")){
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    if (c.getUuid().toString().equalsIgnoreCase("00002A28-0000-1000-8000-00805F9B34FB")) {
                        deviceNameCharacteristic = c;
                        // the first match ends the search over all services
                        return;
                    }
                }
            }
        }
    }

    public BluetoothGattCharacteristic getCommandCharacteristic() {
        return commandCharacteristic;
    }

    public BluetoothGattCharacteristic getResponseCharacteristic() {
        return responseCharacteristic;
    }

    public BluetoothGattCharacteristic getNotifyCharacteristic() {
        return notifyCharacteristic;
    }

    public BluetoothGattCharacteristic getIndicateCharacteristic() {
        return indicateCharacteristic;
    }

    public BluetoothGattCharacteristic getKeyCharacteristic() {
        return keyCharacteristic;
    }

    public BluetoothGattCharacteristic getStatusCharacteristic() {
        return statusCharacteristic;
    }

    public BluetoothGattCharacteristic getBondCharacteristic() {
        return bondCharacteristic;
    }

    public BluetoothGattCharacteristic getPairCharacteristic() {
        return pairCharacteristic;
    }

    public BluetoothGattCharacteristic getDeviceNameCharacteristic() {
        return deviceNameCharacteristic;
    }

    public boolean hasPairingCharacteristics() {
        return statusCharacteristic != null && keyCharacteristic != null && pairCharacteristic != null && bondCharacteristic != null;
    }

    public boolean hasDeviceNameCharacteristic() {
        return deviceNameCharacteristic != null;
    }
}
