/*
 * Looks up APIs in BrimevioInternals.apis by their class and casts the value it finds, so callers
 * get a typed API or null without touching the SDK's internals.
 */
package co.brimevio.plus

import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.internal.BrimevioServiceApi

/**
 * Public entry of the SDK.
 */
object Brimevio {
    /**
     * The public API of a started part, e.g. `Brimevio.getApi(BrimevioFCM::class.java)`; null if
     * that part is absent or did not start.
     */
    fun <T : BrimevioServiceApi> getApi(apiClass: Class<T>): T? = BrimevioInternals.apis[apiClass]?.let { apiClass.cast(it) }

    /**
     * Receives a value fetched asynchronously (e.g. a push token), on the UI thread.
     */
    interface DataCallback {
        fun onComplete(data: String?)
    }
}
