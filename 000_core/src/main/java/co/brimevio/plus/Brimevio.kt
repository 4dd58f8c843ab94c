package co.brimevio.plus

/**
 * Public entry of the SDK.
 */
object Brimevio {
    /**
     * Receives a value fetched asynchronously (e.g. a push token), on the UI thread.
     */
    interface DataCallback {
        fun onComplete(data: String?)
    }
}
