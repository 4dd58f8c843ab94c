package co.brimevio.plus.fcm

/**
 * A message with no data and only messageId as a name
 */
class IdOnlyMessage(messageId: String) : FcmNamedBase(messageId)
