/*
 * Internal exception with a message and a cause that defaults to null.
 */
package co.brimevio.plus.hms

internal class HmsTokenException(message: String, cause: Throwable? = null) : Exception(message, cause)
