package co.brimevio.plus.inappmessaging.display

import android.view.View

class CloseClickListener(private val dialog: MessagePopupWindow, private val shower: FullScreenView.PopupShower): View.OnClickListener {
    /**
     * Reports the close first, then dismisses, then allows the view to be shown again.
     */
    override fun onClick(v: View?) {
        shower.fullScreenView.piamInteractionManager.onMessageClosed(shower.fullScreenView.message)
        dialog.dismiss()
        shower.fullScreenView.available = true
    }
}
