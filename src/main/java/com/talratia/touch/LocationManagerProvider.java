/*
 * Implements LocationProvider by holding the system LocationManager, looked up once from the
 * context given to the constructor.
 */
package com.talratia.touch;

import android.content.Context;
import android.location.LocationManager;

/** Location through Android's LocationManager. */
public final class LocationManagerProvider implements LocationProvider {

    private final LocationManager locationManager;

    public LocationManagerProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
