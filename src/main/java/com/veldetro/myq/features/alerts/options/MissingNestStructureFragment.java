package com.veldetro.myq.features.alerts.options;

import android.os.Bundle;
import android.support.v4.app.g_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.alerts.RulesActivity;

import java.util.Objects;

/**
 * Fixed screen pushed by AlertTypeListFragment when the first enabled Nest partner is already
 * linked.
 */
public class MissingNestStructureFragment extends g_2 {

    public static final String TAG = MissingNestStructureFragment.class.getCanonicalName();

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_missingneststructure, container, false);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Throws NullPointerException if r() gives null.
        Objects.requireNonNull((RulesActivity) r()).setTitle(R.string.Alerts);
    }
}
