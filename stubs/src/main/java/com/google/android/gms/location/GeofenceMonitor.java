// Stands in for Play services' geofence monitoring on the device: watches the location and broadcasts each transition through the geofence's PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class GeofenceMonitor implements LocationListener {
    /**
     * Monitors and their location listener live in the app's process, so watching ends when the
     * process dies; Play services keeps the geofences and still fires their PendingIntents.
     */
    private static final Map<Context, GeofenceMonitor> MONITORS = new WeakHashMap<>();

    /** The monitor of the device (one per application context). */
    static synchronized GeofenceMonitor of(Context context) {
        GeofenceMonitor monitor = MONITORS.get(context);
        if (monitor == null) {
            monitor = new GeofenceMonitor(context);
            MONITORS.put(context, monitor);
        }
        return monitor;
    }

    private static final class Watched {
        final CircularGeofence geofence;
        final PendingIntent pendingIntent;
        long expiresAt;
        boolean inside;
        Runnable dwell;

        Watched(CircularGeofence geofence, PendingIntent pendingIntent, long expiresAt) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.expiresAt = expiresAt;
        }
    }

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * No cap on how many are kept, whereas Play services refuses more than 100 geofences per app.
     */
    private final Map<String, Watched> watched = new LinkedHashMap<>();
    private boolean listening;

    private GeofenceMonitor(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Keeps the request's geofences; one the device is already inside reports the request's
     * initial transitions at once.
     */
    synchronized void add(GeofencingRequest request, PendingIntent pendingIntent) {
        Location location = FusedLocationProviderClient.newestLocation(locationManager);
        for (Geofence geofence : request.geofences) {
            CircularGeofence circle = (CircularGeofence) geofence;
            cancelDwell(watched.remove(circle.requestId));
            long expiresAt = circle.expirationDuration < 0 ? Long.MAX_VALUE
                    : System.currentTimeMillis() + circle.expirationDuration;
            Watched entry = new Watched(circle, pendingIntent, expiresAt);
            watched.put(circle.requestId, entry);
            // Only the inside case is handled: Play services also fires EXIT at once for
            // INITIAL_TRIGGER_EXIT when the device is outside, which never happens here.
            if (location != null && contains(circle, location)) {
                entry.inside = true;
                int initial = request.initialTrigger & circle.transitionTypes;
                if ((initial & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) fire(entry, Geofence.GEOFENCE_TRANSITION_ENTER);
                if ((initial & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) scheduleDwell(entry);
            }
        }
        if (!listening && !watched.isEmpty()) {
            for (String provider : FusedLocationProviderClient.PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
                }
            }
            listening = true;
        }
    }

    synchronized void remove(List<String> requestIds) {
        for (String id : requestIds) {
            cancelDwell(watched.remove(id));
        }
        stopIfEmpty();
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        long now = System.currentTimeMillis();
        for (Iterator<Watched> it = watched.values().iterator(); it.hasNext(); ) {
            Watched entry = it.next();
            if (entry.expiresAt <= now) {
                cancelDwell(entry);
                it.remove();
                continue;
            }
            boolean inside = contains(entry.geofence, location);
            if (inside && !entry.inside) {
                entry.inside = true;
                if ((entry.geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    fire(entry, Geofence.GEOFENCE_TRANSITION_ENTER);
                }
                if ((entry.geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) scheduleDwell(entry);
            } else if (!inside && entry.inside) {
                entry.inside = false;
                cancelDwell(entry);
                if ((entry.geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                    fire(entry, Geofence.GEOFENCE_TRANSITION_EXIT);
                }
            }
        }
        stopIfEmpty();
    }

    private void stopIfEmpty() {
        if (listening && watched.isEmpty()) {
            locationManager.removeUpdates(this);
            listening = false;
        }
    }

    private static boolean contains(CircularGeofence circle, Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(circle.latitude, circle.longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= circle.radius;
    }

    private void scheduleDwell(Watched entry) {
        entry.dwell = () -> {
            synchronized (GeofenceMonitor.this) {
                if (watched.get(entry.geofence.requestId) == entry && entry.inside
                        && entry.expiresAt > System.currentTimeMillis()) {
                    fire(entry, Geofence.GEOFENCE_TRANSITION_DWELL);
                }
            }
        };
        handler.postDelayed(entry.dwell, entry.geofence.loiteringDelay);
    }

    private void cancelDwell(Watched entry) {
        if (entry != null && entry.dwell != null) handler.removeCallbacks(entry.dwell);
    }

    /**
     * Broadcasts the transition through the geofence's PendingIntent, as Play services does; a
     * cancelled PendingIntent ends the geofence (dropped at the next location).
     */
    private void fire(Watched entry, int transition) {
        Intent event = new Intent();
        event.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        event.putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS,
                new ArrayList<>(Collections.singletonList(entry.geofence.requestId)));
        try {
            entry.pendingIntent.send(context, 0, event);
        } catch (PendingIntent.CanceledException e) {
            entry.expiresAt = 0L;
        }
    }
}
