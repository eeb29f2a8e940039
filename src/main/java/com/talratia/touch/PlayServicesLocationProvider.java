package com.talratia.touch;

import android.content.Context;

/** Location through Google Play services, chosen only where they are available. */
public final class PlayServicesLocationProvider implements LocationProvider {

    private final Context context;

    public PlayServicesLocationProvider(Context context) {
        this.context = context;
    }
}
