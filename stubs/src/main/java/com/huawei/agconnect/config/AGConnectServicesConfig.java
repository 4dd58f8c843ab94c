// Stands in for Huawei AppGallery Connect's AGConnectServicesConfig: the app's HMS settings, read from its manifest meta-data.
package com.huawei.agconnect.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AGConnectServicesConfig {
    private final Context context;

    private AGConnectServicesConfig(Context context) {
        this.context = context;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig(context.getApplicationContext());
    }

    /** "client/app_id" is the value of meta-data com.huawei.hms.client.appid ("appid=12345" gives "12345"); other paths are null. */
    public String getString(String path) {
        // Only this path is answered, from manifest meta-data, in this stub, while AppGallery
        // Connect reads agconnect-services.json, where other key paths resolve too.
        if (!"client/app_id".equals(path)) return null;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get("com.huawei.hms.client.appid");
            if (value == null) return null;
            String text = value.toString();
            return text.startsWith("appid=") ? text.substring("appid=".length()) : text;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
