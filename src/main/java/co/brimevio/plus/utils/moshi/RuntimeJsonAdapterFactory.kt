/*
 * Reads and writes a polymorphic base type through Moshi by checking a label field in the JSON
 * object. The builder methods fill a label-to-subtype table, a default adapter factory and a
 * fallback value. `create` then hands out one `RuntimeAdapter` per Moshi instance. That adapter
 * builds every subtype adapter once, when it is constructed, so registrations made after Moshi has
 * asked for the adapter do not reach it. Reading goes through `readJsonValue`, so a fallback can
 * replace any failed parse. Writing re-adds the label to the subtype's JSON object.
 */
package co.brimevio.plus.utils.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * JSON of a base type whose subtype is chosen at runtime by a label field.
 *
 * Reading picks the subtype adapter by the [labelKey] field; an unknown or missing label uses the
 * default adapter; when parsing fails (or no adapter fits), the fallback value is returned if one is
 * set. Writing gives the subtype's JSON plus its label (a value of no registered subtype is written
 * by the default adapter, without a label).
 */
class RuntimeJsonAdapterFactory<T> private constructor(
    private val baseType: Class<T>,
    private val labelKey: String
) : JsonAdapter.Factory {
    /**
     * Registration order is kept, and `toJson` uses the first class that matches. A subclass must
     * therefore be registered before its superclass, or the superclass's label and adapter win.
     * Registering a label again replaces its entry.
     */
    private val subtypes = LinkedHashMap<String, Pair<Class<out T>, (Moshi) -> JsonAdapter<out T>>>()
    private var defaultAdapterFactory: ((Moshi) -> JsonAdapter<out T>)? = null
    /**
     * A private sentinel marks "no fallback", so null can still be set as a real fallback value.
     */
    private var fallback: Any? = NO_FALLBACK

    fun registerSubtype(label: String, subtype: Class<out T>, adapterFactory: (Moshi) -> JsonAdapter<out T>) = apply {
        subtypes[label] = subtype to adapterFactory
    }

    fun registerDefault(adapterFactory: (Moshi) -> JsonAdapter<out T>) = apply {
        defaultAdapterFactory = adapterFactory
    }

    fun setFallbackValueOnError(value: T) = apply {
        fallback = value
    }

    /**
     * Only an unannotated request for exactly `baseType` is served. A request for a subtype class
     * goes to Moshi's other factories.
     */
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (annotations.isNotEmpty() || Types.getRawType(type) != baseType) return null
        // With `nullSafe`, JSON null reads as null and a null value writes JSON null, so
        // `RuntimeAdapter` never sees null.
        return RuntimeAdapter(moshi).nullSafe()
    }

    @Suppress("UNCHECKED_CAST")
    private inner class RuntimeAdapter(private val moshi: Moshi) : JsonAdapter<T>() {
        /**
         * `mapValues` copies the table, so each subtype adapter is built once per `RuntimeAdapter`
         * from this Moshi.
         */
        private val labelled = subtypes.mapValues { (_, entry) -> entry.first to entry.second(moshi) as JsonAdapter<T> }
        private val default = defaultAdapterFactory?.invoke(moshi) as JsonAdapter<T>?
        private val valueAdapter = moshi.adapter(Any::class.java)

        override fun fromJson(reader: JsonReader): T? {
            // The whole value is read before anything can fail, so the reader is already past it
            // when the fallback is returned.
            val value = reader.readJsonValue()
            return try {
                // A non-object value, or an object without `labelKey`, gives a null label and so
                // uses the default adapter. Labels must be JSON strings: `readJsonValue` turns a
                // numeric label `3` into the Double `3.0`, which matches no String key.
                val label = (value as? Map<*, *>)?.get(labelKey)
                val adapter = labelled[label]?.second ?: default
                    ?: throw IllegalArgumentException("No adapter for $labelKey $label of ${baseType.simpleName}")
                // The subtype adapter receives the whole object, label field included.
                adapter.fromJsonValue(value)
            } catch (ex: Exception) {
                // Without a fallback the exception propagates unchanged. With one, every exception
                // here becomes the fallback, including the no-adapter case.
                if (fallback === NO_FALLBACK) throw ex
                fallback as T
            }
        }

        override fun toJson(writer: JsonWriter, value: T?) {
            // Matching is by `isInstance` over the entries in registration order. When nothing
            // matches, the default adapter writes the value and no label is added.
            val (label, adapter) = labelled.entries
                .firstOrNull { it.value.first.isInstance(value) }
                ?.let { it.key to it.value.second }
                ?: (null to (default ?: throw IllegalArgumentException(
                    "No subtype of ${baseType.simpleName} registered for ${value?.javaClass}")))
            val json = adapter.toJsonValue(value)
            // The label is only added when the subtype writes a JSON object. For labelKey "type"
            // and label "x", `{"a":1}` becomes `{"a":1,"type":"x"}`. The label goes last, and it
            // replaces any "type" field the subtype wrote.
            valueAdapter.toJson(writer, if (label != null && json is Map<*, *>) {
                LinkedHashMap<Any?, Any?>(json).apply { put(labelKey, label) }
            } else {
                json
            })
        }
    }

    companion object {
        /**
         * Compared by identity in `fromJson`, so no value a caller passes can equal it.
         */
        private val NO_FALLBACK = Any()

        fun <T> of(baseType: Class<T>, labelKey: String): RuntimeJsonAdapterFactory<T> =
            RuntimeJsonAdapterFactory(baseType, labelKey)
    }
}
