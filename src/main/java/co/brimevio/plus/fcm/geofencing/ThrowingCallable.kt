/*
 * Callable whose call() always throws the exception given at construction.
 */
package co.brimevio.plus.fcm.geofencing

import java.util.concurrent.Callable

class ThrowingCallable<V>(private val exception: Exception) : Callable<V> {
    override fun call(): V {
        throw exception
    }
}
