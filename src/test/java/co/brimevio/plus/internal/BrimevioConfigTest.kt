/*
 * Checks BrimevioConfig's typed reads of the "brimevio_config" preferences. A stored long comes
 * back as is, and a numeric string is parsed ("12" gives 12). An unparsable string or a missing
 * key gives the caller's default, as a missing boolean or string key does.
 */
package co.brimevio.plus.internal

import android.app.Application
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrimevioConfigTest {
    @Test
    fun storedValuesWinAndAbsentOrUnfitKeysGiveDefaults() {
        val app: Application = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the values are in place before BrimevioConfig reads
        // them.
        app.getSharedPreferences("brimevio_config", Context.MODE_PRIVATE).edit()
            .putLong("interval", 3600000L).putString("text_long", "12").putString("bad_long", "x")
            .putString("enabled", "true").putString("url", "http://127.0.0.1/").commit()
        val config = BrimevioConfig(app)

        assertEquals(listOf(3600000L, 12L, -1L, -1L),
            listOf("interval", "text_long", "bad_long", "absent").map { config.getLong(it, -1) })
        assertEquals(listOf(true, false), listOf("enabled", "absent").map { config.getBoolean(it, false) })
        assertEquals(listOf("http://127.0.0.1/", ""), listOf("url", "absent").map { config.getString(it, "") })
    }
}
