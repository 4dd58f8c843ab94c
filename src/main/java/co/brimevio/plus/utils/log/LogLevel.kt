/*
 * Least to most severe; Plogger maps each to a Logcat priority.
 */
package co.brimevio.plus.utils.log

enum class LogLevel {
    TRACE, DEBUG, INFO, WARN, ERROR
}
