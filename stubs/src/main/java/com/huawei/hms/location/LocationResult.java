// Stands in for Huawei Location Kit's LocationResult: one delivered fix.
package com.huawei.hms.location;

import android.location.Location;

public class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
