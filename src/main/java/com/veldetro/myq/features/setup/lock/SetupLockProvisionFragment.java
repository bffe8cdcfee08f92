/*
 * Runs the lock provisioning step. It reads the lock's id, address and name plus one more value
 * from the SetupLockActivity host, builds a SetupLockProvisionViewModel from them, and reacts to
 * its LiveData. onCreate fills the four fields and then subscribes. onResume shows progress and
 * starts adding the lock, while onPause checks for failure, cancels and unregisters. A true
 * provision result leads to either a hub choice or the success screen. A false one counts a
 * failure and shows a dialog or the failure screen. The three event streams each hide progress and
 * show a message.
 */
package com.veldetro.myq.features.setup.lock;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupSuccessFragment;
import com.veldetro.myq.features.setup.bhub.SetupBhubDeviceListFragment;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import java.util.HashMap;

public final class SetupLockProvisionFragment extends SetupBaseFragment
{
    /**
     * Captured in onCreate. Every use checks it for null, so host calls are skipped when it is
     * absent.
     */
    private SetupLockActivity activity;
    private HashMap viewCache;
    /**
     * Set in onCreateView. setProgressVisible checks it for null, so calls made without a view do
     * nothing.
     */
    private View progressBar;
    /**
     * These four values default to empty and are overwritten in onCreate. They must be set before
     * the view model is first requested, because the factory copies them at that moment.
     */
    private String deviceId = "";
    private String deviceAddress = "";
    private String deviceName = "";
    private String serialNumber = "";
    // The view model is created lazily from the values read in a(Bundle)
    private final kotlin.Lazy viewModelDelegate = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0)(new kotlin.jvm.functions.Function0() {
        @Override
        public Object invoke() {
            // Runs on the first getViewModel call, passing serialNumber, deviceId, deviceAddress
            // and deviceName to the factory in that order. If this fragment's ViewModelStore
            // already holds a SetupLockProvisionViewModel, the provider returns it without using
            // the factory, so values read in a later onCreate do not reach it.
            return ViewModelProviders.of((Fragment) SetupLockProvisionFragment.this,
                    (ViewModelProvider.Factory) new SetupLockProvisionViewModelFactory(serialNumber, deviceId, deviceAddress, deviceName))
                    .get(SetupLockProvisionViewModel.class);
        }
    }));
    /**
     * Kotlin property metadata for the lazily created view model. getViewModel reads entry 0, but
     * its result comes from the delegate alone.
     */
    static final kotlin.reflect.KProperty[] delegatedProperties = new kotlin.reflect.KProperty[]{(kotlin.reflect.KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SetupLockProvisionFragment.class), "mViewModel", "getMViewModel()Lcom/veldetro/myq/features/setup/lock/SetupLockProvisionViewModel;"))};

    /**
     * Copies four host values into the fields, in order: getLockDeviceId to deviceId,
     * getDeviceAddress to deviceAddress, getLockName to deviceName, getDeviceName to
     * serialNumber. A field becomes "" whenever the host is null or its getter returns null. The
     * host is re-read before each step. Every path ends in exactly one observeViewModel call, made
     * after all four fields are set. For example, if only getLockName returns null,
     * deviceName is "" and the other three keep their values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException for any other host type; a null host sends every read
        // below to its empty fallback.
        this.activity = (SetupLockActivity)this.getActivity();
        SetupLockActivity host = this.activity;
        String result;
        String value;
        if(host != null) {
            value = host.getLockDeviceId();
            if(value != null) {
                result = value;
                this.deviceId = result;
                host = this.activity;
                if(host != null) {
                    value = host.getDeviceAddress();
                    if(value != null) {
                        result = value;
                        this.deviceAddress = result;
                        host = this.activity;
                        if(host != null) {
                            value = host.getLockName();
                            if(value != null) {
                                result = value;
                                this.deviceName = result;
                                host = this.activity;
                                if(host != null) {
                                    value = host.getDeviceName();
                                    if(value != null) {
                                        result = value;
                                        this.serialNumber = result;
                                        // observeViewModel makes the first getViewModel call,
                                        // which triggers the lazy factory, so this call must stay
                                        // after the last field assignment.
                                        this.observeViewModel();
                                        return;
                                    }
                                }

                                // Reached when the host is gone or getDeviceName returns null; the
                                // three earlier fields keep what was read.
                                result = "";
                                this.serialNumber = result;
                                this.observeViewModel();
                                return;
                            }
                        }

                        // Reached when getLockName returned null or the host was null: deviceName
                        // falls back to empty, and the last value is still read.
                        result = "";
                        this.deviceName = result;
                        host = this.activity;
                        if(host != null) {
                            value = host.getDeviceName();
                            if(value != null) {
                                result = value;
                                this.serialNumber = result;
                                this.observeViewModel();
                                return;
                            }
                        }

                        result = "";
                        this.serialNumber = result;
                        this.observeViewModel();
                        return;
                    }
                }

                // The same fallback for deviceAddress; the lock-name and final reads then repeat
                // the pattern above.
                result = "";
                this.deviceAddress = result;
                host = this.activity;
                if(host != null) {
                    value = host.getLockName();
                    if(value != null) {
                        result = value;
                        this.deviceName = result;
                        host = this.activity;
                        if(host != null) {
                            value = host.getDeviceName();
                            if(value != null) {
                                result = value;
                                this.serialNumber = result;
                                this.observeViewModel();
                                return;
                            }
                        }

                        result = "";
                        this.serialNumber = result;
                        this.observeViewModel();
                        return;
                    }
                }

                result = "";
                this.deviceName = result;
                host = this.activity;
                if(host != null) {
                    value = host.getDeviceName();
                    if(value != null) {
                        result = value;
                        this.serialNumber = result;
                        this.observeViewModel();
                        return;
                    }
                }

                result = "";
                this.serialNumber = result;
                this.observeViewModel();
                return;
            }
        }

        // Reached when the host is null at the start or getLockDeviceId returns null. With a null
        // host, every later check fails too; for example, a fragment with no activity reaches
        // observeViewModel with four empty strings.
        result = "";
        this.deviceId = result;
        host = this.activity;
        if(host != null) {
            value = host.getDeviceAddress();
            if(value != null) {
                result = value;
                this.deviceAddress = result;
                host = this.activity;
                if(host != null) {
                    value = host.getLockName();
                    if(value != null) {
                        result = value;
                        this.deviceName = result;
                        host = this.activity;
                        if(host != null) {
                            value = host.getDeviceName();
                            if(value != null) {
                                result = value;
                                this.serialNumber = result;
                                this.observeViewModel();
                                return;
                            }
                        }

                        result = "";
                        this.serialNumber = result;
                        this.observeViewModel();
                        return;
                    }
                }

                result = "";
                this.deviceName = result;
                host = this.activity;
                if(host != null) {
                    value = host.getDeviceName();
                    if(value != null) {
                        result = value;
                        this.serialNumber = result;
                        this.observeViewModel();
                        return;
                    }
                }

                result = "";
                this.serialNumber = result;
                this.observeViewModel();
                return;
            }
        }

        // Both deviceId and deviceAddress have fallen back to empty by this point; the last two
        // reads follow.
        result = "";
        this.deviceAddress = result;
        host = this.activity;
        if(host != null) {
            value = host.getLockName();
            if(value != null) {
                result = value;
                this.deviceName = result;
                host = this.activity;
                if(host != null) {
                    value = host.getDeviceName();
                    if(value != null) {
                        result = value;
                        this.serialNumber = result;
                        this.observeViewModel();
                        return;
                    }
                }

                result = "";
                this.serialNumber = result;
                this.observeViewModel();
                return;
            }
        }

        result = "";
        this.deviceName = result;
        host = this.activity;
        if(host != null) {
            value = host.getDeviceName();
            if(value != null) {
                result = value;
                this.serialNumber = result;
                this.observeViewModel();
                return;
            }
        }

        result = "";
        this.serialNumber = result;
        this.observeViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        this.setTitleRes(R.string.device_three_dots);
        // The toolbar back button is turned off for this step, and progressBar is kept so the
        // observers can hide it later.
        this.setBackButtonEnabled(false);
        View root = inflater.inflate(R.layout.setup_lock_provision_device, container, false);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(root, "root");
        this.progressBar = root.findViewById(com.veldetro.myq.resources.ResourceIds.Ids.progress_bar_lock_layout);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume shows progress and starts a fresh add attempt. register comes first and
        // addLockToAccount second, mirroring onPause, where unregister comes last.
        this.setProgressVisible(true);
        SetupLockProvisionViewModel mViewModel = this.getViewModel();
        mViewModel.register();
        this.getViewModel().addLockToAccount();
    }

    public void clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The view model is asked to check for a provisioning failure before the pending add is
        // cancelled and it is unregistered. Coming back to the screen starts a new attempt through
        // onResume.
        this.getViewModel().checkProvisioningFailure();
        this.getViewModel().cancelAddOperation();
        this.getViewModel().unregister();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearFindViewByIdCache();
    }

    /**
     * 0 is View.VISIBLE and 4 is View.INVISIBLE, so hiding the bar keeps its layout space.
     */
    private final void setProgressVisible(boolean show) {
        if(show) {
            if(this.progressBar != null) {
                this.progressBar.setVisibility(0);
            }

        } else {
            if(this.progressBar != null) {
                this.progressBar.setVisibility(4);
            }

        }
    }

    private final SetupLockProvisionViewModel getViewModel() {
        kotlin.Lazy delegate = this.viewModelDelegate;
        kotlin.reflect.KProperty property = delegatedProperties[0];
        return (SetupLockProvisionViewModel)delegate.getValue();
    }

    private final void observeViewModel() {
        // The observers are bound to this fragment's lifecycle: they get values only while it is
        // started and are removed when it is destroyed. Because observeViewModel is called from
        // onCreate alone, they are added once per fragment instance.
        this.getViewModel().getProvisionResult().observe((LifecycleOwner)this, (Observer)(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean provisioned) {
                // Using Boolean.equals means a null value is ignored. True advances, and false is
                // handled as a failed provision.
                if(Boolean.TRUE.equals(provisioned)) {
                    SetupLockProvisionFragment.this.navigateNext();
                } else if(Boolean.FALSE.equals(provisioned)) {
                    SetupLockProvisionFragment.this.onProvisionError();
                }

            }
        }));
        this.getViewModel().getPairingEvent().observe((LifecycleOwner)this, (Observer)(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean it) {
                // Each of the three event observers ignores the Boolean it receives and reacts to
                // any emission: it hides progress, then asks the host to show something. This one
                // shows the Bluetooth-must-be-on text.
                SetupLockProvisionFragment.this.setProgressVisible(false);
                SetupLockActivity host = SetupLockProvisionFragment.this.activity;
                if(host != null) {
                    host.showMessage(R.string.bluetooth_must_be_on);
                }

            }
        }));
        this.getViewModel().getFailedEvent().observe((LifecycleOwner)this, (Observer)(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean it) {
                // Shows the location-must-be-on text.
                SetupLockProvisionFragment.this.setProgressVisible(false);
                SetupLockActivity host = SetupLockProvisionFragment.this.activity;
                if(host != null) {
                    host.showMessage(R.string.location_must_be_on);
                }

            }
        }));
        this.getViewModel().getConnectedEvent().observe((LifecycleOwner)this, (Observer)(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean it) {
                // Unlike the other two events, this one calls a dedicated host method instead of
                // passing a string resource.
                SetupLockProvisionFragment.this.setProgressVisible(false);
                SetupLockActivity host = SetupLockProvisionFragment.this.activity;
                if(host != null) {
                    host.showBluetoothNotSupported();
                }

            }
        }));
    }

    /**
     * The host is told about the success before any navigation. If the session manager's
     * removed-devices collection has any entries, the user chooses a hub next; otherwise setup
     * ends on the success screen.
     */
    private final void navigateNext() {
        SetupLockActivity host = this.activity;
        if(host != null) {
            host.onLockProvisioned();
        }

        if(!AppServices.getSessionManager().getRemovedDevices().isEmpty()) {
            this.openChooseBhub();
        } else {
            this.openSuccess();
        }

    }

    private final void onProvisionError() {
        // Unregisters before reporting the failure, ahead of the unregister that onPause also
        // performs.
        this.getViewModel().unregister();
        SetupLockActivity host = this.activity;
        if(host != null) {
            host.incrementFailureCount();
            // The host's count is incremented first, then compared. For example, a count of 2
            // after this increment still shows the retry dialog, while a count of 3 shows the
            // failure screen.
            if(host.getFailureCount() <= 2) {
                host.showErrorDialog(R.string.oops, R.string.looks_like_we_could_not_add);
            } else {
                host.showFailureScreen();
            }

        }
    }

    private final void openSuccess() {
        SetupLockActivity host = this.activity;
        if(host != null) {
            host.setContentFragment((Fragment) (new SetupSuccessFragment()), "setup_device_success");
        }

    }

    private final void openChooseBhub() {
        SetupLockActivity host = this.activity;
        if(host != null) {
            SetupBhubDeviceListFragment.Factory companion = SetupBhubDeviceListFragment.Companion;
            // Passes deviceId, plus the serialNumber field that onCreate filled from
            // host.getDeviceName(), to the hub list screen.
            host.setContentFragment((Fragment) companion.newInstance(this.deviceId, this.serialNumber), "setup_lock_choose_bhub");
        }

    }
}
