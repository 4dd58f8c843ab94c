/*
 * A checked exception with an optional cause, unlike the unchecked ParcelParseException.
 */
package co.brimevio.plus.messaging

class ParcelSendException(message: String, cause: Throwable? = null) : Exception(message, cause)
