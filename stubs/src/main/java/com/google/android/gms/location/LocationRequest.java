// Stands in for Play services' LocationRequest: how often, how many times and how long to deliver location updates.
package com.google.android.gms.location;

public final class LocationRequest {
    final long intervalMillis;
    final int maxUpdates;
    final long durationMillis;

    private LocationRequest(long intervalMillis, int maxUpdates, long durationMillis) {
        this.intervalMillis = intervalMillis;
        this.maxUpdates = maxUpdates;
        this.durationMillis = durationMillis;
    }

    public static final class Builder {
        private final long intervalMillis;
        private int maxUpdates = Integer.MAX_VALUE;
        private long durationMillis = Long.MAX_VALUE;

        public Builder(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        /**
         * Any count is taken in this stub, while Play services rejects a count below 1 with
         * IllegalArgumentException.
         */
        public Builder setMaxUpdates(int maxUpdates) {
            this.maxUpdates = maxUpdates;
            return this;
        }

        public Builder setDurationMillis(long durationMillis) {
            this.durationMillis = durationMillis;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(intervalMillis, maxUpdates, durationMillis);
        }
    }
}
