// Stands in for Huawei Location Kit's LocationServices: entry to the fused location client and the geofence service.
package com.huawei.hms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context.getApplicationContext());
    }

    public static GeofenceService getGeofenceService(Context context) {
        return GeofenceService.of(context.getApplicationContext());
    }
}
