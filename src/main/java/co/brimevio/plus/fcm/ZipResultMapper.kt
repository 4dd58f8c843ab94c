/*
 * Turns the two-element zip array into a map, keyed token and instance_id by position.
 */
package co.brimevio.plus.fcm

import io.reactivex.functions.Function

object ZipResultMapper : Function<Array<Any?>, Map<String, Any?>> {
    override fun apply(pair: Array<Any?>) = mapOf("token" to pair[0], "instance_id" to pair[1])
}
