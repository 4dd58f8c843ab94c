package co.brimevio.plus.fcm

/**
 * The failure is kept in [cause]. FcmNamedBase receives null, not the exception.
 */
class FcmTokenException2(messageId: String, val cause: Exception) : FcmNamedBase(messageId, null)
