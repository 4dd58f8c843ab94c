// Stands in for Huawei Location Kit's LocationRequest: how often and how long to deliver fixes.
package com.huawei.hms.location;

public class LocationRequest {
    private long interval;
    private long fastestInterval;
    private int priority;
    private int numUpdates = Integer.MAX_VALUE;
    private long expirationDuration = Long.MAX_VALUE;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public long getInterval() {
        return interval;
    }

    /**
     * This setter returns void, as do the interval, priority and update-count setters, while the
     * real Location Kit setters return the request for chaining.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public void setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getNumUpdates() {
        return numUpdates;
    }

    public void setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
    }

    public LocationRequest setExpirationDuration(long millis) {
        this.expirationDuration = millis;
        return this;
    }

    long getExpirationDuration() {
        return expirationDuration;
    }
}
