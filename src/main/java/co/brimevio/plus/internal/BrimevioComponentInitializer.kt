/*
 * Base for the part initializers that BrimevioInitializer creates by class name through a
 * no-argument constructor; postInitialize completes at once unless overridden.
 */
package co.brimevio.plus.internal

import android.content.Context
import io.reactivex.Completable

/**
 * Starts one part of the SDK. The start calls [preInitialize] on every part first, then
 * [postInitialize] on every part.
 */
abstract class BrimevioComponentInitializer {
    abstract fun preInitialize(context: Context)

    open fun postInitialize(context: Context): Completable = Completable.complete()
}
