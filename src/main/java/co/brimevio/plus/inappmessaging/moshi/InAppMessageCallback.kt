package co.brimevio.plus.inappmessaging.moshi

/**
 * Receives an in-app message together with the context it belongs to
 */
interface InAppMessageCallback {
    /**
     * The message and its Android context arrive bundled together in one object.
     */
    fun onMessage(inAppMessageContext: InAppMessageContext)
}
