package co.brimevio.plus.inappmessaging.display

import android.view.View

class CloseClickListener(private val popupWindow: MessagePopupWindow, private val popupShower: FullScreenView.PopupShower): View.OnClickListener {
    /**
     * Reports the close first, then dismisses and marks the view hidden.
     */
    override fun onClick(v: View?) {
        popupShower.fullScreenView.piamInteractionManager.onMessageDismissed(popupShower.fullScreenView.message)
        popupWindow.dismiss()
        popupShower.fullScreenView.hidePopup()
    }
}
