package co.brimevio.plus.inappmessaging.display

import android.view.View

class CloseClickListener(private val dialog: MessagePopupWindow, private val shower: FullScreenView.PopupShower): View.OnClickListener {
    /**
     * Reports the close first, then dismisses and marks the view hidden.
     */
    override fun onClick(v: View?) {
        shower.fullScreenView.piamInteractionManager.onMessageDismissed(shower.fullScreenView.message)
        dialog.dismiss()
        shower.fullScreenView.hidePopup()
    }
}
