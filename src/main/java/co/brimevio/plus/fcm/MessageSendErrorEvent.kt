package co.brimevio.plus.fcm

/**
 * The failure is kept in [cause]; the name is the message id.
 */
class MessageSendErrorEvent(messageId: String, val cause: Exception) : FcmNamedBase(messageId)
