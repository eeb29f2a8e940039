/*
 * Answers whether this app currently holds a runtime permission; check and hasPermission both
 * delegate to isGranted, so all three give the same answer.
 */
package com.talratia.otrf.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the app holds a permission at run time. */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    /**
     * True only for PERMISSION_GRANTED; a denied permission gives false.
     */
    public static boolean isGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean check(Context context, String permission) {
        return isGranted(context, permission);
    }

    public static boolean hasPermission(Context context, String permission) {
        return isGranted(context, permission);
    }
}
