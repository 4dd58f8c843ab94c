/*
 * Lenient typed getters over a private preferences file, which accept values stored either
 * natively or as strings.
 */
package co.brimevio.plus.internal

import android.content.Context

/**
 * Runtime key -> value configuration, kept in the SharedPreferences file "brimevio_config". Each
 * getter returns its default when the key is absent or its value does not fit the type.
 */
class BrimevioConfig(context: Context) {
    private val prefs = context.getSharedPreferences("brimevio_config", Context.MODE_PRIVATE)

    /**
     * Any stored number converts, so 2.9f gives 2, and a string like " 42 " is trimmed and parsed
     * to 42.
     */
    fun getLong(key: String, default: Long): Long = when (val value = prefs.all[key]) {
        is Number -> value.toLong()
        is String -> value.trim().toLongOrNull() ?: default
        else -> default
    }

    /**
     * "TRUE " becomes true, while "yes" or "1" falls back to the default.
     */
    fun getBoolean(key: String, default: Boolean): Boolean = when (val value = prefs.all[key]) {
        is Boolean -> value
        is String -> value.trim().lowercase().toBooleanStrictOrNull() ?: default
        else -> default
    }

    /**
     * Any stored type is returned through toString, so an Int 5 comes back as "5".
     */
    fun getString(key: String, default: String): String = prefs.all[key]?.toString() ?: default
}
