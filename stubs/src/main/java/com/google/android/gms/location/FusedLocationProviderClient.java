// Stands in for Play services' FusedLocationProviderClient: last location, availability and updates, taken from the device's GPS and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last known location of the enabled providers, or null.
     */
    static Location newestLocation(LocationManager locationManager) {
        Location newest = null;
        for (String provider : PROVIDERS) {
            if (!locationManager.isProviderEnabled(provider)) continue;
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(newestLocation(locationManager));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Available when an enabled provider knows a location.
     */
    public Task<LocationAvailability> getLocationAvailability() {
        try {
            return Tasks.forResult(new LocationAvailability(newestLocation(locationManager) != null));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Passes the enabled providers' fixes to the callback on the looper until the request's update
     * count or duration runs out.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            private int updates;

            @Override
            public void onLocationChanged(Location location) {
                if (updates >= request.maxUpdates) return;
                updates++;
                callback.onLocationResult(new LocationResult(location));
                if (updates >= request.maxUpdates) locationManager.removeUpdates(this);
            }
        };
        try {
            // Each enabled provider gets the same listener, so GPS and network fixes both reach
            // the callback and both count toward maxUpdates; Play services delivers one fused
            // stream instead.
            for (String provider : PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, request.intervalMillis, 0f, listener, looper);
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        if (request.durationMillis != Long.MAX_VALUE) {
            new Handler(looper).postDelayed(() -> locationManager.removeUpdates(listener), request.durationMillis);
        }
        return Tasks.forResult(null);
    }
}
