/*
 * Clears the displayed in-app popup. With no current view the hide call is skipped, and only the
 * stored popup is cleared.
 */
package co.brimevio.plus.inappmessaging

/**
 * Hides the popup on screen and forgets it, so the next resumed activity does not show it again.
 * Touches views, so it is run on the UI thread.
 */
class ClearPiamViewAction(private val piamBuilder: PiamBuilder) : () -> Unit {
    override fun invoke() {
        piamBuilder.currentView?.hidePopup()
        piamBuilder.piamDisplayManager.popup = null
    }
}
