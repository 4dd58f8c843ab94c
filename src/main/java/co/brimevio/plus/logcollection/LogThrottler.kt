/*
 * Chooses the debounce window for each log item, using a counter stored on LogCollector.
 */
package co.brimevio.plus.logcollection

import co.brimevio.plus.internal.ioThread
import co.brimevio.plus.utils.log.Plogger.LogItem
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/**
 * Debounces each log by 20 seconds, but lets every 100th log through immediately.
 */
internal class LogThrottler(private val logCollector: LogCollector) : Function<LogItem, Observable<Long>> {
   override fun apply(item: LogItem): Observable<Long> {
      // After 100 timed windows, the next item gets an empty Observable, which completes at once
      // and makes debounce emit it immediately; the counter then restarts at zero.
      return if (logCollector.throttleCount >= 100) {
         logCollector.throttleCount = 0
         Observable.empty()
      } else {
         logCollector.throttleCount++
         Observable.timer(20000, TimeUnit.MILLISECONDS, ioThread())
      }
   }

}
