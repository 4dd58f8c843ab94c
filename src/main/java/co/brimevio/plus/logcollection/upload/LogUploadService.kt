/*
 * Retrofit endpoint that posts one LogRequestData as JSON to "logs/", relative to the base URL.
 */
package co.brimevio.plus.logcollection.upload

import io.reactivex.Completable
import retrofit2.http.Body
import retrofit2.http.POST

interface LogUploadService {
    @POST("logs/")
    fun postLogs(@Body requestData: LogRequestData): Completable
}
