/*
 * HMS-specific ParcelTooBigException carrying a message and a nullable cause.
 */
package co.brimevio.plus.hms

import co.brimevio.plus.messaging.ParcelTooBigException

class HmsParcelTooBigException(message: String, cause: Throwable?)
    : ParcelTooBigException(message, cause)
