/*
 * Declares one Retrofit call that posts a LogRequestData batch to logs/.
 */
package co.brimevio.plus.logcollection.network

import io.reactivex.Completable
import retrofit2.http.Body
import retrofit2.http.POST

interface LogApi {

    @POST("logs/")
    fun sendLogs(@Body requestBody: LogRequestData): Completable

}
