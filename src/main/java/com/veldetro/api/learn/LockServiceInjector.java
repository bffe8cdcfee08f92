/*
 * Static setter that replaces the lock API on a LockService instance.
 */
package com.veldetro.api.learn;

public final class LockServiceInjector {
    public static void setLockApi(LockService instance,
                                  com.veldetro.api.service.LockService lockApi) {
        instance.lockApi = lockApi;
    }
}
