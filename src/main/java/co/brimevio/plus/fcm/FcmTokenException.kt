/*
 * Exception subclass holding a message and an optional cause, which defaults to null.
 */
package co.brimevio.plus.fcm

class FcmTokenException(message: String, e: Throwable? = null) : Exception(message, e)
