// Stands in for Huawei Location Kit's GeofenceData: a geofence event read from the broadcast intent.
package com.huawei.hms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofenceData {
    private final int errorCode;
    private final List<Geofence> convertingGeofences = new ArrayList<>();

    private GeofenceData(int errorCode) {
        this.errorCode = errorCode;
    }

    /** Extras: error_code (0 = none), geofence_ids (the converting geofences). */
    public static GeofenceData getDataFromIntent(Intent intent) {
        GeofenceData data = new GeofenceData(intent.getIntExtra("error_code", 0));
        ArrayList<String> ids = intent.getStringArrayListExtra("geofence_ids");
        if (ids != null) {
            for (String id : ids) data.convertingGeofences.add(new Geofence.Builder().setUniqueId(id).build());
        }
        return data;
    }

    public boolean isFailure() {
        return errorCode != 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<Geofence> getConvertingGeofenceList() {
        return convertingGeofences;
    }
}
