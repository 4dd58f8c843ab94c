// Stands in for Play services' Geofence: a circular region, the transitions it reports and how long it lives.
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius = -1f;
        private long expirationDuration = -1L;
        private int transitionTypes;
        private int loiteringDelay;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /**
         * Milliseconds from registration; negative means never.
         */
        public Builder setExpirationDuration(long expirationDuration) {
            this.expirationDuration = expirationDuration;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * Transitions are reported as soon as a location shows them, within any responsiveness.
         */
        public Builder setNotificationResponsiveness(int notificationResponsivenessMs) {
            // The value is dropped, while Play services may hold a notification back for up to
            // this long to save power.
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMs) {
            this.loiteringDelay = loiteringDelayMs;
            return this;
        }

        public Geofence build() {
            if (requestId == null) throw new IllegalArgumentException("Request ID not set.");
            if (radius <= 0f) throw new IllegalArgumentException("Geofence region not set.");
            if (transitionTypes == 0) throw new IllegalArgumentException("Transition types not set.");
            return new CircularGeofence(requestId, latitude, longitude, radius, expirationDuration,
                    transitionTypes, loiteringDelay);
        }
    }
}

// A built geofence as the stand-in's monitor keeps it.
final class CircularGeofence implements Geofence {
    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final long expirationDuration;
    final int transitionTypes;
    final int loiteringDelay;

    CircularGeofence(String requestId, double latitude, double longitude, float radius,
                     long expirationDuration, int transitionTypes, int loiteringDelay) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionTypes = transitionTypes;
        this.loiteringDelay = loiteringDelay;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }
}
