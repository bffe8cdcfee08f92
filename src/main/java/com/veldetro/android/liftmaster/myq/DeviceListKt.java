package com.veldetro.android.liftmaster.myq;

import com.veldetro.myq.device.Device2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Returns all devices for which the AttentionFilter matches.
 */
public final class DeviceListKt {
  /**
   * Keeps devices that AttentionFilter reports as opener-like, a gate or a lock.
   */
  public static final List<Device2> getDevicesNeedingAttention(DeviceListManager receiver) {

    e.c.b.h_2.b(receiver, "$receiver");
    return filterDevices(receiver, AttentionFilter.INSTANCE);
  }

  /**
   * Copies matches into a new list, keeping the type-sorted order of getAllDevices.
   */
  public static final List<Device2> filterDevices(DeviceListManager receiver,
      e.c.a.b_2<? super Device2, Boolean> by) {
    e.c.b.h_2.b(receiver, "$receiver");
    e.c.b.h_2.b(by, "by");

    Iterable<Device2> devices = (Iterable<Device2>)receiver.getAllDevices();
    Collection destination = (Collection)(new ArrayList());

    Iterator iterator = devices.iterator();

    while (iterator.hasNext()) {
      Object element = iterator.next();
      if (((Boolean) by.a(element)).booleanValue()) {
        destination.add(element);
      }
    }

    return (List)destination;
  }
}
