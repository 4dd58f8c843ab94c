// Stands in for Huawei Location Kit's GeofenceService: keeps geofences and broadcasts their PendingIntent on a conversion.
package com.huawei.hms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("MissingPermission")
public class GeofenceService {
    private static final int ENTER = 1;
    private static final int EXIT = 2;
    private static final int DWELL = 4;
    private static GeofenceService instance;

    private final Context context;
    private final Map<String, Kept> geofences = new LinkedHashMap<>();
    private final LocationListener watcher = this::onLocation;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean watching;

    private GeofenceService(Context context) {
        this.context = context;
    }

    static synchronized GeofenceService of(Context context) {
        if (instance == null || instance.context != context) instance = new GeofenceService(context);
        return instance;
    }

    /** Keeps the geofences (replacing any with the same id) and reports the initial conversions asked for. */
    public synchronized Task<Void> createGeofenceList(GeofenceRequest request, PendingIntent pendingIntent) {
        Location here = FusedLocationProviderClient.lastKnown(context);
        for (Geofence geofence : request.geofences) {
            RoundGeofence fence = (RoundGeofence) geofence;
            long expiresAt = fence.validContinueTime < 0 ? Long.MAX_VALUE
                    : System.currentTimeMillis() + fence.validContinueTime;
            Kept kept = new Kept(fence, pendingIntent, expiresAt, here != null && fence.contains(here));
            geofences.put(fence.uniqueId, kept);
            int state = kept.inside ? ENTER : EXIT;
            if (here != null && (request.initConversions & state) != 0 && !fire(kept, state)) {
                geofences.remove(fence.uniqueId);
            } else if (kept.inside && (request.initConversions & DWELL) != 0) {
                dwell(kept);
            }
        }
        watch();
        // The task always succeeds here, even without location permission, while Location Kit's
        // task can fail.
        return Task.succeeded(null);
    }

    public synchronized Task<Void> deleteGeofenceList(List<String> ids) {
        for (String id : ids) geofences.remove(id);
        watch();
        return Task.succeeded(null);
    }

    /** A new device location: each geofence crossed reports enter or exit, if it watches that conversion. */
    private synchronized void onLocation(Location location) {
        Iterator<Kept> it = geofences.values().iterator();
        while (it.hasNext()) {
            Kept kept = it.next();
            if (kept.expiresAt < System.currentTimeMillis()) {
                it.remove();
                continue;
            }
            boolean inside = kept.fence.contains(location);
            if (inside == kept.inside) continue;
            kept.inside = inside;
            int conversion = inside ? ENTER : EXIT;
            if ((kept.fence.conversions & conversion) != 0 && !fire(kept, conversion)) it.remove();
            else if (inside && (kept.fence.conversions & DWELL) != 0) dwell(kept);
            else if (!inside) handler.removeCallbacksAndMessages(kept);
        }
        watch();
    }

    /** Reports dwell once the device has stayed inside for the geofence's dwell delay. */
    private void dwell(Kept kept) {
        handler.postDelayed(() -> {
            synchronized (this) {
                if (geofences.get(kept.fence.uniqueId) == kept && kept.inside && !fire(kept, DWELL)) {
                    geofences.remove(kept.fence.uniqueId);
                }
            }
        }, kept, kept.fence.dwellDelayTime);
    }

    /** Broadcasts the geofence's PendingIntent; false once the app has canceled it. */
    private boolean fire(Kept kept, int conversion) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(kept.fence.uniqueId);
        Intent event = new Intent().putExtra("conversion", conversion)
                .putStringArrayListExtra("geofence_ids", ids);
        try {
            kept.pendingIntent.send(context, 0, event);
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }

    /** Listens to every fix the device gets while geofences are kept. */
    private void watch() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!geofences.isEmpty() && !watching) {
            manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, watcher, Looper.getMainLooper());
            watching = true;
        } else if (geofences.isEmpty() && watching) {
            manager.removeUpdates(watcher);
            watching = false;
        }
    }

    private static final class Kept {
        final RoundGeofence fence;
        final PendingIntent pendingIntent;
        final long expiresAt;
        boolean inside;

        Kept(RoundGeofence fence, PendingIntent pendingIntent, long expiresAt, boolean inside) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
            this.expiresAt = expiresAt;
            this.inside = inside;
        }
    }
}
