// Stand-in for com.crashlytics.android.Crashlytics (not served by any registry): keeps every log and exception in memory.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics extends Kit {
    private static final List<String> LOGS = Collections.synchronizedList(new ArrayList<String>());
    private static final List<Throwable> EXCEPTIONS = Collections.synchronizedList(new ArrayList<Throwable>());

    public static void log(int priority, String tag, String msg) {
        LOGS.add(priority + "/" + tag + ": " + msg);
    }

    public static void logException(Throwable throwable) {
        EXCEPTIONS.add(throwable);
    }

    /** What log has recorded, oldest first. */
    public static List<String> getLogs() {
        return new ArrayList<>(LOGS);
    }

    /** What logException has recorded, oldest first. */
    public static List<Throwable> getExceptions() {
        return new ArrayList<>(EXCEPTIONS);
    }
}
