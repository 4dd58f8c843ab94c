// Stands in for Huawei's HuaweiApiAvailability: whether HMS Core is usable on this device (a switch a test may set).
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();
    private static volatile boolean available = true;

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Device state: HMS Core installed and usable, or not. */
    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    /** 0 when available, 1 (service missing) otherwise. */
    public int isHuaweiMobileServicesAvailable(Context context) {
        return available ? 0 : 1;
    }
}
