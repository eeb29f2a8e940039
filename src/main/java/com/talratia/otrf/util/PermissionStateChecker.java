/*
 * Scans the permissions that this app's own package requests in its manifest for an exact match,
 * which says nothing of whether the permission is granted.
 */
package com.talratia.otrf.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Whether the app's manifest asks for a permission. */
public final class PermissionStateChecker {

    private PermissionStateChecker() {
    }

    public static boolean check(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // A package that requests no permissions has a null array, which counts as not
            // requested.
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (requested.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Logged, then falls through to false, the same answer as for a permission not in the
            // list.
            Logger2.log(e.toString());
        }
        return false;
    }
}
