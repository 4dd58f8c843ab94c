// Stands in for Huawei's HmsInstanceId: the app's AAID and push token, made on first request and kept on this device.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiAvailability;

import java.io.IOException;
import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context.getApplicationContext());
    }

    public String getId() {
        return kept("aaid", () -> UUID.randomUUID().toString());
    }

    /** The token for this app id and scope; fails without an app id or when HMS Core is unavailable. */
    public String getToken(String appId, String scope) throws IOException {
        if (appId == null || appId.isEmpty()) throw new IllegalArgumentException("No app id");
        // Failure is an IOException in this stub, while HMS's getToken throws ApiException and
        // also fails when called on the main thread.
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) != 0) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return kept("token/" + appId + "/" + scope,
                () -> appId + ":" + UUID.randomUUID().toString().replace("-", ""));
    }

    private synchronized String kept(String key, java.util.function.Supplier<String> make) {
        SharedPreferences prefs = context.getSharedPreferences("huawei_hms_device", Context.MODE_PRIVATE);
        String value = prefs.getString(key, null);
        if (value == null) {
            value = make.get();
            prefs.edit().putString(key, value).commit();
        }
        return value;
    }
}
