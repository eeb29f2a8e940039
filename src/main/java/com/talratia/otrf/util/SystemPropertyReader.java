package com.talratia.otrf.util;

import android.content.Context;

/** Reads an Android system property; null when it cannot be read. */
public final class SystemPropertyReader {

    private SystemPropertyReader() {
    }

    public static String get(Context context, String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            Logger2.log(e.toString());
            return null;
        }
    }
}
