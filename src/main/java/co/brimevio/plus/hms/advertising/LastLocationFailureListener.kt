/*
 * Ends a last-location Maybe with the task's exception after logging a warning that LogCat shows
 * at debug level.
 */
package co.brimevio.plus.hms.advertising

import android.location.Location

import co.brimevio.plus.utils.log.LogLevel
import co.brimevio.plus.utils.log.Plog

import com.huawei.hmf.tasks.OnFailureListener

import io.reactivex.MaybeEmitter

class LastLocationFailureListener(private val emitter: MaybeEmitter<Location>) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Plog.warn.withTag("HMS")
                .message("Failed to get last location")
                .withError(e)
                .useLogCatLevel(LogLevel.DEBUG)
                .log()
        // tryOnError does nothing harmful if the subscriber has already disposed.
        emitter.tryOnError(e)
    }
}
