/*
 * Reads the app's version from the package manager on each call; PackageInfoCompat gives the long
 * version code on every API level.
 */
package co.brimevio.plus.utils

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

class ApplicationInfoHelper(private val context: Context) {
    private val packageInfo
        get() = context.packageManager.getPackageInfo(context.packageName, 0)

    fun getApplicationVersion(): String? = packageInfo.versionName

    fun getApplicationVersionCode(): Long = PackageInfoCompat.getLongVersionCode(packageInfo)
}
