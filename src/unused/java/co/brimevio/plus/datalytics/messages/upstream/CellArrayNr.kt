/*
 * Pairs a required cell identity with a required SSP value under the keys id and ss.
 */
package co.brimevio.plus.datalytics.messages.upstream

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class CellArrayNr(@Json(name = "id") val cellIdentityNr: CellNr,
                           @Json(name = "ss") val signalStrength: SSP) : CellArray()
