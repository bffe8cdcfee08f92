package com.veldetro.android.liftmaster.myq;

import com.veldetro.myq.device.Device2;

final class AttentionFilter extends e.c.b.i implements e.c.a.b_2 {
  public static final AttentionFilter INSTANCE = new AttentionFilter();

  AttentionFilter() {
    super(1);
  }

  @Override
  public Object a(Object device) {
    return this.isAttentionNeeded((Device2)device);
  }

  /**
   * Bitwise OR evaluates all three checks every time; any one being true is enough.
   */
  public final boolean isAttentionNeeded(Device2 receiver) {
    e.c.b.h_2.b(receiver, "$receiver");
    boolean isOpener = receiver.isOpenerLike();
    boolean result = false | isOpener;
    boolean next = receiver.isGate();
    result |= next;
    next = receiver.isLock();
    result |= next;
    return result;
  }
}
