/*
 * ParcelTooBigException subtype for FCM that passes its message and optional cause through.
 */
package co.brimevio.plus.fcm

import co.brimevio.plus.messaging.ParcelTooBigException

class FcmParcelTooBigException(message: String, e: Throwable? = null)
    : ParcelTooBigException(message, e)
