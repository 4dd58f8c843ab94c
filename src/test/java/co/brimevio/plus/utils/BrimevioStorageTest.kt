/*
 * Checks that values written through one BrimevioStorage, by property delegates or by direct put
 * and stored-map calls, are read back by a second instance on the same application. It also checks
 * that remove brings each delegate back to its default.
 */
package co.brimevio.plus.utils

import android.app.Application
import co.brimevio.plus.internal.BrimevioMoshi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrimevioStorageTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private class Holder(storage: BrimevioStorage) {
        var name by storage.storedString("name", "none")
        var on by storage.storedBoolean("on", false)
        var count by storage.storedInt("count", 1)
        var time by storage.storedObject(default = Time(0), key = "time")
    }

    @Test
    fun storedValuesOutliveTheirInstanceAndRemoveDropsThem() {
        val first = BrimevioStorage(app, BrimevioMoshi())
        Holder(first).apply { name = "a"; on = true; count = 5; time = Time(42) }
        first.putLong("long", 7)
        // javaObjectType gives java.lang.Long, the boxed type a map value needs; writing the entry
        // is enough for the second instance to see it.
        first.createStoredMap("map", Long::class.javaObjectType)["k"] = 3L

        val second = BrimevioStorage(app, BrimevioMoshi())
        val holder = Holder(second)
        assertEquals(listOf("a", true, 5, Time(42)), listOf(holder.name, holder.on, holder.count, holder.time))
        assertEquals(7L, second.getLong("long", 0))
        assertEquals(mapOf("k" to 3L), second.createStoredMap("map", Long::class.javaObjectType))

        // The map key is not removed, so only the five plain keys are checked afterwards.
        listOf("name", "on", "count", "time", "long").forEach(second::remove)
        // The same holder, read after removal, must give each delegate's default again.
        assertEquals(listOf("none", false, 1, Time(0)), listOf(holder.name, holder.on, holder.count, holder.time))
        assertEquals(0L, second.getLong("long", 0))
    }
}
