/*
 * A process-wide switch over android.util.Log. Every debug, warn and error overload checks the
 * shared enabled flag and only then forwards its tag, message and any throwable to Log.d, Log.w or
 * Log.e. Once setEnabled(false) is called from anywhere, all later calls in the process are
 * dropped.
 */
package com.bribetra.android.commons;

import android.util.Log;

/**
 * The library's log: android.util.Log, while enabled.
 */
public final class Logger2 {

    /**
     * Volatile so that a setEnabled call on one thread is seen by logging calls on other threads
     * without locking. It starts as true, so logging is on until someone turns it off.
     */
    private static volatile boolean enabled = true;

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private Logger2() {
    }

    public static void setEnabled(boolean enabled) {
        Logger2.enabled = enabled;
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void debug(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.d(tag, message, throwable);
        }
    }

    public static void warn(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

    public static void warn(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.w(tag, message, throwable);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.e(tag, message, throwable);
        }
    }
}
