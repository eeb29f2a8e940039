/*
 * Stand-in for Google Play services (the on-device app and its client library), which these machines
 * do not have: only the members that this app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/** Play services' security provider update: here the platform's provider stays as it is. */
public class ProviderInstaller {

    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
    }
}
