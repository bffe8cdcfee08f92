/*
 * Wraps Kotlin's lazy in LazyThreadSafetyMode.NONE, so the initializer runs on first access
 * without locking and values should stay on one thread.
 */
package com.veldetro.myq.network;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;

/** Creates lazy values without synchronization. */
public final class LazyUtils
{
    public static final <T> Lazy<T> lazy(Function0<? extends T> initializer )
    {
        return LazyKt.lazy(LazyThreadSafetyMode.NONE, initializer);
    }

}
