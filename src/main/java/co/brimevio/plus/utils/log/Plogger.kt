/*
 * Each LevelLogger builds a LogItem, either from loose arguments in invoke or through a builder
 * chain, and LogItem.log hands it to the private log method. That method writes the item to Logcat
 * and then passes the same item to every handler. Handlers sit in a ConcurrentHashMap keyed by id,
 * so they can be added or removed while other threads log.
 */
package co.brimevio.plus.utils.log

import android.util.Log
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

/**
 * Sends each log item to Logcat and to every added [LogHandler].
 */
open class Plogger {
    private val handlers = ConcurrentHashMap<String, LogHandler>()

    val trace = LevelLogger(LogLevel.TRACE)
    val debug = LevelLogger(LogLevel.DEBUG)
    val info = LevelLogger(LogLevel.INFO)
    val warn = LevelLogger(LogLevel.WARN)
    val error = LevelLogger(LogLevel.ERROR)

    fun addHandler(handler: LogHandler) {
        handlers[handler.id] = handler
    }

    fun removeHandler(handler: LogHandler) {
        // Removes only if this same handler is still stored under its id, so removing a replaced
        // handler keeps its successor.
        handlers.remove(handler.id, handler)
    }

    private fun log(item: LogItem) {
        val logCatLevel = item.logCatLevel ?: item.level
        // The tag is all tags joined by spaces, or a fixed default when there are none. The text
        // is the message plus one indented key: value line per entry, then any stack trace; e.g.
        // message Sent with Id=7 prints Sent, a newline and "  Id: 7".
        val text = buildString {
            append(item.message ?: "")
            item.logData.forEach { (key, value) -> append("\n  ").append(key).append(": ").append(value) }
        }
        Log.println(logCatLevel.priority(), item.tags.joinToString(" ").ifEmpty { "Brimevio" },
            item.throwable?.let { text + "\n" + Log.getStackTraceString(it) } ?: text)
        // Handlers get the item itself, and useLogCatLevel does not change its level for them; an
        // exception from one handler stops the rest.
        handlers.values.forEach { it.onLog(item) }
    }

    private fun LogLevel.priority(): Int = when (this) {
        LogLevel.TRACE -> Log.VERBOSE
        LogLevel.DEBUG -> Log.DEBUG
        LogLevel.INFO -> Log.INFO
        LogLevel.WARN -> Log.WARN
        LogLevel.ERROR -> Log.ERROR
    }

    /**
     * Logs at one level: invoke it directly, or start a [LogItem] chain ending in [LogItem.log].
     */
    inner class LevelLogger(private val level: LogLevel) {
        /**
         * Of the leading Strings the last is the message and the earlier ones are tags; a lone
         * String (or none) beside a Throwable is the tag, and the message then comes from the
         * Throwable. A Throwable is the error; each Pair is one data entry.
         */
        operator fun invoke(vararg args: Any?) {
            val item = LogItem(level)
            val strings = args.filterIsInstance<String>()
            args.forEach { arg ->
                when (arg) {
                    is Throwable -> item.withError(arg)
                    is Pair<*, *> -> item.withData(arg.first.toString(), arg.second)
                }
            }
            val error = item.throwable
            // E.g. ("Tag", error) makes Tag a tag and the error's message the message, while
            // ("Tag", "Sent", error) keeps Sent as the message. With several Throwables the last
            // one wins, and other argument types are ignored.
            if (error != null && strings.size <= 1) {
                strings.forEach { item.withTag(it) }
                item.message(error.message ?: error.toString())
            } else {
                strings.dropLast(1).forEach { item.withTag(it) }
                strings.lastOrNull()?.let { item.message(it) }
            }
            item.log()
        }

        fun withTag(tag: String): LogItem = LogItem(level).withTag(tag)
        fun useLogCatLevel(logCatLevel: LogLevel): LogItem = LogItem(level).useLogCatLevel(logCatLevel)
        fun message(message: String): LogItem = LogItem(level).message(message)
        fun withData(key: String, value: Any?): LogItem = LogItem(level).withData(key, value)
        fun withError(throwable: Throwable?): LogItem = LogItem(level).withError(throwable)
    }

    /**
     * One log record; its chain calls fill it and [log] sends it.
     */
    inner class LogItem(val level: LogLevel) {
        /**
         * Taken when the item is created, not when log runs.
         */
        val timestamp: Date = Date()
        var message: String? = null
            private set
        private val tagSet = LinkedHashSet<String>()
        private val data = LinkedHashMap<String, Any?>()
        val tags: Set<String> get() = tagSet
        val logData: Map<String, Any?> get() = data
        var throwable: Throwable? = null
            private set
        /** The level Logcat prints this item at; null means [level]. */
        var logCatLevel: LogLevel? = null
            private set

        fun withTag(tag: String): LogItem = apply { tagSet.add(tag) }
        fun message(message: String): LogItem = apply { this.message = message }
        fun withData(key: String, value: Any?): LogItem = apply { data[key] = value }
        fun withError(throwable: Throwable?): LogItem = apply { this.throwable = throwable }
        fun useLogCatLevel(logCatLevel: LogLevel): LogItem = apply { this.logCatLevel = logCatLevel }

        fun log() = this@Plogger.log(this)
    }
}
