/*
 * Reshapes FCM push data, where every value is a string, into the map that becomes a downstream
 * parcel. FcmHandlerImpl calls parseDownstreamParcelObjectStrings first, then
 * extractLegacyStyleMessageFromRoot, then injectMessageIdInParcel when the push has an id.
 */
package co.brimevio.plus

import com.squareup.moshi.JsonAdapter

/**
 * Brings the data of a push message into the parcel form that DownstreamParcel reads:
 * {"message_id": "...", "messages": {"<type>": [...]}}.
 */
object ApiPatch {
    /**
     * Push data holds only strings: values that are JSON objects or arrays are parsed, the rest are
     * kept as they are.
     */
    fun parseDownstreamParcelObjectStrings(data: Map<String, String>, anyAdapter: JsonAdapter<Any>): Map<String, Any?> {
        return data.mapValues { (_, value) -> parseIfJson(value, anyAdapter) }
    }

    /**
     * Moves messages kept in the old style, with their type as a root key ({"40": {...}}), into
     * the parcel's "messages" section.
     */
    fun extractLegacyStyleMessageFromRoot(parcel: Map<String, Any?>, anyAdapter: JsonAdapter<Any>): Map<String, Any?> {
        // Root keys that parse as integers are message types: with {"courier": "brimevio", "40":
        // {...}}, "40" is moved and "courier" stays.
        val (legacy, rest) = parcel.entries.partition { it.key.toIntOrNull() != null }
        if (legacy.isEmpty()) return parcel
        val messages = mutableMapOf<Any?, Any?>()
        (parseIfJson(parcel["messages"], anyAdapter) as? Map<*, *>)?.let { messages.putAll(it) }
        legacy.forEach { messages[it.key] = parseIfJson(it.value, anyAdapter) }
        // Any "messages" already present is merged in first, so a legacy key of the same type
        // replaces that entry; the "+" then overwrites the old "messages" entry.
        return rest.associate { it.key to it.value } + ("messages" to messages)
    }

    fun injectMessageIdInParcel(parcel: Map<String, Any?>, messageId: String): Map<String, Any?> {
        return parcel + ("message_id" to messageId)
    }

    private fun parseIfJson(value: Any?, anyAdapter: JsonAdapter<Any>): Any? {
        val text = (value as? String)?.trim() ?: return value
        // Only text that starts with { or [ is tried; text that fails to parse, and non-string
        // values, come back unchanged.
        if (!text.startsWith("{") && !text.startsWith("[")) return value
        return try {
            anyAdapter.fromJson(text)
        } catch (e: Exception) {
            value
        }
    }
}
