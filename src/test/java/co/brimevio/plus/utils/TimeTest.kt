/*
 * Checks the Long unit extensions against their millisecond values and the matching functions,
 * then subtraction, truncating conversions and ordering.
 */
package co.brimevio.plus.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TimeTest {
    @Test
    fun unitsConvertAndOrder() {
        assertEquals(listOf(1L, 1000L, 60000L, 3600000L, 86400000L),
            listOf(1L.millis, 1L.seconds, 1L.minutes, 1L.hours, 1L.days).map { it.toMillis() })
        assertEquals(listOf(millis(5), seconds(5), minutes(5), hours(5), days(5)),
            listOf(5L.millis, 5L.seconds, 5L.minutes, 5L.hours, 5L.days))
        val age = 3L.days - 2L.hours
        // 3 days minus 2 hours is 70 hours; toDays truncates 70 / 24 to 2.
        assertEquals(listOf(70L, 4200L, 252000L, 2L), listOf(age.toHours(), age.toMinutes(), age.toSeconds(), age.toDays()))
        assertTrue(999L.millis < 1L.seconds && 1L.days > 23L.hours && 60L.seconds.compareTo(1L.minutes) == 0)
        // toString gives the bare millisecond count: 2000 - 500 = 1500.
        assertEquals("1500", (2L.seconds - 500L.millis).toString())
    }
}
