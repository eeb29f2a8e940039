/*
 * Reads the target SDK version declared in the app's manifest, from its ApplicationInfo.
 */
package com.talratia.otrf.util;

import android.content.Context;

public final class PackageHelper {

    private PackageHelper() {
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
