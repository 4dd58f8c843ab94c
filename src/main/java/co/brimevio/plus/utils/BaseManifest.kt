/*
 * Loads the meta-data bundle once at construction; if the package lookup fails or there is no
 * bundle, every key reads as absent. readBoolean trims and ignores case, so " TRUE " gives true
 * while an Integer 1 gives false.
 */
package co.brimevio.plus.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads values from the application's manifest meta-data.
 */
open class BaseManifest(context: Context) {
    private val metaData = try {
        context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    } catch (ex: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * True for a Boolean true or the text "true"; false otherwise.
     */
    fun readBoolean(key: String): Boolean = when (val value = metaData?.get(key)) {
        is Boolean -> value
        else -> value?.toString()?.trim().equals("true", ignoreCase = true)
    }

    /**
     * The value as text (numbers too), or [default] when the key is absent.
     */
    fun readString(key: String, default: String = ""): String =
        metaData?.get(key)?.toString() ?: default
}
