/*
 * Holds the in-memory set of known devices keyed by device id and tells registered listeners when
 * that set changes. replaceDevices swaps in a fresh cloud list for one account and then notifies.
 * removeDevice and clearDevices also notify, while updateDeviceAttribute changes a stored device
 * silently. The list getters filter stored devices with Device2 type predicates, and all except
 * getAllDevices and getDevicesByGroup also drop devices of other accounts when V5 is on.
 */
package com.veldetro.myq.device;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.device.type.GatewayDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceRegistry {

    public interface DeviceListListener {
        void onDeviceListChanged();
    }

    /**
     * One entry per device id; storing a device with an existing id replaces the earlier one.
     */
    private final Map<String, Device2> devicesById = new HashMap<>();
    /**
     * Notified in registration order; a listener added twice is notified twice.
     */
    private final List<DeviceListListener> listeners = new ArrayList<>();
    public Map<String, Map<String, Device2>> devicesByGroup = new ArrayMap<>();

    /**
     * With the new API, only devices of the selected account are shown; with the old API, every
     * device is.
     */
    private boolean isVisibleToCurrentUser(Device2 device) {
        if ( AppServices.getPreferences().isV5Enabled() ) {
            return AppServices.getAppState().getSelectedAccountId().contentEquals(device.getAccountId());
        }
        return true;
    }
    private void storeDevice(Device2 device) {
        if (device != null) {
            devicesById.containsKey(device.getDeviceId());
            // put replaces any device previously stored under the same id.
            devicesById.put(device.getDeviceId(), device);
        }
    }

    private void removeDevicesForAccount(String accountId) {
        // Removal goes through the iterator, so the map can shrink while it is walked without a
        // ConcurrentModificationException.
        for (Iterator<String> iter = devicesById.keySet().iterator(); iter.hasNext(); ) {
            String deviceId = iter.next();
            Device2 device = findDeviceById(deviceId);
            if (device != null && device.getAccountId().contentEquals(accountId)) {
                iter.remove();
            }
        }
    }

    public Device2 findDeviceByTypeId(int myQDeviceId) {
        // Linear scan comparing getRank, where DeviceParser stores the MyQDeviceId; if ranks
        // repeat, whichever device HashMap iteration reaches first is returned.
        for (Iterator<String> iter = devicesById.keySet().iterator(); iter.hasNext(); ) {
            String deviceId = iter.next();
            Device2 device = findDeviceById(deviceId);
            if (device != null && device.getRank() == myQDeviceId) {
                return device;
            }
        }
        return null;
    }

    public synchronized Device2 findDeviceById(String deviceId) {
        return devicesById.get(deviceId);
    }

    public Device2 updateDeviceAttribute(String deviceId, String attribute, String attributeValue, String timeString) {
        // Writes the value with its time string onto the stored device and returns that device, or
        // null for an unknown id; listeners are not notified.
        Device2 device = devicesById.get(deviceId);
        if (device != null) {
            device.setAttributeWithTime(attribute, attributeValue, timeString);
        }
        return device;
    }

    /**
     * Returns the cloud devices treated as new, but stores all of them. A cloud device is left out
     * of the result only when a local copy exists and is offline, and the cloud device is
     * controllable, a structure, a lock, or on the same gateway. When there is no local copy, or
     * the local one is online, the cloud device is marked offline before being added.
     */
    public List<Device2> replaceDevices(String newAccountId, Device2[] cloudDevices) {
        List<Device2> addedDevices = new ArrayList<>();
        if (null != cloudDevices) {
            for (Device2 cloudDevice : cloudDevices) {
                // The account to purge comes from the cloud devices themselves: after the loop it
                // holds the last device's account id, and with an empty array the argument is
                // kept.
                newAccountId = cloudDevice.getAccountId();
                Device2 localDevice = findDeviceById(cloudDevice.getDeviceId());
                if (localDevice != null && !localDevice.isOnline()) {
                    if (cloudDevice.isControllable()
                            || cloudDevice.isStructure()
                            || cloudDevice.isLock()
                            || localDevice.getGatewayId().contentEquals(cloudDevice.getGatewayId())) {
                        continue;
                    }
                } else {
                    cloudDevice.setOnline(false);
                }
                addedDevices.add(cloudDevice);
            }
            // That account's old devices are removed before the new ones are stored, so devices
            // missing from the cloud list disappear while other accounts' devices stay.
            removeDevicesForAccount(newAccountId);
            for (Device2 newDevice : cloudDevices) {
                storeDevice(newDevice);
            }
            // Listeners fire once per replace and only for a non-null array; a null array changes
            // nothing and returns an empty list.
            notifyDeviceListChanged();
        }
        return addedDevices;
    }

    public void addListener(DeviceListListener listener) {
        listeners.add(listener);
    }

    public List<Device2> getAllDevices() {
        List<Device2> devices = new ArrayList<>();
        // A fresh list of every stored device across all accounts; changing it does not touch the
        // registry.
        devices.addAll(devicesById.values());
        return devices;
    }

    public List<Device2> getControllableDevices() {
        List<Device2> devices = new ArrayList<>();
        for (Iterator<String> iter = devicesById.keySet().iterator(); iter.hasNext(); ) {
            String deviceId = iter.next();
            Device2 device = findDeviceById(deviceId);
            if (device != null && device.isControllable() && isVisibleToCurrentUser(device)) {
                devices.add(devicesById.get(deviceId));
            }
        }
        return devices;
    }


    public List<Device2> getDevicesByGroup(String gatewayId) {
        List<Device2> devicesByGateway = new ArrayList<>();
        // The gateway id must itself be registered; otherwise the result is empty even if stored
        // devices reference it.
        Device2 gateway = findDeviceById(gatewayId);

        if (gateway != null) {
            for (Iterator<String> iter = devicesById.keySet().iterator(); iter.hasNext(); ) {
                String deviceId = iter.next();

                Device2 device = findDeviceById(deviceId);
                // Devices with a null gateway id are skipped.
                if (device != null && (device.getGatewayId() != null)) {
                    if (device.getGatewayId().contentEquals(gatewayId)) {
                        devicesByGateway.add(device);
                    }
                }
            }
        }
        return devicesByGateway;
    }

    public void removeListener(DeviceListListener listener) {
        listeners.remove(listener);
    }

    public List<Device2> getStructureDevices() {
        List<Device2> structures = new ArrayList<>();
        for (Device2 device : devicesById.values()) {
            if (device != null && device.isStructure() && isVisibleToCurrentUser(device)) {
                structures.add(device);
            }
        }
        return structures;
    }

    public void removeDevice(String deviceId) {
        // Listeners hear about a removal only when the id was present.
        if (devicesById.containsKey(deviceId)) {
            devicesById.remove(deviceId);
            notifyDeviceListChanged();
        }
    }

    public List<Device2> getBluetoothDevices() {
        List<Device2> devices = new ArrayList<>();
        for (Device2 device : devicesById.values()) {
            if (device != null && device.isBluetooth() && isVisibleToCurrentUser(device)) {
                devices.add(device);
            }
        }
        return devices;
    }

    public List<Device2> getLockDevices() {
        List<Device2> locks = new ArrayList<>();
        for (Device2 device : devicesById.values()) {
            if (device != null && device.isLock() && isVisibleToCurrentUser(device)) {
                locks.add(device);
            }
        }
        return locks;
    }

    public List<Device2> getUngroupedLocks() {
        List<Device2> locks = new ArrayList<>();
        for (Device2 device : devicesById.values()) {
            if (device != null && device.isLock() && isVisibleToCurrentUser(device)) {
                // A null or empty gateway id counts as ungrouped.
                if (TextUtils.isEmpty(device.getGatewayId())) {
                    locks.add(device);
                }
            }
        }
        return locks;
    }

    public List<Device2> getSpecialGateways() {
        List<Device2> devices = new ArrayList<>();
        for (Iterator<String> iter = devicesById.keySet().iterator(); iter.hasNext(); ) {
            String deviceId = iter.next();
            Device2 device = findDeviceById(deviceId);
            if (device != null && device.isControllable() && isVisibleToCurrentUser(device)) {
                // Each controllable, visible device is cast to GatewayDevice and kept only if
                // isReachable() returns true.
                GatewayDevice gatewayDevice = (GatewayDevice) device;
                if (gatewayDevice.isReachable()) {
                    devices.add(devicesById.get(deviceId));
                }
            }
        }
        return devices;
    }

    public List<Device2> getBridgeDevices() {
        List<Device2> devices = new ArrayList<>();
        for (Device2 device : devicesById.values()) {
            if (device != null && device.isBridge() && isVisibleToCurrentUser(device)) {
                devices.add(device);
            }
        }
        return devices;
    }

    public void clearDevices() {
        devicesById.clear();
        // Notifies even when the registry was already empty.
        notifyDeviceListChanged();
    }

    public void notifyDeviceListChanged() {
        // An index loop over the live list that skips null entries; a listener appended during
        // notification is reached in the same pass.
        for (int ii = 0; ii < listeners.size(); ii++) {
            DeviceListListener listener = listeners.get(ii);
            if (null != listener) {
                listener.onDeviceListChanged();
            }
        }
    }

}
