/*
 * A single shared predicate over Device2 that can be passed as a Kotlin one-argument function: it
 * matches devices that are opener-like, gates or locks.
 */
package com.veldetro.android.liftmaster.myq;

import com.veldetro.myq.device.Device2;

final class AttentionFilter extends kotlin.jvm.internal.Lambda<Boolean> implements kotlin.jvm.functions.Function1<Device2, Boolean> {
  public static final AttentionFilter INSTANCE = new AttentionFilter();

  AttentionFilter() {
    super(1);
  }

  @Override
  public Boolean invoke(Device2 device) {
    return this.isAttentionNeeded(device);
  }

  public final boolean isAttentionNeeded(Device2 receiver) {
    // A null device fails here with an exception instead of reaching the checks.
    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
    boolean isOpener = receiver.isOpenerLike();
    // Non-short-circuit ORs, so all three checks run for each device and any one of them being
    // true makes the result true.
    boolean result = false | isOpener;
    boolean next = receiver.isGate();
    result |= next;
    next = receiver.isLock();
    result |= next;
    return result;
  }
}
