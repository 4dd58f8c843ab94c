/*
 * Wraps one private SharedPreferences file. The delegates from storedString, storedBoolean,
 * storedInt and storedObject fetch the preference on each get and write it with apply on each set.
 * StoredMap instead loads its JSON once, serves reads from memory and rewrites the whole object on
 * every change. Unreadable JSON falls back to the default or an empty map instead of throwing.
 */
package co.brimevio.plus.utils

import android.content.Context
import co.brimevio.plus.internal.BrimevioMoshi
import com.squareup.moshi.Types
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Persistent key -> value storage of the SDK (SharedPreferences file "brimevio_store"). The stored
 * delegates read and write through on every access, so values survive new instances.
 */
class BrimevioStorage(context: Context, private val moshi: BrimevioMoshi) {
    private val prefs = context.getSharedPreferences("brimevio_store", Context.MODE_PRIVATE)

    fun storedString(key: String, default: String): ReadWriteProperty<Any?, String> =
        StoredValue({ prefs.getString(key, default) ?: default }, { prefs.edit().putString(key, it).apply() })

    fun storedBoolean(key: String, default: Boolean): ReadWriteProperty<Any?, Boolean> =
        StoredValue({ prefs.getBoolean(key, default) }, { prefs.edit().putBoolean(key, it).apply() })

    fun storedInt(key: String, default: Int): ReadWriteProperty<Any?, Int> =
        StoredValue({ prefs.getInt(key, default) }, { prefs.edit().putInt(key, it).apply() })

    /**
     * A value kept as JSON through the shared Moshi. A missing or unreadable value gives [default].
     */
    fun <T : Any> storedObject(key: String, default: T, type: Class<T> = default.javaClass): ReadWriteProperty<Any?, T> =
        StoredValue({
            // The adapter is found by type, which defaults to the runtime class of default; a
            // stored JSON null also yields default, since fromJson then returns null.
            prefs.getString(key, null)?.let { json ->
                try {
                    moshi.adapter(type).fromJson(json)
                } catch (ex: Exception) {
                    null
                }
            } ?: default
        }, { prefs.edit().putString(key, moshi.adapter(type).toJson(it)).apply() })

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    fun getLong(key: String, default: Long): Long = prefs.getLong(key, default)

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    /**
     * A map kept as one JSON object under [key]; every change is written through.
     */
    fun <T> createStoredMap(key: String, valueType: Class<T>): MutableMap<String, T> =
        StoredMap(key, valueType)

    private class StoredValue<T>(
        private val read: () -> T,
        private val write: (T) -> Unit
    ) : ReadWriteProperty<Any?, T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): T = read()
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = write(value)
    }

    /**
     * Inside put and remove, key is the entry key, while save uses this class's key, the
     * preference name, so renaming either one changes which is meant.
     */
    private inner class StoredMap<T>(private val key: String, valueType: Class<T>) : AbstractMutableMap<String, T>() {
        private val adapter = moshi.moshi.adapter<MutableMap<String, T>>(
            Types.newParameterizedType(Map::class.java, String::class.java, valueType))
        /**
         * An absent, unreadable or null JSON value starts an empty map, which is written only
         * after the first change.
         */
        private val stored: MutableMap<String, T> = try {
            prefs.getString(key, null)?.let { adapter.fromJson(it) }
        } catch (ex: Exception) {
            null
        } ?: LinkedHashMap()

        override val entries: MutableSet<MutableMap.MutableEntry<String, T>> get() = stored.entries

        /**
         * AbstractMutableMap's putAll goes through put, so each entry saves the whole map again;
         * three entries mean three writes.
         */
        override fun put(key: String, value: T): T? = stored.put(key, value).also { save() }
        override fun remove(key: String): T? = stored.remove(key).also { save() }
        override fun clear() {
            stored.clear()
            save()
        }

        private fun save() {
            prefs.edit().putString(key, adapter.toJson(stored)).apply()
        }
    }
}
