/*
 * Wraps time zone records so their ids come back without the DST suffix, and copies arrays of
 * TimeZoneInfo into this subtype for use in lists.
 */
package com.veldetro.myq.device;

import java.util.ArrayList;

import com.veldetro.api.model.TimeZoneInfo;
import com.veldetro.myq.adapter.MapEntryAdapter;

/**
 * TimeZoneInfo whose id is returned without the DST suffix.
 */

public class ChildDevice extends TimeZoneInfo {

    public ChildDevice() {

    }

    public ChildDevice(String name, boolean dst, int offsetTime, String deviceId) {
        super.setName(name);
        super.setUtcOffsetMinutes(offsetTime);
        super.setId(deviceId);
        super.setUseDaylightSavingsTime(dst);
    }

    private static ChildDevice copyFrom(TimeZoneInfo ti) {
        ChildDevice dev = new ChildDevice();
        dev.setName(ti.getName());
        dev.setFrameworkId(ti.getFrameworkId());
        dev.setUtcOffsetMinutes(ti.getUtcOffsetMinutes());
        dev.setId(ti.getId());
        dev.setUseDaylightSavingsTime(ti.isUseDaylightSavingsTime());
        return dev;
    }

    /**
     * A null array gives an empty list. Each element is copied field by field, including
     * frameworkId, which the four-argument constructor does not set.
     */
    public static ArrayList<ChildDevice> copyAllFrom(TimeZoneInfo[] items) {
        ArrayList<ChildDevice> deviceList = new ArrayList<>();
        if (items != null) {
            for (TimeZoneInfo item : items) {
                deviceList.add(copyFrom(item));
            }
        }
        return deviceList;
    }

    /**
     * The stored id keeps its suffix and only this getter strips it, so copyFrom applied to an
     * instance of this class reads the stripped form.
     */
    @Override
    public String getId() {
        // Remove the DST suffix
        return MapEntryAdapter.stripDstSuffix(super.getId());
    }
}
