// Stands in for Play services' AdvertisingIdClient: the device's advertising id, made once and kept.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences store = context.getApplicationContext()
                .getSharedPreferences("gms_advertising_id", Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = store.getString("id", null);
            if (id == null) {
                // Unlike Play services, the id is a random UUID in this app's preferences.
                id = UUID.randomUUID().toString();
                store.edit().putString("id", id).apply();
            }
            return new Info(id);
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
