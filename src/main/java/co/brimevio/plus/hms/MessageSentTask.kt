/*
 * Function object that reports a sent message id to the handler.
 */
package co.brimevio.plus.hms

class MessageSentTask(private val handler: HmsHandler, private val messageId: String) : () -> Unit {
    override fun invoke() {
        handler.onMessageSent(messageId)
    }
}
