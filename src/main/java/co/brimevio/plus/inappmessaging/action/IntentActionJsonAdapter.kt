/*
 * Reads and writes IntentAction's five nullable properties under the JSON keys uri, action,
 * category, market_package_name and resolvers. Each key is decoded through one of two shared
 * adapters, for strings or string lists. A per-property flag records whether the key appeared at
 * all. Properties whose key is absent take their value from a default IntentAction, while a key
 * present with null overrides the default with null.
 */
package co.brimevio.plus.inappmessaging.action

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class IntentActionJsonAdapter(moshi: Moshi) : JsonAdapter<IntentAction>() {
    /**
     * The position of each name is the index selectName returns, so the 0–4 branches below depend
     * on this order.
     */
    private val options = JsonReader.Options.of("uri", "action", "category",
            "market_package_name", "resolvers")

    /**
     * One nullable string adapter serves uri, action and market_package_name.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java,
            emptySet(), "data")

    /**
     * One nullable List<String> adapter serves both category and resolvers.
     */
    private val nullableListOfStringAdapter = moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet(), "categories")

    override fun toString(): String {
        return "GeneratedJsonAdapter(IntentAction)"
    }

    override fun fromJson(reader: JsonReader): IntentAction {
        // Each *Set flag separates "key absent" from "key present with null". Both leave the value
        // null, but only the flag decides whether the default is used.
        var uri: String? = null
        var uriSet = false
        var action: String? = null
        var actionSet = false
        var category: List<String>? = null
        var categorySet = false
        var marketPackageName: String? = null
        var marketPackageNameSet = false
        var resolvers: List<String>? = null
        var resolversSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            // When a key repeats, the last occurrence wins, since each branch overwrites the
            // value.
            when (reader.selectName(options)) {
                0 -> {
                    uri = nullableStringAdapter.fromJson(reader)
                    uriSet = true
                }
                1 -> {
                    action = nullableStringAdapter.fromJson(reader)
                    actionSet = true
                }
                2 -> {
                    category = nullableListOfStringAdapter.fromJson(reader)
                    categorySet = true
                }
                3 -> {
                    marketPackageName = nullableStringAdapter.fromJson(reader)
                    marketPackageNameSet = true
                }
                4 -> {
                    resolvers = nullableListOfStringAdapter.fromJson(reader)
                    resolversSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The no-argument instance is built only to supply defaults. For example, {"action":null}
        // gives action = null, while uri, category, market_package_name and resolvers come from
        // this instance.
        val result = IntentAction()
        return IntentAction(
                uri = if (uriSet) uri else result.uri,
                action = if (actionSet) action else result.action,
                category = if (categorySet) category else result.category,
                marketPackageName = if (marketPackageNameSet) marketPackageName else result.marketPackageName,
                resolvers = if (resolversSet) resolvers else result.resolvers
        )
    }

    override fun toJson(writer: JsonWriter, value: IntentAction?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five names are written on every call, including null values. Whether nulls actually
        // appear depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("uri")
        nullableStringAdapter.toJson(writer, value.uri)
        writer.name("action")
        nullableStringAdapter.toJson(writer, value.action)
        writer.name("category")
        nullableListOfStringAdapter.toJson(writer, value.category)
        writer.name("market_package_name")
        nullableStringAdapter.toJson(writer, value.marketPackageName)
        writer.name("resolvers")
        nullableListOfStringAdapter.toJson(writer, value.resolvers)
        writer.endObject()
    }
}
