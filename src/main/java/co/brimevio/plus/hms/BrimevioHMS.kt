/*
 * Exposes the HMS push handler and token: getToken fetches a fresh token from HmsTokenStore on the
 * cpuThread scheduler and delivers it to the callback on the uiThread, while token reads the
 * stored value without any fetch.
 */
package co.brimevio.plus.hms

import android.annotation.SuppressLint
import co.brimevio.plus.Brimevio.DataCallback
import co.brimevio.plus.internal.BrimevioServiceApi
import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.internal.uiThread
import javax.inject.Inject

class BrimevioHMS @Inject constructor(
        private val hmsHandlerImpl: HmsPushHandler,
        private val hmsTokenStore: HmsTokenStore
) : BrimevioServiceApi {

    fun getHmsHandler(): HmsHandler = hmsHandlerImpl

    @SuppressLint("CheckResult")
    fun getToken(callback: DataCallback) {
        hmsTokenStore.fetchToken()
                .subscribeOn(cpuThread())
                .observeOn(uiThread())
                .subscribe(
                        TokenConsumer(callback),
                        ErrorConsumer
                )
    }

    val token: String
        get() = hmsTokenStore.token
}
