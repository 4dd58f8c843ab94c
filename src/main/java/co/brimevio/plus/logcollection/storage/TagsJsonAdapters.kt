/*
 * Holds a Moshi adapter that converts a list of strings to and from JSON, which the fetch callable
 * uses to decode the tags column.
 */
package co.brimevio.plus.logcollection.storage

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class TagsJsonAdapters {
    private val moshi = Moshi.Builder().build()
    val tagsAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            String::class.java
        )
    )
}
