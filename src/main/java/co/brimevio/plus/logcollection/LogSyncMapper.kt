/*
 * Ignores the item itself and starts one sync run of up to 200 rounds, reporting true on
 * completion and false on any error.
 */
package co.brimevio.plus.logcollection

import co.brimevio.plus.utils.log.Plogger.LogItem
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class LogSyncMapper(private val logCollector: LogCollector) : Function<LogItem, SingleSource<Boolean>> {
   override fun apply(item: LogItem): SingleSource<Boolean> {
      return logCollector.syncLogs(200)
            .toSingleDefault(true)
            .onErrorResumeNext(FalseOnErrorMapper.instance)
   }

}
