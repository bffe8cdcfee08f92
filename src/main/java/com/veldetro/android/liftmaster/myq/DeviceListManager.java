/*
 * Keeps the account's device list. It fetches the list through the server config, stores it in a
 * DeviceRegistry, and hands out sorted views of it: by type rank, by name, or grouped under
 * gateways. A reply travels requestDeviceStatus → notifyDeviceList → processDeviceList, which
 * replaces the registry contents, requests names for unnamed devices, passes the list to the BLE
 * state manager and stamps the refresh time. Failures go to checkRefreshTimeout, which clears the
 * loaded flag once 30 s pass without a success. scheduleRefresh starts a task that reposts itself
 * every 10 s on a Handler until cancelRefresh. Tile presenters are cached weakly per device id and
 * pruned when their device disappears.
 */
package com.veldetro.android.liftmaster.myq;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.veldetro.api.client.DeviceClient;
import com.veldetro.account.device.DeviceAttributeClient;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.api.device.CameraRegistration;
import com.veldetro.api.device.SessionInfo;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.DeviceRegistry;
import com.veldetro.myq.view.DeviceTilePresenter;
import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DeviceListManager implements DeviceClient.DeviceDetailsCallback {

    /**
     * The list passed on is whatever processDeviceList produced, so it is null when the reply
     * carried no devices or was not a success.
     */
    public interface DeviceListListener {
        void onDeviceListComplete(ApiResponse response, List<Device2> devices);
    }

    // The result of the name update is not used.
    private static void ignore(boolean issue) {
    }

    private static final AddedTimeComparator addedTimeOrder = new AddedTimeComparator();

    /**
     * Keyed by device id; weak references let presenters be collected once no screen holds them,
     * and getDeviceView rebuilds them on demand.
     */
    final private Map<String, WeakReference<DeviceTilePresenter>> viewCache = new HashMap<>();
    /**
     * Milliseconds of the last successful reply or scheduleRefresh call; starts at 0, so a timeout
     * check before any success clears the loaded flag.
     */
    private long lastRefreshTime = 0;
    private boolean deviceListLoaded = false;
    /**
     * A no-argument Handler binds to the looper of the thread that builds this manager, so that
     * thread needs a Looper and the refresh task runs on it.
     */
    private final Handler handler = new Handler();
    /**
     * The fetch is asynchronous, so the timeout check that follows it tests the time of an earlier
     * reply, not the one just requested; the task keeps running only because it reposts itself.
     */
    private final Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            refreshDeviceList(null);
            checkRefreshTimeout();
            handler.postDelayed(this, 10000);
        }
    };
    private final DeviceRegistry store = new DeviceRegistry();


    /**
     * Tries baseName, then "baseName (2)", "(3)" and so on, recursing whenever another device
     * (different id) already has exactly that name; the device itself is skipped, so it may keep
     * its own name. Example: with others named "Garage" and "Garage (2)", copy 1 clashes, copy 2
     * clashes, and "Garage (3)" is returned.
     */
    private String makeUniqueName(String deviceId, String baseName, List<Device2> devices, int copyNumber) {

        String numText = (copyNumber == 1) ? "" : String.format(" (%s)", copyNumber);

        String newName = baseName + numText;

        for (Device2 device : devices) {
            if (!deviceId.equals(device.getDeviceId())) {
                if (device.getName().equals(newName)) {
                    return makeUniqueName(deviceId, baseName, devices, copyNumber + 1);
                }
            }
        }
        return newName;
    }


    /**
     * Returns the registry's new list on success and null otherwise.
     */
    private List<Device2> processDeviceList(ApiResponse response, Device2[] devices) {

        List<Device2> newDevices = null;

        // A null device array means no list at all; only one specific return code is acted on
        // below, and any other such failure just returns null.
        if (devices != null) {

            for (Device2 dev : devices) {
                if (dev != null) {
                    AppLogger.debug(this, dev.toString());
                }
            }

            if (response.isSuccess()) {

                // Set on any successful reply; only checkRefreshTimeout sets it back to false.
                deviceListLoaded = true;
                // The registry swaps its whole contents for this reply, keyed by the response's
                // security token.
                newDevices = loadDevices(response.getSecurityToken(), devices);

                // Each device without a display name gets a name request.
                for (Device2 device : newDevices) {
                    ensureDeviceRegistered(device);
                }
                AppServices.getBleStateManager().addDevices(newDevices);

                // This stamp is what the 30-second timeout is measured from.
                lastRefreshTime = System.currentTimeMillis();

            } else {
                // A failed reply that still carried an array only runs the timeout check, which
                // also notifies registry listeners.
                checkRefreshTimeout();
            }

            // Runs after both success and failure, so presenters of devices no longer known are
            // dropped either way.
            removeStaleViews();

        } else {

            // For this return code the current rule details are saved as the previous account, the
            // 10-second refresh loop is (re)started and the error message is kept in app state.
            if (response.getReturnCode().equals("404.401")) {

                AppServices.getAppState().setPreviousAccount(AppServices.getAppState().getRuleDetails());
                scheduleRefresh();
                AppServices.getAppState().setLastErrorMessage(response.getErrorMessage());
            }

        }

        return newDevices;
    }


    private List<Device2> loadDevices(String securityToken, Device2[] devices) {

        return store.replaceDevices(securityToken, devices);

    }

    /**
     * Sorts the given list in place and returns that same instance.
     */
    private List<Device2> sortByName(List<Device2> devices) {

        Collections.sort(devices, new NameComparator());
        return devices;
    }

    /**
     * Each notify helper forwards only when the caller is non-null, so public methods accept a
     * null callback.
     */
    static private void notifyEventsListComplete(DeviceClient.MivEventsCallback caller, ApiResponse response, List miv) {

        if (caller != null) {
            caller.onGetMivEventsListComplete(response, miv);
        }

    }

    static private void notifyLoginComplete(DeviceClient.MivLoginCallback caller, ApiResponse response, SessionInfo info) {

        if (caller != null) {
            caller.onGetMivLoginComplete(response, info);
        }

    }

    static private void notifyRegisterCameraResult(DeviceClient.CameraRegisteredCallback caller,
                                                   CameraRegistration result) {
        if (caller != null) {
            caller.onRegisterCameraComplete(result);
        }
    }

    static private void notifyRegisterCameraDone(DeviceClient.CameraResultCallback caller,
                                                 ApiResponse registrationResult) {
        if (caller != null) {
            caller.onRegisterCameraComplete(registrationResult);
        }
    }

    /**
     * Picks the pool getUniqueName checks; ALL falls into the default branch, which uses
     * getDevices().
     */
    public enum DeviceFilter {
        NON_GATEWAY,
        GATEWAY,
        ALL
    }

    /**
     * Versions 2, 17 and 7 share one rank. That group sorts first, then 9, 5, 3, 11 and 13.
     * Devices of the same rank sort by upper-cased display name. Two different versions outside
     * this list sort by ascending version number.
     */
    static class TypeComparator implements Comparator {

        public int compare(Object arg1, Object arg2) {

            Device2 dev1 = (Device2) arg1;
            Device2 dev2 = (Device2) arg2;

            int type1 = dev1.getVersion();
            int type2 = dev2.getVersion();

            if (type1 == 2 || type1 == 17 || type1 == 7) {
                type1 = 2;
            }

            if (type2 == 2 || type2 == 17 || type2 == 7) {
                type2 = 2;
            }

            if (type1 == type2) {
                // Same rank: display names (which need the application context) compared
                // upper-cased in the default locale, so case does not affect order.
                return dev1.getDisplayName(AppServices.getApplication().getApplicationContext()).toUpperCase(Locale.getDefault())
                        .compareTo(dev2.getDisplayName(AppServices.getApplication().getApplicationContext()).toUpperCase(Locale.getDefault()));
            } else {
                // Example: versions 17 and 9 become 2 and 9, so this branch returns -1 and the
                // version-17 device comes first; versions 4 and 20 match no listed rank and fall
                // through to Integer.compare, giving -1.
                if (type1 == 2) {
                    return -1;
                } else if (type2 == 2) {
                    return 1;
                } else if (type1 == 9) {
                    return -1;
                } else if (type2 == 9) {
                    return 1;
                } else if (type1 == 5) {
                    return -1;
                } else if (type2 == 5) {
                    return 1;
                } else if (type1 == 3) {
                    return -1;
                } else if (type2 == 3) {
                    return 1;
                } else if (type1 == 11) {
                    return -1;
                } else if (type2 == 11) {
                    return 1;
                } else if (type1 == 13) {
                    return -1;
                } else if (type2 == 13) {
                    return 1;
                } else {
                    return Integer.compare(type1, type2);
                }
            }
        }
    }

    /**
     * Case-insensitive display-name order in the default locale; every name-sorted getter here
     * uses it.
     */
    static class NameComparator implements Comparator {

        public int compare(Object arg1, Object arg2) {

            Device2 dev1 = (Device2) arg1;
            Device2 dev2 = (Device2) arg2;

            return dev1.getDisplayName(AppServices.getApplication()).toUpperCase(Locale.getDefault()).
                    compareTo(dev2.getDisplayName(AppServices.getApplication()).toUpperCase(Locale.getDefault()));

        }
    }

    /**
     * Newest first: the "addedtime" attributes are parsed as longs and the comparison negated.
     * Example: 200 vs 100 gives -1, so 200 sorts first. A missing attribute reads as "0" and sorts
     * last; non-numeric text throws NumberFormatException.
     */
    static class AddedTimeComparator implements Comparator {

        public int compare(Object arg1, Object arg2) {

            Device2 dev1 = (Device2) arg1;
            Device2 dev2 = (Device2) arg2;

            String time1 = dev1.getAttribute("addedtime", "0");
            String time2 = dev2.getAttribute("addedtime", "0");

            Long t1 = Long.valueOf(time1);
            Long t2 = Long.valueOf(time2);

            return -t1.compareTo(t2);
        }
    }

    private void notifyDeviceList(DeviceListListener caller, ApiResponse response, Device2[] devices) {

        // Processed before the caller hears of it, so the listener sees the registry already
        // updated.
        List<Device2> allDevices = processDeviceList(response, devices);

        if (caller != null) {
            caller.onDeviceListComplete(response, allDevices);
        }
    }

    /**
     * Exact, case-sensitive match. Unlike makeUniqueName, no device is skipped, so a device's own
     * current name counts as taken.
     */
    private boolean isNameAvailable(List<Device2> devices, String name) {
        for (Device2 device : devices) {
            if (device.getName().equals(name)) {
                return false;
            }
        }
        return true;
    }


    private static List<Device2> sortByType(List<Device2> devices) {

        Collections.sort(devices, new TypeComparator());
        return devices;
    }

    /**
     * Checks every ordered pair, so the cost grows with the square of the list size. Same-id pairs
     * are skipped so a device never matches itself; it returns true at the first two distinct ids
     * sharing an exact name.
     */
    private boolean hasDuplicateName(List<Device2> devices) {

        for (Device2 dev1 : devices) {
            for (Device2 dev2 : devices) {
                if (!dev1.getDeviceId().equals(dev2.getDeviceId())) {
                    if (dev1.getName().equals(dev2.getName()))
                        return true;
                }
            }
        }
        return false;
    }

    private void checkRefreshTimeout() {
        // Only a gap of more than 30000 ms since the last success clears the loaded flag.
        if (System.currentTimeMillis() - lastRefreshTime > 30000) {
            deviceListLoaded = false;
            AppLogger.debug(this, "Get Device List failed");
        }

        // Registry listeners are notified on every call, whether or not the timeout passed.
        store.notifyDeviceListChanged();
    }

    /**
     * Looks each cached id up through Device2.findDevice, not through this manager's registry, and
     * removes through the iterator so the map can change during the walk.
     */
    private void removeStaleViews() {

        Iterator<Map.Entry<String, WeakReference<DeviceTilePresenter>>> it = viewCache.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry<String, WeakReference<DeviceTilePresenter>> pair = it.next();

            Device2 device = Device2.findDevice(pair.getKey());

            if (device == null) {
                it.remove();
            }

        }
    }


    /**
     * Looks up by device type id, not by device id; the registry decides which device it returns
     * when several share a type.
     */
    public Device2 getDevice(int DeviceTypeId) {

        return store.findDeviceByTypeId(DeviceTypeId);
    }

    public Device2 updateDeviceAttribute(String deviceId, String attributeName, String value, String updateTime) {

        return store.updateDeviceAttribute(deviceId, attributeName, value, updateTime);
    }


    /**
     * A live cached presenter is reused as-is, keeping the activity it was first built with; the
     * activity argument matters only when a new presenter is created.
     */
    public DeviceTilePresenter getDeviceView(Device2 device, Activity activity) {
        String deviceId = device.getDeviceId();

        WeakReference<DeviceTilePresenter> viewReference = viewCache.get(deviceId);
        DeviceTilePresenter view;

        if (viewReference == null || viewReference.get() == null) {

            view = new DeviceTilePresenter(device, activity);
            viewReference = new WeakReference<>(view);
            viewCache.put(deviceId, viewReference);
        }

        return viewReference.get();
    }

    /**
     * An unknown id makes getDeviceById return null; the resulting NullPointerException (or one
     * raised inside getDisplayName) is logged at priority 6 with the id as tag, and "Device:" plus
     * the id is returned.
     */
    public String getDeviceName(String deviceId, Context ctx) {

        try {
            return getDeviceById(deviceId).getDisplayName(ctx);
        } catch (NullPointerException e) {
            Crashlytics.log(6, deviceId, e.getMessage());
            AppLogger.debug(this, "Invalid device id: " + deviceId);
            return "Device:" + deviceId;
        }

    }

    public String getUniqueName(String deviceId, String baseName, DeviceFilter filter) {

        List<Device2> newDevices;

        switch (filter) {
            case NON_GATEWAY:
                newDevices = getNonGatewayDevices();
                break;
            case GATEWAY:
                newDevices = getGatewayDevices();
                break;
            default:
                newDevices = getDevices();
                break;
        }

        // Numbering always starts at copy 1, so the plain base name is tried first.
        return makeUniqueName(deviceId, baseName, newDevices, 1);
    }


    /**
     * Builds the type-sorted groups of each gateway in gateway-name order. If includeShared is set
     * and bridge devices exist, the bridge list is returned instead and the groups are discarded.
     */
    public List<Device2> getDevices(boolean includeShared) {

        List<Device2> gatewayDevices = getGatewayDevices();
        List<Device2> displayDevices = new ArrayList<>();

        if (gatewayDevices != null && !gatewayDevices.isEmpty()) {
            for (Device2 device : gatewayDevices) {
                List<Device2> subList = getDevicesByGroup(device.getDeviceId());

                displayDevices.addAll(sortByType(subList));
            }
        }

        if (includeShared && !getBridgeDevices().isEmpty()) {

            return getBridgeDevices();
        }

        return displayDevices;
    }


    public void refreshDevices() {
        refreshDeviceList(null);
    }

    public void refreshDeviceList(DeviceListListener callback) {

        // The selected account id is what is sent as the security token.
        requestDeviceStatus(AppServices.getAppState().getSelectedAccountId(), callback);
    }

    public void requestDeviceStatus(String securityToken, DeviceListListener callback) {

        // The reply comes back through this lambda, which captures the caller's listener, not
        // through this class's own onGetDeviceDetailsListComplete.
        AppServices.getServerConfig().getDeviceList(securityToken,
                (DeviceClient.DeviceDetailsCallback) (response, devices) -> notifyDeviceList(callback, response, devices));
    }


    /**
     * Does nothing in monitor-only mode, for auxiliary devices, or when a display name already
     * exists. Otherwise it sends a name request with the device id, its rank and its
     * getErrorMessage text, and discards the result.
     */
    public void ensureDeviceRegistered(Device2 device) {

        if (!AppServices.getPreferences().isMonitorOnlyMode()) {

            if (!device.isAuxiliaryType()) {

                if (device.getDisplayName(AppServices.getApplication().getApplicationContext()).isEmpty()) {
                    DeviceAttributeClient client = new DeviceAttributeClient(false);
                    client.setDeviceName(device.getDeviceId(), device.getRank(), device.getErrorMessage(AppServices.getApplication().getApplicationContext()),
                            DeviceListManager::ignore);
                }
            }
        }

    }

    public void addListener(DeviceRegistry.DeviceListListener listener) {
        store.addListener(listener);
    }

    public void removeDevice(String deviceId) {
        store.removeDevice(deviceId);
    }

    public void registerCamera(String cameraId, DeviceClient.CameraRegisteredCallback callback) {

        AppServices.getServerConfig().registerCamera(cameraId,
                (DeviceClient.CameraRegisteredCallback) result -> notifyRegisterCameraResult(callback, result));
    }

    public void registerCameraWithResponse(String cameraId, DeviceClient.CameraResultCallback callback) {

        AppServices.getServerConfig().registerCameraWithResponse(cameraId,
                (DeviceClient.CameraResultCallback) response -> notifyRegisterCameraDone(callback, response));
    }

    /**
     * Adds sharedDeviceId to the comma-separated "devices" attribute of the given device; an
     * unknown own id does nothing. Example: "a,b" plus "c" gives the three ids in hash-set order,
     * and "a,b" plus "a" stays two ids. With no attribute yet, it becomes just the shared id.
     */
    public void linkDevice(String myDeviceId, String sharedDeviceId) {

        Device2 myDevice = getDeviceById(myDeviceId);

        if (myDevice == null) {
            return;
        }

        String devString = myDevice.getAttribute("devices", null);

        if (devString != null) {

            String[] devIds = devString.split(",");
            Set<String> sharedIds = new HashSet<>(Arrays.asList(devIds));

            sharedIds.add(sharedDeviceId);

            StringBuilder sb = new StringBuilder();

            for (String id : sharedIds) {
                sb.append(id).append(",");
            }

            // The set always holds at least the added id, so the builder is never empty and this
            // drops exactly the trailing comma.
            sharedDeviceId = sb.substring(0, sb.length() - 1);
        }

        myDevice.setStringAttribute("devices", sharedDeviceId);

    }


    public void loadMivEvents(String mivSerialNumber, String auxiliarySerialNumber, int fromPage, int pageLen, DeviceClient.MivEventsCallback callback) {

        AppServices.getServerConfig().getMivEvents(mivSerialNumber, auxiliarySerialNumber, fromPage, pageLen,
                (response, events) -> notifyEventsListComplete(callback, response, events));
    }

    public void loginToMiv(String mivSerialNumber, String mivId, DeviceClient.MivLoginCallback callback) {

        AppServices.getServerConfig().getMivLogin(mivSerialNumber, mivId,
                (DeviceClient.MivLoginCallback) (response, sessionInfo) -> notifyLoginComplete(callback, response, sessionInfo));
    }


    /**
     * Members of the given gateway or structure id as the registry reports them, ordered by
     * TypeComparator.
     */
    public List<Device2> getDevicesByGroup(String deviceId) {

        List<Device2> subList = store.getDevicesByGroup(deviceId);

        return sortByType(subList);
    }

    public void scheduleRefresh() {
        // Resetting the stamp keeps the first check in the new loop from reporting a timeout
        // straight away.
        lastRefreshTime = System.currentTimeMillis();
        // Removing any pending run first keeps a single loop alive when this is called repeatedly;
        // post runs the task on a later looper pass, not immediately.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    public void removeListener(DeviceRegistry.DeviceListListener listener) {
        store.removeListener(listener);
    }

    public Device2 getDeviceById(String iD) {

        return store.findDeviceById(iD);
    }

    public void cancelRefresh() {
        // Removing the pending run ends the loop, since it continues only by reposting.
        handler.removeCallbacks(refreshTask);
    }


    /**
     * Only the registry and presenter cache are emptied; the loaded flag, refresh stamp and any
     * scheduled refresh stay as they are.
     */
    public void reset() {
        store.clearDevices();
        viewCache.clear();
    }

    public boolean isNonGatewayNameUnique(String name) {
        return isNameAvailable(getNonGatewayDevices(), name);
    }

    public List<Device2> getDevices() {
        return sortByType(store.getAllDevices());
    }

    public boolean isGatewayNameUnique(String name) {
        return isNameAvailable(getGatewayDevices(), name);
    }

    /**
     * The gateway list is the registry's controllable devices, sorted by name.
     */
    public List<Device2> getGatewayDevices() {

        return sortByName(store.getControllableDevices());
    }

    public List<Device2> getStructureDevices() {

        List others = store.getStructureDevices();

        Collections.sort(others, new NameComparator());

        return others;
    }

    public List<Device2> getBridgeDevices() {

        List others = store.getBridgeDevices();

        Collections.sort(others, new NameComparator());

        return others;
    }

    public List<Device2> getLocks() {

        List others = store.getLockDevices();

        Collections.sort(others, new NameComparator());

        return others;
    }

    /**
     * The registry's locks that belong to no group, sorted by name.
     */
    public List<Device2> getPendingDevices() {

        List others = store.getUngroupedLocks();

        Collections.sort(others, new NameComparator());

        return others;
    }


    /**
     * The registry's special-gateway list, sorted by name.
     */
    public List<Device2> getRemovedDevices() {

        List others = store.getSpecialGateways();

        Collections.sort(others, new NameComparator());

        return others;
    }


    /**
     * Order of the result: the group of each gateway and structure device (each group
     * type-sorted), then shared devices, then the Bluetooth locks that are in no group.
     */
    public List<Device2> getNonGatewayDevices() {

        List<Device2> gatewayDevices = getGatewayDevices();
        List<Device2> structureDevices = getStructureDevices();
        List<Device2> sharedDevices = getBridgeDevices();
        List<Device2> otherDevices = getPendingDevices();

        // Structure devices are appended to the gateway list so their groups are collected too;
        // this changes the list getGatewayDevices returned.
        gatewayDevices.addAll(structureDevices);

        List<Device2> newDevices = new ArrayList<>();

        if (gatewayDevices != null && !gatewayDevices.isEmpty()) {
            for (Device2 device : gatewayDevices) {
                List<Device2> subList = getDevicesByGroup(device.getDeviceId());

                newDevices.addAll(sortByType(subList));
            }
        }

        newDevices.addAll(sharedDevices);
        newDevices.addAll(otherDevices);

        return newDevices;
    }

    /**
     * True from a successful reply until 30 s pass without another.
     */
    public boolean isDeviceListLoaded() {
        return deviceListLoaded;
    }


    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Cancels the pending command of each presenter still alive but keeps the entries;
     * clearViewCache is what drops them.
     */
    public void disposeViews() {
        Set<Map.Entry<String, WeakReference<DeviceTilePresenter>>> set = viewCache.entrySet();

        for (Map.Entry<String, WeakReference<DeviceTilePresenter>> entry : set) {

            WeakReference<DeviceTilePresenter> ref = entry.getValue();

            if (ref != null && ref.get() != null) {
                ref.get().cancelPendingCommand();
            }
        }
    }


    @Override
    public void onGetDeviceDetailsListComplete(ApiResponse response, Device2[] devices) {
        processDeviceList(response, devices);
    }

    public boolean hasNonGatewayDuplicate() {
        // Looks for duplicate names only within the non-gateway list, per hasDuplicateName's
        // exact-match rule.
        return hasDuplicateName(getNonGatewayDevices());
    }

    public boolean hasGatewayDuplicate() {
        return hasDuplicateName(getGatewayDevices());
    }

}
