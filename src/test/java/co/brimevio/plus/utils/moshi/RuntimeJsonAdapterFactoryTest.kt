/*
 * Builds a Moshi adapter for the Shape interface whose "kind" label picks the subtype adapter. It
 * then checks decoding of known, unknown and malformed input, and that encoding adds the label.
 */
package co.brimevio.plus.utils.moshi

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Test

class RuntimeJsonAdapterFactoryTest {
    interface Shape
    data class Circle(val r: Int) : Shape
    data class Square(val side: Int) : Shape
    data class Unknown(val note: String? = null) : Shape

    @Test
    fun labelSelectsSubtypeUnknownLabelUsesDefaultAndFailureGivesFallback() {
        val factory = RuntimeJsonAdapterFactory.of(Shape::class.java, "kind")
            .registerSubtype("C", Circle::class.java) { it.adapter(Circle::class.java) }
            .registerSubtype("S", Square::class.java) { it.adapter(Square::class.java) }
            .registerDefault { it.adapter(Unknown::class.java) }
            .setFallbackValueOnError(Unknown("fallback"))
        val adapter = Moshi.Builder().add(factory).add(KotlinJsonAdapterFactory()).build().adapter(Shape::class.java)

        // The unknown label "X" decodes with the default adapter, giving Unknown(); a wrong field
        // type and a non-object both give the fallback value.
        assertEquals(listOf(Circle(2), Square(3), Unknown(), Unknown("fallback"), Unknown("fallback")),
            listOf("""{"kind":"C","r":2}""", """{"kind":"S","side":3}""", """{"kind":"X"}""",
                """{"kind":"C","r":"wide"}""", "[1]").map { adapter.fromJson(it) })
        // The label is written after the subtype's own fields.
        assertEquals("""{"r":2,"kind":"C"}""", adapter.toJson(Circle(2)))
    }
}
