/*
 * Adds a log handler, logs at four levels through the shortcut and builder forms, then removes the
 * handler. It checks which items the handler got and which Logcat tags Robolectric recorded.
 */
package co.brimevio.plus.utils.log

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PlogTest {
    private val received = mutableListOf<Plogger.LogItem>()
    private val handler = object : LogHandler() {
        override val id = "TEST"
        override fun onLog(item: Plogger.LogItem?) {
            received += item!!
        }
    }

    @Test
    fun itemsReachLogcatAndHandlersUntilRemoved() {
        val error = IllegalStateException("broken")
        Plog.addHandler(handler)
        // The leading strings become tags and the last one before the throwable the message; the
        // pair becomes logData.
        Plog.warn("Messaging", "HMS", "Parcel failed", error, "Id" to 5)
        // Given only a tag and a throwable, the item takes the throwable's message, "broken".
        Plog.error("HMS", error)
        Plog.info.withTag("FCM").useLogCatLevel(LogLevel.DEBUG).message("Built").withData("Key", null).log()
        Plog.removeHandler(handler)
        // Logged after removal, so it must reach Logcat only.
        Plog.debug("Messaging", "Not received")

        assertEquals(listOf(LogLevel.WARN, LogLevel.ERROR, LogLevel.INFO), received.map { it.level })
        with(received[0]) {
            assertEquals(listOf("Messaging", "HMS"), tags.toList())
            assertEquals("Parcel failed", message)
            assertEquals(mapOf("Id" to 5), logData)
            assertSame(error, throwable)
        }
        assertEquals(listOf("HMS") to "broken", received[1].tags.toList() to received[1].message)
        assertEquals(mapOf("Key" to null), received[2].logData)
        // Several tags join with a space in the Logcat tag; entries tagged "Brimevio" are filtered
        // out before the last four are taken.
        assertEquals(listOf("Messaging HMS", "HMS", "FCM", "Messaging"),
            ShadowLog.getLogs().map { it.tag }.filter { it != "Brimevio" }.takeLast(4))
    }
}
