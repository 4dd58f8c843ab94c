package co.brimevio.plus.messaging

/**
 * A courier could not send a parcel because the transport found it too big.
 */
open class ParcelTooBigException(message: String, cause: Throwable?) : Exception(message, cause)
