// Stands in for Play services' GeofencingClient: adds and removes the app's geofences on the device's geofence monitor.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class GeofencingClient {
    private final Context context;

    GeofencingClient(Context context) {
        this.context = context;
    }

    /**
     * Needs ACCESS_FINE_LOCATION. A geofence with the id of a kept one replaces it.
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        // Only fine location is checked; for apps targeting Android 10 or later, Play services
        // also requires background location.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Tasks.forException(new SecurityException("Geofences need ACCESS_FINE_LOCATION"));
        }
        GeofenceMonitor.of(context).add(request, pendingIntent);
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        GeofenceMonitor.of(context).remove(requestIds);
        return Tasks.forResult(null);
    }
}
