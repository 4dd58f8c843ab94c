/*
 * Checks that BrimevioMoshi.enhance keeps the Time and Date adapters after a Kotlin reflection
 * factory is added. Time is written as a bare number and Date as epoch millis. Date reads ISO-8601
 * with an offset ("01:00:02+01:00" is 2000 ms), a numeric string or null.
 */
package co.brimevio.plus.internal

import co.brimevio.plus.utils.Time
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

class BrimevioMoshiTest {
    data class Event(val time: Time, val date: Date?)

    @Test
    fun enhancedMoshiKeepsTimeAndDateAdapters() {
        val moshi = BrimevioMoshi()
        moshi.enhance { it.add(KotlinJsonAdapterFactory()) }
        val adapter = moshi.adapter(Event::class.java)

        assertEquals("""{"time":1500,"date":86400000}""", adapter.toJson(Event(Time(1500), Date(86400000))))
        assertEquals(listOf(Event(Time(2), Date(1000)), Event(Time(3), Date(2000)), Event(Time(4), Date(0)), Event(Time(5), null)),
            listOf("""{"time":2,"date":"1970-01-01T00:00:01Z"}""",
                """{"time":3,"date":"1970-01-01T01:00:02.000+01:00"}""",
                """{"time":4,"date":"0"}""",
                """{"time":5,"date":null}""").map { adapter.fromJson(it) })
    }
}
