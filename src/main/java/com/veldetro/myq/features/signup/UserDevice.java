/*
 * Pairs an Option with a mutable selected flag. The Option is fixed at construction, while
 * selected changes through setSelected, as DeviceCheckedChangeListener does when a row's radio
 * button changes.
 */
package com.veldetro.myq.features.signup;

import com.veldetro.option.model.Option;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UserDevice {
    private final Option device;
    private boolean selected;

    public UserDevice(Option device, boolean selected) {
        this.device = device;
        this.selected = selected;
    }

    public final Option getDevice() {
        return this.device;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean getSelected() {
        return this.selected;
    }

    // Default-argument constructor: bit 2 of the mask means "selected" takes its default (false).
    public UserDevice(Option device, boolean selected, int defaultsMask, DefaultConstructorMarker marker) {
        // With mask 3, 3 & 2 = 2, so selected becomes false; with mask 1, 1 & 2 = 0, so the passed
        // value is kept.
        this(device, (defaultsMask & 2) != 0 ? false : selected);
    }
}
