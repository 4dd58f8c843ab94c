/*
 * Turns any error into a Single emitting false, so a failed sync yields a result instead of ending
 * the stream.
 */
package co.brimevio.plus.logcollection

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class FalseOnErrorMapper : Function<Throwable, SingleSource<Boolean>> {
   override fun apply(error: Throwable): SingleSource<Boolean> {
      return Single.just(false)
   }

   companion object {
      @JvmField
      val instance = FalseOnErrorMapper()
   }
}
