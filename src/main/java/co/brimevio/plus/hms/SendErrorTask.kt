/*
 * Function object that passes a failed message id and its error to the handler.
 */
package co.brimevio.plus.hms

class SendErrorTask(
        private val handler: HmsHandler,
        private val messageId: String,
        private val error: Exception) : () -> Unit {
    override fun invoke() {
        handler.onSendError(messageId, error)
    }
}
