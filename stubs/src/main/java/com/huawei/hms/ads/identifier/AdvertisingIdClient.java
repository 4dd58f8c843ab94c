// Stands in for Huawei Ads' AdvertisingIdClient: the device's OAID, made on first request and kept on this device.
package com.huawei.hms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiAvailability;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) != 0) {
            throw new IOException("OAID service not available");
        }
        synchronized (AdvertisingIdClient.class) {
            SharedPreferences prefs = context.getApplicationContext()
                    .getSharedPreferences("huawei_hms_device", Context.MODE_PRIVATE);
            String oaid = prefs.getString("oaid", null);
            if (oaid == null) {
                // The id is a random UUID kept in this app's own preferences, unlike the real
                // OAID, which HMS Core supplies for the whole device.
                oaid = UUID.randomUUID().toString();
                prefs.edit().putString("oaid", oaid).commit();
            }
            return new Info(oaid);
        }
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
