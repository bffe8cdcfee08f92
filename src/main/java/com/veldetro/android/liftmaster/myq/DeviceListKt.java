/*
 * Filters the manager's type-sorted device list with a predicate, copying matches in their
 * original order into a new ArrayList; getDevicesNeedingAttention supplies AttentionFilter as that
 * predicate.
 */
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
  public static final List<Device2> getDevicesNeedingAttention(DeviceListManager receiver) {

    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
    // Devices that are openers, gates or locks, in the same order getDevices gives.
    return filterDevices(receiver, AttentionFilter.INSTANCE);
  }

  /**
   * Copies matches into a new list, keeping the type-sorted order of getDevices.
   */
  public static final List<Device2> filterDevices(DeviceListManager receiver,
      kotlin.jvm.functions.Function1<? super Device2, Boolean> by) {
    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(by, "by");

    // The no-argument getDevices sorts the registry's devices with TypeComparator, so the result
    // inherits that ranking.
    Iterable<Device2> devices = (Iterable<Device2>)receiver.getDevices();
    Collection destination = (Collection)(new ArrayList());

    Iterator iterator = devices.iterator();

    while (iterator.hasNext()) {
      Object element = iterator.next();
      // The predicate returns a boxed Boolean; a null answer would fail on unboxing.
      if (((Boolean) by.invoke((Device2) element)).booleanValue()) {
        destination.add(element);
      }
    }

    // A fresh list each call, empty when nothing matches and never null.
    return (List)destination;
  }
}
