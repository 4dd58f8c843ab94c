// Stands in for Huawei Location Kit's LocationCallback: receives requested location fixes.
package com.huawei.hms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
