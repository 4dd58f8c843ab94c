// Stands in for Play services' GoogleApiAvailability: whether the Play services that these stand-ins provide are usable on this device.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * The stand-in services are part of every build, so they are present on every device.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        // The real check fails when Play services is missing.
        return ConnectionResult.SUCCESS;
    }
}
