/*
 * Runs the motor pairing screen. Once the view exists it starts pairing on the activity-scoped
 * ProgramDoorViewModel, observes its events and drives a progress bar with a maximum of 100 from a
 * timer. onResume posts a PairingProgressTicker on the fragment's Handler and onPause removes it,
 * so ticks run only while the fragment is resumed. A no-door event fills the bar and moves to the
 * paired screen, an initial event moves to the error screen, a retry event opens the FAQ activity
 * and an exhausted event moves to monitor-only mode. Views are looked up through an id cache that
 * is cleared along with the view.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.places.devices.ProgramDoorViewModel;
import com.veldetro.myq.features.setup.SetupDeviceFaqActivity;
import com.veldetro.myq.resources.ResourceIds.Ids;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PairingMotorFragment extends BaseFragment {
    public static final Companion Companion = new Companion();
    /**
     * Taken when the fragment object is created and read by the ticker through getStartTime, so
     * the 15-minute window spans pauses and resumes rather than restarting on each onResume.
     */
    private final long startTime = System.currentTimeMillis();
    private final Handler handler = new Handler();
    /**
     * The ticker most recently posted; onPause removes it by this reference.
     */
    private Runnable tickRunnable;
    private final Lazy viewModelLazy = LazyKt.lazy(new PairingMotorViewModelSupplier());
    private HashMap viewCache;

    final class PairingMotorViewModelSupplier extends Lambda implements Function0 {

        public final ProgramDoorViewModel createViewModel() {
            ViewModelProvider viewModelProvider = ViewModelProviders.of(PairingMotorFragment.this.getBaseActivity());
            return (ProgramDoorViewModel)viewModelProvider.get(ProgramDoorViewModel.class);
        }

        PairingMotorViewModelSupplier() {
            super(0);
        }

        @Override public Object invoke() {
            return this.createViewModel();
        }
    }

    private final void scheduleProgressTicks(long delay) {
        // The assignment keeps the posted instance so removeCallbacks can find it; the ticker then
        // reposts itself with the same delay.
        this.handler.postDelayed(this.tickRunnable = (Runnable)(new PairingProgressTicker(this.handler, this, delay)), delay);
    }

    @Override
    public void onResume() {
        // At 9000 ms per tick, the 900000 ms window allows 900000 / 9000 = 100 ticks, which
        // matches the bar maximum of 100; time spent paused still counts against the window, so
        // fewer ticks may run.
        this.scheduleProgressTicks(9000L);
        super.onResume();
    }

    private final void observeViewModel() {
        // Values are discarded; the observer only keeps the progress LiveData observed for this
        // fragment's lifecycle.
        this.getViewModel().getProgress().observe(this, NoOpIntObserver.INSTANCE);
        this.getViewModel().getNoDoorEvent().observe(this, new Observer<Void>() {
            public final void handle(Void unused) {
                ProgressBar bar = (ProgressBar)PairingMotorFragment.this.findCachedViewById(Ids.progress_bar);
                int progress = bar.getProgress();
                ProgressBar otherBar = (ProgressBar)PairingMotorFragment.this.findCachedViewById(Ids.progress_bar);
                // Tops the bar up to its maximum, for example from 37 to 100, so it shows full as
                // the success screen is pushed.
                if(progress < otherBar.getMax()) {
                    otherBar = (ProgressBar)PairingMotorFragment.this.findCachedViewById(Ids.progress_bar);
                    bar = (ProgressBar)PairingMotorFragment.this.findCachedViewById(Ids.progress_bar);
                    otherBar.setProgress(bar.getMax());
                }

                PairingMotorFragment.this.pushFragment(new SmartHubPairedFragment(), "smart_hub_pair_motor_success");
            }

            @Override
            public void onChanged(Void value) {
                this.handle(value);
            }
        });
        this.getViewModel().getInitialEvent().observe(this, new Observer<Void>() {
            public final void handle(Void unused) {
                PairingMotorFragment.this.pushFragment(new PairingMotorErrorFragment(), "smart_hub_program_door_error");
            }

            @Override
            public void onChanged(Void value) {
                this.handle(value);
            }
        });
        this.getViewModel().getRetryEvent().observe(this, new Observer<Void>() {
            public final void handle(Void unused) {
                PairingMotorFragment.this.launchFaqActivity();
            }

            @Override
            public void onChanged(Void value) {
                this.handle(value);
            }
        });
        this.getViewModel().getExhaustedEvent().observe(this, new Observer<Void>() {
            public final void handle(Void unused) {
                PairingMotorFragment.this.pushFragment(new SmartHubMonitorOnlyFragment(), "smart_hub_monitor_mode");
            }

            @Override
            public void onChanged(Void value) {
                this.handle(value);
            }
        });
    }

    private final void launchFaqActivity() {
        Intent intent = new Intent(this.getContext(), SetupDeviceFaqActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP
        intent.setFlags(67108864);
        intent.putExtra("device_type", "smarthub");
        intent.putExtra("target_fragment", "sensor_questions");
        this.startActivity(intent);
        FragmentActivity activity = this.getActivity();
        if(activity != null) {
            // The host activity is finished once the FAQ starts, so pressing back from the FAQ
            // does not return to this pairing screen.
            activity.finish();
        }

    }

    private final ProgramDoorViewModel getViewModel() {
        Lazy lazy = this.viewModelLazy;
        return (ProgramDoorViewModel)lazy.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setTitleRes(R.string.pairing);
        this.setBackButtonEnabled(false);
        return inflater.inflate(R.layout.smart_hub_pairing_motor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.getViewModel().startPairing();
        this.observeViewModel();
        // getView already returns the new view when onViewCreated runs, so this cached lookup
        // finds the bar instead of returning null.
        ProgressBar bar = (ProgressBar)this.findCachedViewById(Ids.progress_bar);
        bar.setMax(100);
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onPause() {
        // Removing the stored ticker stops further ticks while paused; onResume posts a fresh one
        // with a new 9000 ms delay.
        this.handler.removeCallbacks(this.tickRunnable);
        super.onPause();
    }

    /**
     * Returns null while getView is null. A cached null is looked up again, so an id missing from
     * the layout is searched on every call.
     */
    public View findCachedViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            View view1 = this.getView();
            if(view1 == null) {
                return null;
            }

            view = view1.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Static accessors that let PairingProgressTicker read the start time, handler and current
     * ticker of a fragment.
     */
    public static final long getStartTime(PairingMotorFragment fragment) {
        return fragment.startTime;
    }

    public static final Handler getHandler(PairingMotorFragment fragment) {
        return fragment.handler;
    }

    public static final Runnable getTickRunnable(PairingMotorFragment fragment) {
        return fragment.tickRunnable;
    }


    public static final class Companion
    {
        private Companion() {
        }
    }
}
