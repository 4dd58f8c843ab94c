/*
 * Plogger calls onLog synchronously after writing to Logcat, once per item, on whichever thread
 * logged.
 */
package co.brimevio.plus.utils.log

/**
 * Receives every log item of [Plog] while added with [Plogger.addHandler]. Handlers are kept by
 * [id]: adding another handler with the same id replaces the earlier one.
 */
abstract class LogHandler {
    abstract val id: String

    abstract fun onLog(item: Plogger.LogItem?)
}
