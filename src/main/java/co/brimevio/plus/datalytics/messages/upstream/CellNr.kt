/*
 * Holds one cell's identity values, all nullable, and tells Moshi to generate an adapter that maps
 * each property to the JSON key of the same name.
 */
package co.brimevio.plus.datalytics.messages.upstream

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class CellNr(@Json(name = "mcc") val mcc: String?,
                      @Json(name = "mnc") val mnc: String?,
                      @Json(name = "nrarfcn") val nrarfcn: Int?,
                      @Json(name = "pci") val pci: Int?,
                      @Json(name = "tac") val tac: Int?,
                      @Json(name = "nci") val nci: Long?)
