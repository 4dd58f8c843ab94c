/*
 * Wraps milliseconds in Time, with factories and Long extensions that convert from larger units,
 * and TimeUtils reading the wall clock. Conversions to larger units truncate, e.g. 90,000 ms gives
 * 1 minute. The difference of two instants is a duration, e.g. now minus a stored time is the
 * elapsed time.
 */
package co.brimevio.plus.utils

import java.util.concurrent.TimeUnit

/**
 * A count of milliseconds, used both as a duration and as an instant (epoch millis).
 */
class Time(private val millis: Long) : Comparable<Time> {
    fun toMillis(): Long = millis
    fun toSeconds(): Long = TimeUnit.MILLISECONDS.toSeconds(millis)
    fun toMinutes(): Long = TimeUnit.MILLISECONDS.toMinutes(millis)
    fun toHours(): Long = TimeUnit.MILLISECONDS.toHours(millis)
    fun toDays(): Long = TimeUnit.MILLISECONDS.toDays(millis)

    /**
     * Plain Long subtraction, which wraps on overflow.
     */
    operator fun minus(other: Time): Time = Time(millis - other.millis)

    override fun compareTo(other: Time): Int = millis.compareTo(other.millis)
    override fun equals(other: Any?): Boolean = other is Time && other.millis == millis
    override fun hashCode(): Int = millis.hashCode()
    override fun toString(): String = millis.toString()
}

fun millis(value: Long): Time = Time(value)
/**
 * TimeUnit conversion clamps at Long.MAX_VALUE and Long.MIN_VALUE instead of overflowing.
 */
fun seconds(value: Long): Time = Time(TimeUnit.SECONDS.toMillis(value))
fun minutes(value: Long): Time = Time(TimeUnit.MINUTES.toMillis(value))
fun hours(value: Long): Time = Time(TimeUnit.HOURS.toMillis(value))
fun days(value: Long): Time = Time(TimeUnit.DAYS.toMillis(value))

val Long.millis: Time get() = millis(this)
val Long.seconds: Time get() = seconds(this)
val Long.minutes: Time get() = minutes(this)
val Long.hours: Time get() = hours(this)
val Long.days: Time get() = days(this)

object TimeUtils {
    fun now(): Time = Time(nowMillis())
    fun nowMillis(): Long = System.currentTimeMillis()
}
