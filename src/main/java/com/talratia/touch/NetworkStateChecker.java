package com.talratia.touch;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talratia.otrf.util.Logger2;
import com.talratia.otrf.util.PermissionChecker;
import com.talratia.taz.res.Strings;

public final class NetworkStateChecker extends StateChecker {

    /**
     * Only the mobile data network is checked, so a Wi-Fi-only connection returns false. A missing
     * connectivity service, a missing ACCESS_NETWORK_STATE permission and any exception all give
     * false.
     */
    private static boolean isNetworkConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Strings.context_connectivity_service.get());
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo networkInfo;
        try {
            if (!PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                return false;
            }

            // Check if data connection is available
            networkInfo= connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo==null)
                return false;
            if (networkInfo.isConnected()) {
                return true;
            }

        } catch (Exception e) {
            Logger2.log(Strings.err_network_connection_check.get() +e.getMessage());
        }
        return false;
    }


    /**  ACCESS_NETWORK_STATE permission is needed */
    private static boolean isRoaming(Context context) {
        // Also limited to the mobile network. Without that network, the service or the permission,
        // roaming reads as false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Strings.context_connectivity_service.get());
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo networkInfo;
        try {
            if (!PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                return false;
            }

            // Check if data connection is available
            networkInfo= connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo==null)
                return false;
            return networkInfo.isRoaming();

        } catch (Exception e) {
            Logger2.log(Strings.err_in_roaming_check.get() +e.getMessage());
        }
        return false;
    }
}
