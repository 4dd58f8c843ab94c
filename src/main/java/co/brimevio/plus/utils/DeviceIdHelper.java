/*
 * Provides device identifiers: the advertising id comes from the inbound couriers that
 * CourierLounge holds, asked one at a time in registration order, and the Android id comes from
 * the system secure settings. getAdvertisementId waits on each courier in turn, so a slow courier
 * delays the caller.
 */
package co.brimevio.plus.utils;

import android.content.Context;
import android.provider.Settings;

import co.brimevio.plus.messaging.Courier;
import co.brimevio.plus.messaging.CourierLounge;

/**
 * The device's ids. Java getters, so Kotlin callers may use both the property and the getter form.
 */
public class DeviceIdHelper {
    private final Context context;
    private final CourierLounge courierLounge;

    public DeviceIdHelper(Context context, CourierLounge courierLounge) {
        this.context = context;
        this.courierLounge = courierLounge;
    }

    /**
     * The advertising id given by the first inbound courier that has one (blocks), or null.
     */
    public String getAdvertisementId() {
        for (Courier courier : courierLounge.getInboundCouriers()) {
            try {
                String id = courier.advertisingId(context).blockingGet();
                // A failing courier or an empty id moves on to the next courier; null is returned
                // only when none gives an id.
                if (id != null && !id.isEmpty()) {
                    return id;
                }
            } catch (Exception e) {
                // Try the next courier
            }
        }
        return null;
    }

    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
