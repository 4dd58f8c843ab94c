/*
 * Exception subclass carrying a message and a nullable cause.
 */
package co.brimevio.plus.fcm

class FirebaseNotInitializedException(message: String, cause: Throwable?) : Exception(message, cause)
