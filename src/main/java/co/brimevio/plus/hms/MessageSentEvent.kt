/*
 * Signals a successful HMS send for one message id and is published on the router's relay.
 */
package co.brimevio.plus.hms

class MessageSentEvent(messageId: String) : HmsBaseException(messageId)
