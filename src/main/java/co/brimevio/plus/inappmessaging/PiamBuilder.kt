/*
 * Turns a message into the popup view for its type and shows it on the activity the tracker
 * currently holds. showMessage picks the view class from PiamType and records the view in
 * currentView, which the dismiss debug command uses later to hide it. It then registers the view
 * as the tracker's popup.
 */
package co.brimevio.plus.inappmessaging

import co.brimevio.plus.inappmessaging.display.BannerView
import co.brimevio.plus.inappmessaging.display.FullScreenView
import co.brimevio.plus.inappmessaging.display.InAppMessageView
import co.brimevio.plus.inappmessaging.display.InAppPopup2
import co.brimevio.plus.inappmessaging.factories.ActivityTracker
import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import co.brimevio.plus.inappmessaging.messages.downstream.PiamType
import co.brimevio.plus.utils.log.Plog

import javax.inject.Inject

class PiamBuilder @Inject constructor (
    val piamDisplayManager: ActivityTracker
) {
    var currentView: InAppPopup2? = null

    fun showMessage(message: PiamMessage) {
        // Each of the five types is covered: both modals share InAppMessageView, and both banners
        // share BannerView.
        val view: InAppPopup2? = when (message.type) {
            PiamType.CENTER_MODAL, PiamType.FULL_SCREEN_MODAL -> InAppMessageView(message)
            PiamType.BOTTOM_BANNER, PiamType.TOP_BANNER -> BannerView(message)
            PiamType.FULL_SCREEN_HTML -> FullScreenView(message)
        }
        currentView = view
        if (view == null) {
            Plog.error("InAppMessaging", "Failed to create view for InAppMessage.")
        } else {
            // The popup is registered even when no activity is current, but showPopup runs only if
            // there is one.
            piamDisplayManager.popup = view
            piamDisplayManager.currentActivity?.let { view.showPopup(it) }
        }
    }
}
