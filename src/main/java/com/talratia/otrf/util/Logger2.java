/*
 * Writes debug and error messages to the Android log, all under one fixed tag.
 */
package com.talratia.otrf.util;

import android.util.Log;

/** The component's log. */
public final class Logger2 {

    private static final String TAG = "talratia";

    private Logger2() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
