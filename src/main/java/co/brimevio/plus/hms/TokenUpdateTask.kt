/*
 * Function object that calls onNewToken with null each time it runs.
 */
package co.brimevio.plus.hms

/**
 * Passes a token update to the handler, which only revalidates the registration state.
 */
class TokenUpdateTask(private val handler: HmsHandler) : () -> Unit {
    override fun invoke() {
        handler.onNewToken(null)
    }
}
