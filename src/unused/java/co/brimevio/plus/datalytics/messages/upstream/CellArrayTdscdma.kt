/*
 * Pairs a required TD-SCDMA cell identity with a required SSP value under the JSON keys id and ss.
 */
package co.brimevio.plus.datalytics.messages.upstream

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class CellArrayTdscdma(@Json(name = "id") val cellIdentityTdscdma: CellTdscdma,
                                @Json(name = "ss") val signalStrength: SSP) : CellArray()
