/*
 * Gives SDK code named schedulers and fire-and-forget helpers for one shared background thread,
 * RxJava's I/O pool and the Android main thread. The background Scheduler and the main-thread
 * Handler are both created lazily on first use.
 */
package co.brimevio.plus.internal

import android.os.Handler
import android.os.Looper
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * A single-thread executor runs tasks one at a time in the order they were submitted; the daemon
 * flag keeps this thread from holding the JVM open.
 */
private val cpuScheduler: Scheduler by lazy {
    Schedulers.from(Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "brimevio-cpu").apply { isDaemon = true }
    })
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** The SDK's one background thread for its own work. */
fun cpuThread(): Scheduler = cpuScheduler

/** Runs [block] later on the SDK's background thread and returns at once. */
fun cpuThread(block: () -> Unit) {
    cpuScheduler.scheduleDirect(block)
}

/** For blocking I/O. */
fun ioThread(): Scheduler = Schedulers.io()

/** The main (UI) thread. */
fun uiThread(): Scheduler = AndroidSchedulers.mainThread()

/** Runs [block] later on the main thread and returns at once. */
fun uiThread(block: () -> Unit) {
    mainHandler.post(block)
}

/** Runs this block later on the main thread and returns at once. */
@JvmName("uiThreadBlock")
fun (() -> Unit).uiThread() = uiThread(this)
