/*
 * Unchecked; the parcel adapters and PostOffice throw it when JSON lacks the parcel shape.
 */
package co.brimevio.plus.messaging

class ParcelParseException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
