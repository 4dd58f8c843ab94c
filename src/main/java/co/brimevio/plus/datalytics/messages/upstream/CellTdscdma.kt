/*
 * Holds one cell's identity values, all nullable and named as in the JSON. Moshi generates the
 * adapter from the Json annotations on the constructor properties.
 */
package co.brimevio.plus.datalytics.messages.upstream

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class CellTdscdma(@Json(name = "cid") val cid: Int?,
                           @Json(name = "mcc") val mcc: String?,
                           @Json(name = "mnc") val mnc: String?,
                           @Json(name = "cpid") val cpid: Int?,
                           @Json(name = "lac") val lac: Int?,
                           @Json(name = "uarfcn") val uarfcn: Int?)
