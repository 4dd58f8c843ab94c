/*
 * Reads and writes FirebaseCredentials as a JSON object, mapping snake_case keys to properties
 * with string adapters taken from Moshi at construction. fromJson gathers each known key into a
 * local nullable, skips unknown keys, then builds the object and fails if a required field never
 * appeared. toJson writes all five keys in a fixed order.
 */
package co.brimevio.plus.fcm.messages.http

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FirebaseCredentialsJsonAdapter(moshi: Moshi) : JsonAdapter<FirebaseCredentials>() {
    /**
     * The order here must match the when branches in fromJson: selectName returns 0 for project_id
     * through 4 for sync_url, and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "project_id", "app_id", "api_key", "sender_id", "sync_url"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "projectId")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "senderId")

    override fun toString(): String = "GeneratedJsonAdapter(FirebaseCredentials)"

    override fun fromJson(reader: JsonReader): FirebaseCredentials {
        var projectId: String? = null
        var applicationId: String? = null
        var apiKey: String? = null
        var senderId: String? = null
        var syncUrl: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {

                -1 -> { // Unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
                // A required key given as JSON null fails at once. A required key that never
                // appears is caught later, when the object is built.
                0 -> projectId = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'projectId' was null at ${reader.path}")

                1 -> applicationId = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'applicationId' was null at ${reader.path}")

                2 -> apiKey = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'apiKey' was null at ${reader.path}")

                // Sender ID and sync URL accept null. For any repeated key, the last value read
                // wins.
                3 -> senderId = nullableStringAdapter.fromJson(reader)
                4 -> syncUrl = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        // For example, {"project_id":"p","app_id":"a"} reads without error until here, then throws
        // because apiKey is still null.
        return FirebaseCredentials(projectId
                ?: throw JsonDataException("Required property 'projectId' missing at ${reader.path}"),
                applicationId ?: throw JsonDataException("Required property 'applicationId' missing at ${reader.path}"),
                apiKey ?: throw JsonDataException("Required property 'apiKey' missing at ${reader.path}"),
                senderId,
                syncUrl)
    }

    /**
     * Writes the keys in the same order as options; a null value throws instead of writing JSON
     * null.
     */
    override fun toJson(writer: JsonWriter, value: FirebaseCredentials?) {
        writer.run {
            value?.also { _ ->
                beginObject()
                name("project_id")
                stringAdapter.toJson(writer, value.projectId)
                name("app_id")
                stringAdapter.toJson(writer, value.applicationId)
                name("api_key")
                stringAdapter.toJson(writer, value.apiKey)
                name("sender_id")
                nullableStringAdapter.toJson(writer, value.senderId)
                name("sync_url")
                nullableStringAdapter.toJson(writer, value.newSyncUrl)
                endObject()
            } ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
    }
}
