package co.brimevio.plus.hms.advertising

import android.content.Context

import com.huawei.hms.api.HuaweiApiAvailability

// A result code of 0 means Huawei Mobile Services are available
fun Context.isHmsAvailable(): Boolean {
    // Every non-zero result code counts as unavailable.
    return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) == 0
}

object HmsAvailability { fun isHmsAvailable(context: Context) = context.isHmsAvailable() }
