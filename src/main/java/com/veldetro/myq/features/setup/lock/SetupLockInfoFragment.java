/*
 * Presents lock information with two tappable texts. One pushes the before-you-start setup step
 * onto the host activity, and the other asks the host to open a product web page. The host is
 * captured as a SetupLockActivity in onCreate. Both actions check it for null, so they do nothing
 * when the fragment has no such host.
 */
package com.veldetro.myq.features.setup.lock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;

import java.util.HashMap;

public final class SetupLockInfoFragment extends SetupBaseFragment
{
    public static final SetupLockInfoFragment.Companion Companion = new SetupLockInfoFragment.Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);
    private SetupLockActivity activity;
    private HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is another activity type; a null host
        // leaves the field null.
        this.activity = (SetupLockActivity)this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        this.setTitleRes(R.string.lock_info);
        View root = inflater.inflate(R.layout.setup_lock_info, container, false);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(root, "root");
        ((TextView)root.findViewById(com.veldetro.myq.resources.ResourceIds.Ids.text_add_lockitron_to_myq)).setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SetupLockInfoFragment.this.openBeforeYouStart();
            }
        }));
        ((TextView)root.findViewById(com.veldetro.myq.resources.ResourceIds.Ids.text_learn_more)).setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SetupLockInfoFragment.this.openLearnMore();
            }
        }));
        return root;
    }

    public void clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearFindViewByIdCache();
    }

    /**
     * Hands a fixed page address to the host. Nothing happens if there was no SetupLockActivity
     * host at onCreate.
     */
    private final void openLearnMore() {
        SetupLockActivity host = this.activity;
        if(host != null) {
            host.openUrl("https://cloud.info.lockmaker.example/Lock");
        }

    }

    /**
     * Builds a new SetupLockBeforeStartFragment on every tap and pushes it under a fixed tag.
     */
    private final void openBeforeYouStart() {
        SetupLockActivity host = this.activity;
        if(host != null) {
            host.pushFragment((Fragment) (new SetupLockBeforeStartFragment()), "setup_lock_before_you_start");
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
