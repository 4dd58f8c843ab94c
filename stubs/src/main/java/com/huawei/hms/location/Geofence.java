// Stands in for Huawei Location Kit's Geofence: a round area whose conversions (1 enter, 2 exit, 4 dwell) are watched.
package com.huawei.hms.location;

import android.location.Location;

public interface Geofence {
    String getUniqueId();

    class Builder {
        private String uniqueId;
        private double latitude;
        private double longitude;
        private float radius;
        private long validContinueTime = -1;
        private int conversions;
        private int dwellDelayTime;

        public Builder setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder setRoundArea(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** Milliseconds the geofence stays registered; negative means for ever. */
        public Builder setValidContinueTime(long millis) {
            this.validContinueTime = millis;
            return this;
        }

        public Builder setConversions(int conversions) {
            this.conversions = conversions;
            return this;
        }

        /**
         * The interval is ignored and not kept on the geofence in this stub, unlike Location Kit,
         * which keeps the notification interval it is given.
         */
        public Builder setNotificationInterval(int millis) {
            return this;
        }

        public Builder setDwellDelayTime(int millis) {
            this.dwellDelayTime = millis;
            return this;
        }

        public Geofence build() {
            if (uniqueId == null) throw new IllegalArgumentException("No unique id");
            return new RoundGeofence(uniqueId, latitude, longitude, radius, validContinueTime, conversions,
                    dwellDelayTime);
        }
    }
}

final class RoundGeofence implements Geofence {
    final String uniqueId;
    final double latitude;
    final double longitude;
    final float radius;
    final long validContinueTime;
    final int conversions;
    final int dwellDelayTime;

    RoundGeofence(String uniqueId, double latitude, double longitude, float radius, long validContinueTime,
                  int conversions, int dwellDelayTime) {
        this.uniqueId = uniqueId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.validContinueTime = validContinueTime;
        this.conversions = conversions;
        this.dwellDelayTime = dwellDelayTime;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= radius;
    }
}
