// Stands in for Play services' GeofencingEvent: the geofence transition carried by the Intent that the geofence PendingIntent delivers.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.stand_in.TRANSITION";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.stand_in.REQUEST_IDS";
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.stand_in.ERROR_CODE";

    private final int errorCode;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.triggeringGeofences = triggeringGeofences;
    }

    /**
     * The event in the intent, or null when the intent carries none.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (!intent.hasExtra(EXTRA_TRANSITION) && !intent.hasExtra(EXTRA_ERROR_CODE)) return null;
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        List<Geofence> geofences = null;
        if (ids != null) {
            geofences = new ArrayList<>();
            for (String id : ids) {
                geofences.add(new CircularGeofence(id, 0, 0, 0f, -1L, intent.getIntExtra(EXTRA_TRANSITION, 0), 0));
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), geofences);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Null for an error event.
     */
    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
