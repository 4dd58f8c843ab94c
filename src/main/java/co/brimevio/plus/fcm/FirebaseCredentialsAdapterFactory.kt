/*
 * Moshi adapter factory that answers only for FirebaseCredentials. Moshi asks each registered
 * factory in turn until one returns an adapter, and this one ignores annotations, so qualified
 * requests for that type get the same adapter.
 */
package co.brimevio.plus.fcm

import co.brimevio.plus.fcm.messages.http.FirebaseCredentials
import co.brimevio.plus.fcm.messages.http.FirebaseCredentialsJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

internal object FirebaseCredentialsAdapterFactory : JsonAdapter.Factory {

    /**
     * @return a [FirebaseCredentialsJsonAdapter] for [FirebaseCredentials], null for any other type
     */
    override fun create(type: Type, annotations: MutableSet<out Annotation>,
                        moshi: Moshi): JsonAdapter<*>? {
        var adapter: FirebaseCredentialsJsonAdapter? = null
        // Only an exact class match counts, so subtypes and parameterized types fall through to
        // null.
        if (type == FirebaseCredentials::class.java)
            adapter = FirebaseCredentialsJsonAdapter(moshi)

        return adapter
    }

}
