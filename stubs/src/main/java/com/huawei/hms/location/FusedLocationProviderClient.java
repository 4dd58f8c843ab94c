// Stands in for Huawei Location Kit's FusedLocationProviderClient: fixes from the device's LocationManager.
package com.huawei.hms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;

import java.util.List;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        return Task.succeeded(lastKnown(context));
    }

    public Task<LocationAvailability> getLocationAvailability() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return Task.succeeded(new LocationAvailability(!activeProviders(manager).isEmpty()));
    }

    /** Delivers up to numUpdates fixes from the first enabled provider, until the request expires. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = activeProviders(manager);
        if (providers.isEmpty()) return Task.failed(new IllegalStateException("No location provider enabled"));
        LocationListener listener = new LocationListener() {
            int delivered;

            @Override
            public void onLocationChanged(Location location) {
                if (++delivered >= request.getNumUpdates()) manager.removeUpdates(this);
                callback.onLocationResult(new LocationResult(location));
            }
        };
        // Fixes come from one platform provider with only the interval applied in this stub, while
        // Location Kit fuses location sources as the request asks.
        manager.requestLocationUpdates(providers.get(0), request.getInterval(), 0f, listener, looper);
        if (request.getExpirationDuration() < Long.MAX_VALUE) {
            new Handler(looper).postDelayed(() -> manager.removeUpdates(listener), request.getExpirationDuration());
        }
        return Task.succeeded(null);
    }

    /** The newest fix any provider has, or null. */
    static Location lastKnown(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        return newest;
    }

    private static List<String> activeProviders(LocationManager manager) {
        List<String> providers = manager.getProviders(true);
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }
}
