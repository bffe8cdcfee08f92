/*
 * Pairs a lock with the hub chosen earlier and reports the outcome through two one-shot events.
 * requestPairing checks connectivity, then sends the selected gateway id as a serialNumber JSON
 * body to pairLockHub for this lock's serial number. A successful reply starts pairing. From then
 * on a Handler runs two runnables: pollRunnable refreshes the device list and re-posts itself
 * while the lock reports no gateway, and timeoutRunnable posts failure. Static helpers give the
 * anonymous callbacks access to private members, and cancelPairing removes both pending runnables.
 */
package com.veldetro.myq.features.setup.bhub;

import android.arch.lifecycle.ViewModel;
import android.os.Handler;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.SettingEntry;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.DeviceListManager;
import com.veldetro.api.HttpRequest;
import com.veldetro.api.client.LockManager;
import com.veldetro.myq.base.SingleLiveEvent;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.device.type.LockDevice;
import com.veldetro.myq.network.NetworkHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetupBhubLockPairingViewModel extends ViewModel {
    private String lockId;
    private String lockSerialNumber;
    /**
     * These two events are the only outputs; postResult fires exactly one of them for each
     * outcome.
     */
    private final SingleLiveEvent<Boolean> successEvent;
    private final SingleLiveEvent<Boolean> failureEvent;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that builds the
     * view model, and both runnables run there.
     */
    private final Handler handler;
    private Runnable pollRunnable;
    private Runnable timeoutRunnable;

    /**
     * For example, an input of "G1" gives {"serialNumber":"G1"}. requestPairing passes the
     * selected gateway id here, not the lock serial.
     */
    private final String buildSerialJson(final String serialNumber) {
        String jsonString = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("serialNumber", serialNumber);
            jsonString = jsonObject.toString();
        } catch (JSONException e) {
            // an empty string is sent when the JSON cannot be built
        }

        return jsonString;
    }

    public final SingleLiveEvent<Boolean> getSuccessEvent() {
        return successEvent;
    }

    public final SingleLiveEvent<Boolean> getFailureEvent() {
        return failureEvent;
    }

    private final void postResult(boolean success) {
        if (success) {
            successEvent.sendEvent();
        } else {
            failureEvent.sendEvent();
        }

    }

    /**
     * With no network connection, failure is posted immediately and no request is sent. When
     * pairLockHub reports failure, failure is posted directly and polling never starts.
     */
    public final void requestPairing() {
        if (NetworkHelper.getInstance().isNetworkConnected(AppServices.getApplication().getApplicationContext())) {
            SettingEntry config = AppServices.getConfig();
            String gatewayId = config.getSelectedGatewayId();
            final String json = this.buildSerialJson(gatewayId);
            AppServices.getServerConfig().pairLockHub(this.lockSerialNumber, json,(LockManager.PairLockCallback)( new LockManager.PairLockCallback() {
                @Override
                public final void onPairLockComplete(boolean success, String serilaNumber) {

                    if (success) {
                        startPairing(SetupBhubLockPairingViewModel.this);
                    } else {
                        notifyPairingResult(SetupBhubLockPairingViewModel.this, false);
                    }

                }
            }));
        } else {
            postResult(false);
        }

    }

    /**
     * Removes any queued poll and timeout so that neither fires afterwards; it has no effect when
     * nothing is queued.
     */
    public final void cancelPairing() {
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(timeoutRunnable);
    }

    // Polls the device list every 5 seconds and reports a failure after 30 seconds.
    private final void sendPairingRequest() {
        // Drops the lock id from the BLE state manager before scheduling. Both delays are measured
        // from this call, so the first poll runs at 5 s and the timeout at 30 s.
        AppServices.getBleStateManager().removeDevice(this.lockId);
        handler.postDelayed(pollRunnable, 5000L);
        handler.postDelayed(timeoutRunnable, 30000L);
    }

    /**
     * On a successful refresh, looks the lock up by lockId, so polls fall at about 5 s, 10 s and
     * so on until a gateway shows up. A failed response, a missing device or a device that is not
     * a lock schedules no further poll, which leaves the 30 s timeout to report the result.
     */
    private final void checkDeviceList() {
        AppServices.getSessionManager().refreshDeviceList((DeviceListManager.DeviceListListener)(new DeviceListManager.DeviceListListener() {
            @Override
            public final void onDeviceListComplete(HttpRequest.ApiResponse response, List<Device2> deviceList) {
                if (response.isSuccess()) {
                    Device2 device = Device2.findDevice(SetupBhubLockPairingViewModel.getLockId(SetupBhubLockPairingViewModel.this));
                    if (device != null && device.isLock()) {
                        // the lock is paired once it reports a gateway
                        String gatewayId = ((LockDevice) device).getGatewayId();
                        if (!TextUtils.isEmpty(gatewayId)) {
                            notifyPairingResult(SetupBhubLockPairingViewModel.this, true);
                        } else {
                            SetupBhubLockPairingViewModel.getHandler(SetupBhubLockPairingViewModel.this).postDelayed(SetupBhubLockPairingViewModel.getPollRunnable(SetupBhubLockPairingViewModel.this), 5000L);
                        }
                    }
                }

            }
        }));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Both runnables are created once and kept in fields, so removeCallbacks in cancelPairing
     * matches the same instances that were posted.
     */
    public SetupBhubLockPairingViewModel(String lockId, String lockSerialNumer) {
        super();
        this.lockId = lockId;
        this.lockSerialNumber = lockSerialNumer;
        this.successEvent = new SingleLiveEvent<>();
        this.failureEvent = new SingleLiveEvent<>();
        this.handler = new Handler();
        this.pollRunnable = (Runnable)(new Runnable() {
            @Override
            public final void run() {
                SetupBhubLockPairingViewModel.pollDeviceStatus(SetupBhubLockPairingViewModel.this);
            }
        });
        this.timeoutRunnable = (Runnable)(new Runnable() {
            @Override
            public final void run() {
                SetupBhubLockPairingViewModel.notifyPairingResult(SetupBhubLockPairingViewModel.this, false);
            }
        });
    }

    public static final void startPairing(SetupBhubLockPairingViewModel model) {
        model.sendPairingRequest();
    }

    public static final void notifyPairingResult(SetupBhubLockPairingViewModel model, boolean success) {
        model.postResult(success);
    }

    public static final String getLockId(SetupBhubLockPairingViewModel model) {
        return model.lockId;
    }

    public static final Handler getHandler(SetupBhubLockPairingViewModel model) {
        return model.handler;
    }

    public static final Runnable getPollRunnable(SetupBhubLockPairingViewModel model) {
        return model.pollRunnable;
    }

    public static final void pollDeviceStatus(SetupBhubLockPairingViewModel model) {
        model.checkDeviceList();
    }

    public static final SetupBhubLockPairingViewModel.Companion Companion = new SetupBhubLockPairingViewModel.Companion((DefaultConstructorMarker) null);
}
