/*
 * Runs log collection end to end. start() sets the manifest meta-data, installs a synchronous test
 * WorkManager and runs the SDK's provider. Tests then log through Plog and inspect the collector's
 * logs table and the unique work entries. Uploads go to a LogServer on loopback, and tests that
 * need a failure use a free port with nothing listening. logStored waits on the collector's
 * logRelay so that a line is known to be stored, and logUntilSync logs until the throttle lets a
 * sync run at once.
 */
package co.brimevio.plus.logcollection

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import co.brimevio.plus.internal.BrimevioInitializer
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.logcollection.di.LogCollectionComponent
import co.brimevio.plus.logcollection.network.LogError
import co.brimevio.plus.logcollection.storage.InsertLogsCallable
import co.brimevio.plus.logcollection.storage.LogEntity
import co.brimevio.plus.logcollection.tasks.DbCleanerTask
import co.brimevio.plus.stubs.LogServer
import co.brimevio.plus.utils.log.Plog
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LogCollectionTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private var server: LogServer? = null
    private val bodyAdapter = Moshi.Builder().build().adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

    @After
    fun tearDown() {
        // Plog keeps its handlers beyond one test, so the collector is removed here; otherwise
        // later tests' lines would reach this collector.
        BrimevioInternals.getComponent(LogCollectionComponent::class.java)?.let { Plog.removeHandler(it.logCollector()) }
        server?.stop()
    }

    /** Sets the manifest meta-data and runs the SDK's start as Android does, through its provider. */
    private fun start(enabled: Boolean, url: String): LogCollectionComponent {
        // The provider reads this meta-data during start, so it must be set before
        // setupContentProvider runs.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            .applicationInfo!!.metaData = Bundle().apply {
                putBoolean("brimevio_log_collection_enabled", enabled)
                putString("brimevio_log_collection_url", url)
            }
        // With a synchronous executor, enqueued work runs on the calling thread, without waiting
        // on a pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        Robolectric.setupContentProvider(BrimevioInitializer::class.java)
        return BrimevioInternals.getComponent(LogCollectionComponent::class.java)!!
    }

    /**
     * Binding to port 0 gets a free loopback port, and closing the socket leaves nothing listening
     * there, so uploads to it fail.
     */
    private fun freePort(): Int = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }

    /**
     * The server is kept in a field so that tearDown stops it.
     */
    private fun startServer(port: Int = 0) = LogServer(port, "/api/").start().also { server = it }

    /** message -> isSent of every stored row. */
    private fun rows(component: LogCollectionComponent): Map<String?, Boolean> = Single.fromCallable {
        // The read runs on the io scheduler and the test blocks on it, keeping database access off
        // the test thread.
        component.logCollector().database.database.openHelper.readableDatabase
            .query("SELECT message, isSent FROM logs").use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) to (c.getInt(1) != 0) else null }.toMap()
            }
    }.subscribeOn(Schedulers.io()).blockingGet()

    /** Logs at DEBUG and waits until the collector has stored the line. */
    private fun logStored(component: LogCollectionComponent, message: String) {
        // The relay is subscribed before logging so that the emission can't be missed.
        val stored = component.logCollector().logRelay.filter { it.message == message }.take(1).test()
        // The data pair's value is the Int 1, which the upload carries as the string "1".
        Plog.debug("Test", message, "Key" to 1)
        stored.awaitDone(20, TimeUnit.SECONDS).assertValueCount(1)
    }

    /**
     * Logs until the throttle lets a line skip the 20 s debounce (the 101st stored line), so the
     * throttled sync runs at once. Returns the number of lines logged.
     */
    private fun logUntilSync(component: LogCollectionComponent): Int {
        var count = 0
        do {
            logStored(component, "line ${++count}")
        } while (component.logCollector().throttleCount != 0)
        return count
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Polls every 20 ms for up to 20 s and fails the test through assertTrue after that.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun uniqueWork(name: String): WorkInfo? =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get().firstOrNull()

    @Test
    fun storesLinesFromDebugUpButNotTrace() {
        val component = start(true, "http://127.0.0.1:${freePort()}/api/")
        Plog.trace("Test", "trace line")
        logStored(component, "debug line")
        Plog.error("Test", "error line", IllegalStateException("boom"))
        // A line that is never stored can't be awaited, so the later error line is awaited
        // instead.
        waitUntil { rows(component).containsKey("error line") }

        val rows = rows(component)
        // false means that the line was stored and not yet sent.
        assertEquals(false, rows["debug line"])
        assertFalse(rows.containsKey("trace line"))
    }

    @Test
    fun throttledSyncUploadsUnsentRowsWithInfoAndStatsOnTheFirstUploadOnly() {
        val server = startServer()
        val component = start(true, server.baseUrl())
        val count = logUntilSync(component)
        // Waits until every "line N" row is marked sent.
        waitUntil { rows(component).filterKeys { it!!.startsWith("line ") }.values.all { it } }

        val bodies = server.received().map { bodyAdapter.fromJson(it)!! }
        assertTrue(bodies.size >= 3)
        val first = bodies[0]
        val item = (first["logs"] as List<*>).map { it as Map<*, *> }.first { it["message"] == "line 1" }
        assertEquals("debug", item["level"])
        assertEquals(listOf("Test"), item["tags"])
        // The Int value logged as data arrives as the string "1".
        assertEquals(mapOf("Key" to "1"), item["data"])
        assertEquals(context.packageName, first["package_name"])
        assertEquals("unknown", first["token_status"])
        // Moshi reads JSON numbers into a Map as Double.
        assertTrue((first["log_count"] as Double) >= count)
        assertEquals(Build.VERSION.SDK_INT.toString(), (first["info"] as Map<*, *>)["os_version"])
        assertTrue((first["stats"] as Map<*, *>).containsKey("storage"))
        // Only the first upload carries info and stats; the later ones leave them out.
        bodies.drop(1).forEach {
            assertNull(it["info"])
            assertNull(it["stats"])
        }
        // The retry task was either never enqueued or has already finished.
        assertTrue(uniqueWork("brimevio_log_syncer_task")?.state?.isFinished ?: true)
    }

    @Test
    fun failedUploadLeavesRowsUnsentAndTheRetryTaskUploadsThem() {
        val port = freePort()
        val component = start(true, "http://127.0.0.1:$port/api/")
        val count = logUntilSync(component)
        // Nothing listens on the port, so the upload fails and the retry task gets enqueued.
        waitUntil { uniqueWork("brimevio_log_syncer_task") != null }
        val retry = uniqueWork("brimevio_log_syncer_task")!!
        assertEquals(WorkInfo.State.ENQUEUED, retry.state)
        assertTrue(retry.tags.contains("lagg_task"))
        assertFalse(rows(component).getValue("line 1"))

        // The server is started on the same port, so the retry reaches it at the URL the collector
        // already has.
        val server = startServer(port)
        // The test driver marks the retry's constraints as met, which lets the synchronous
        // executor run it.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(retry.id)
        waitUntil { uniqueWork("brimevio_log_syncer_task")!!.state.isFinished }

        assertEquals(WorkInfo.State.SUCCEEDED, uniqueWork("brimevio_log_syncer_task")!!.state)
        assertTrue(rows(component).getValue("line $count"))
        // The failed upload cleared the sent times, so the retry's first upload carries info again.
        assertNotNull(bodyAdapter.fromJson(server.received()[0])!!["info"])
    }

    @Test
    fun autoStopTaskStopsCollectionAndCancelsTheRetryTask() {
        val component = start(true, "http://127.0.0.1:${freePort()}/api/")
        logUntilSync(component)
        waitUntil { uniqueWork("brimevio_log_syncer_task") != null }
        val autoStop = uniqueWork("brimevio_log_auto_stop_task")!!
        assertEquals(WorkInfo.State.ENQUEUED, autoStop.state)

        // The auto-stop task is enqueued at start with an initial delay, and this skips that delay
        // so it runs now.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setInitialDelayMet(autoStop.id)
        waitUntil { uniqueWork("brimevio_log_auto_stop_task")!!.state.isFinished }

        assertEquals(WorkInfo.State.SUCCEEDED, uniqueWork("brimevio_log_auto_stop_task")!!.state)
        // Running the auto-stop also cancels the pending retry task.
        assertEquals(WorkInfo.State.CANCELLED, uniqueWork("brimevio_log_syncer_task")!!.state)
        Plog.debug("Test", "after stop")
        // The absence of a row can't be awaited, hence a fixed pause before checking.
        Thread.sleep(300)
        assertFalse(rows(component).containsKey("after stop"))
    }

    @Test
    fun dbCleanerTaskDeletesSentAndOldRows() {
        val component = start(true, "http://127.0.0.1:${freePort()}/api/")
        // Waits for the cleaner run scheduled at start to finish, so the rows inserted below meet
        // only the run enqueued by the test.
        waitUntil { uniqueWork("brimevio_log_db_cleaner_task")?.state == WorkInfo.State.SUCCEEDED }
        val now = System.currentTimeMillis()
        // Three rows: one six days old, one already sent, and one fresh, unsent row with an error.
        Completable.fromCallable(InsertLogsCallable(component.logCollector().database, listOf(
            LogEntity(message = "old", time = now - TimeUnit.DAYS.toMillis(6), level = "info"),
            LogEntity(message = "sent", time = now, level = "info", isSent = true),
            LogEntity(message = "fresh", time = now, level = "info", error = LogError("m", "s")))))
            .subscribeOn(Schedulers.io()).blockingAwait()

        val request = OneTimeWorkRequest.Builder(DbCleanerTask::class.java).build()
        WorkManager.getInstance(context).enqueue(request).result.get()
        waitUntil { WorkManager.getInstance(context).getWorkInfoById(request.id).get()!!.state.isFinished }

        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(request.id).get()!!.state)
        // Only the three inserted messages are compared, since start may have stored other rows;
        // the old and the sent rows are deleted.
        assertEquals(setOf("fresh"), rows(component).keys.filter { it in setOf("old", "sent", "fresh") }.toSet())
    }

    @Test
    fun collectionStaysOffUnlessTheManifestEnablesItOrConfigForcesIt() {
        // With the manifest flag off, nothing is stored and neither the auto-stop task nor the
        // cleaner task is scheduled.
        var component = start(false, "http://127.0.0.1:${freePort()}/api/")
        Plog.debug("Test", "while off")
        Thread.sleep(300)
        assertFalse(rows(component).containsKey("while off"))
        assertNull(uniqueWork("brimevio_log_auto_stop_task"))
        assertNull(uniqueWork("brimevio_log_db_cleaner_task"))

        // Forced on by config: collection runs, and no auto-stop is scheduled.
        context.getSharedPreferences("brimevio_config", Context.MODE_PRIVATE).edit()
            .putBoolean("log_collection_force_enabled", true).commit()
        // Starting again picks up the forced flag: lines are stored and the cleaner is scheduled,
        // but no auto-stop is.
        component = start(false, "http://127.0.0.1:${freePort()}/api/")
        logStored(component, "forced")
        waitUntil { uniqueWork("brimevio_log_db_cleaner_task") != null }
        assertNull(uniqueWork("brimevio_log_auto_stop_task"))
    }
}
