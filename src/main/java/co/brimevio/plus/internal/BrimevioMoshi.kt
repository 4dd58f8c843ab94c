/*
 * Holds the SDK's current Moshi, preset with adapters for Time, Date and both parcel types, and
 * swaps in a rebuilt instance whenever enhance is called. enhance starts from the current
 * instance's builder, so earlier additions carry over, and adapter always asks whichever instance
 * is current at that moment.
 */
package co.brimevio.plus.internal

import co.brimevio.plus.messaging.DownstreamParcel
import co.brimevio.plus.messaging.DownstreamParcelJsonAdapter
import co.brimevio.plus.messaging.UpstreamParcel
import co.brimevio.plus.messaging.UpstreamParcelJsonAdapter
import co.brimevio.plus.utils.Time
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The SDK's shared Moshi. Parts add their adapters with [enhance]; adapters fetched before an
 * [enhance] do not see what it adds.
 */
class BrimevioMoshi {
    /**
     * Volatile so a thread calling adapter sees the instance that enhance last built on another
     * thread.
     */
    @Volatile
    var moshi: Moshi = baseBuilder().build()
        private set

    fun <T> adapter(type: Class<T>): JsonAdapter<T> = moshi.adapter(type)

    /**
     * Synchronized because enhance reads moshi and then replaces it; two concurrent calls could
     * otherwise both build from the same old instance, and one set of additions would be lost.
     */
    @Synchronized
    fun enhance(configurator: (Moshi.Builder) -> Unit) {
        moshi = moshi.newBuilder().also(configurator).build()
    }

    private fun baseBuilder(): Moshi.Builder = Moshi.Builder()
        .add(Time::class.java, TimeJsonAdapter.nullSafe())
        .add(Date::class.java, DateJsonAdapter.nullSafe())
        .add(UpstreamParcel::class.java, UpstreamParcelJsonAdapter())
        .add(DownstreamParcel::class.java, DownstreamParcelJsonAdapter())
}

/** [Time] as its millis. */
private object TimeJsonAdapter : JsonAdapter<Time>() {
    override fun fromJson(reader: JsonReader): Time = Time(reader.nextLong())

    /**
     * The adapter is registered through nullSafe(), so a null is written by that wrapper and never
     * reaches the !! here.
     */
    override fun toJson(writer: JsonWriter, value: Time?) {
        writer.value(value!!.toMillis())
    }
}

/** Reads epoch millis (number or text) or ISO-8601 text; writes epoch millis. */
private object DateJsonAdapter : JsonAdapter<Date>() {
    private val iso8601 = Regex("""(\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2})(?:\.(\d+))?(Z|[+-]\d{2}:?\d{2})?""")

    override fun fromJson(reader: JsonReader): Date {
        if (reader.peek() == JsonReader.Token.NUMBER) return Date(reader.nextLong())
        val text = reader.nextString().trim()
        text.toLongOrNull()?.let { return Date(it) }
        // Text that is neither a whole number nor a full match of the pattern, such as a date with
        // no time part, fails here.
        val match = iso8601.matchEntire(text) ?: throw JsonDataException("Invalid date $text at ${reader.path}")
        val (dateTime, fraction, zone) = match.destructured
        // The fraction is padded or cut to exactly three digits: ".5" becomes 500 ms and ".123456"
        // becomes 123 ms.
        val millis = fraction.padEnd(3, '0').take(3)
        // A missing zone or Z means UTC; "+05:30" becomes "+0530" to fit the Z pattern letter.
        val offset = if (zone.isEmpty() || zone == "Z") "+0000" else zone.replace(":", "")
        // SimpleDateFormat keeps mutable parse state, so one is built per call instead of being
        // shared between threads.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.parse("$dateTime.$millis$offset")
            ?: throw JsonDataException("Invalid date $text at ${reader.path}")
    }

    override fun toJson(writer: JsonWriter, value: Date?) {
        writer.value(value!!.time)
    }
}
