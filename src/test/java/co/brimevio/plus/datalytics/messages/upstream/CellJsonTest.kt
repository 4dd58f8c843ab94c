/*
 * Round-trips cell records through the adapters Moshi builds for them. A string that reads and
 * writes back unchanged shows that the field order, the types and the handling of absent fields
 * are stable.
 */
package co.brimevio.plus.datalytics.messages.upstream

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class CellJsonTest {
    private val moshi = Moshi.Builder().build()

    @Test
    fun cellNrRoundTripsThroughItsAdapter() {
        val adapter = moshi.adapter(CellNr::class.java)
        // nci 68719476735 is larger than Int.MAX_VALUE (2147483647), so this string only survives
        // the round trip if that field holds 64-bit values.
        val json = """{"mcc":"432","mnc":"11","nrarfcn":620000,"pci":7,"tac":12,"nci":68719476735}"""
        assertEquals(json, adapter.toJson(adapter.fromJson(json)))
        // The unknown field "x" is dropped, and the fields left unset are not written at all.
        assertEquals("""{"mcc":"432"}""", adapter.toJson(adapter.fromJson("""{"mcc":"432","x":1}""")))
    }

    @Test
    fun cellTdscdmaRoundTripsAndRejectsFractions() {
        val adapter = moshi.adapter(CellTdscdma::class.java)
        val json = """{"cid":1,"mcc":"460","mnc":"00","cpid":2,"lac":3,"uarfcn":10087}"""
        assertEquals(json, adapter.toJson(adapter.fromJson(json)))
        // A fractional number for an integer field makes the adapter fail instead of truncating.
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"cid":1.5}""") }
    }
}
