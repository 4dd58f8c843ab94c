/*
 * Base for in-app popup displays. Subclasses supply showing, hiding, visibility state, window
 * layout and the root view, and the base fills in the shared dependencies when it is constructed.
 */
package co.brimevio.plus.inappmessaging.display

import android.app.Activity
import android.content.Context
import android.view.View
import co.brimevio.plus.inappmessaging.InAppMessageDispatcher
import co.brimevio.plus.inappmessaging.component.InAppMessagingComponent
import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.internal.BrimevioInternals
import javax.inject.Inject

abstract class InAppPopup2 {

    @Inject lateinit var context: Context
    @Inject lateinit var piamInteractionManager: InAppMessageDispatcher
    @Inject lateinit var piamPopupView: MessagePopupWindow

    init {
        // Injection runs in the base init, so the lateinit fields are already set when any
        // subclass initializer runs. If the component is missing, construction throws.
        val component = BrimevioInternals.getComponent(InAppMessagingComponent::class.java)
                ?: throw ComponentNotAvailableException("inappmessaging")
        component.inject(this)
    }

    abstract fun showPopup(currentActivity: Activity?)
    abstract fun hidePopup()
    abstract fun isShowing(): Boolean
    abstract val windowConfiguration: PiamWindowConfiguration
    abstract fun getView(): View
}
