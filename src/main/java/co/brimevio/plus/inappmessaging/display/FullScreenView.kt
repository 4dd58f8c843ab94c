/*
 * Shows a message's HTML in a full-screen popup window over an activity. Construction injects
 * dependencies through InAppMessagingComponent and throws if the component is absent. showPopup
 * reports the trigger and then runs PopupShower on the UI thread. PopupShower sets the content
 * from getView, sizes the window from windowConfiguration, shows it, and clears available.
 * hidePopup dismisses the window and sets finished, and isShowing is derived from these two flags.
 */
package co.brimevio.plus.inappmessaging.display

import android.app.Activity
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import androidx.core.widget.PopupWindowCompat
import co.brimevio.plus.inappmessaging.R
import co.brimevio.plus.inappmessaging.component.InAppMessagingComponent
import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import co.brimevio.plus.inappmessaging.messages.downstream.PiamType
import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.internal.uiThread
import co.brimevio.plus.utils.log.Plog
import java.nio.charset.Charset

class FullScreenView(val message: PiamMessage) : InAppPopup2() {
    /**
     * This flag is false only from the moment PopupShower shows the window until hidePopup.
     */
    var available = true
    /**
     * Set once the popup is hidden, so the tracker does not show it again on the next resume.
     */
    var finished = false

    init {
        BrimevioInternals
            .getComponent(InAppMessagingComponent::class.java)
            ?.inject(this)
            ?: throw ComponentNotAvailableException("inappmessaging")
    }

    override fun isShowing(): Boolean {
        // A fresh view returns false, a shown view returns true, and a hidden one keeps returning
        // true because finished is never reset.
        return !available || finished
    }

    override fun hidePopup() {
        piamPopupView.dismiss()
        available = true
        finished = true
    }

    override fun showPopup(activity: Activity?) {
        // With a null activity, nothing is reported and nothing is shown.
        if (activity == null) {
            Plog.warn("InAppMessaging", "Not showing Piam since activity is null")
            return
        }
        // The trigger is reported right away, while the window appears later, when uiThread runs
        // PopupShower.
        piamInteractionManager.onMessageTriggered(message)
        PopupShower(this, activity).uiThread()
    }

    override fun getView(): View {
        val layout = View.inflate(context, R.layout.piam_fullscreen_html, null)
        message.html?.let {
            // The markup is encoded as UTF-8 bytes, then as base64 without line breaks, and loaded
            // with the "base64" encoding. This way characters such as '#' or '%' are not read as
            // URL syntax.
            layout.findViewById<WebView>(R.id.piam_container)?.loadData(Base64.encodeToString(it.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=utf-8", "base64")
        }
        return layout
    }

    override val windowConfiguration: PiamWindowConfiguration
        get() = PiamWindowConfiguration(
            type = PiamType.FULL_SCREEN_HTML,
            width = WindowManager.LayoutParams.MATCH_PARENT,
            height = WindowManager.LayoutParams.MATCH_PARENT,
            gravity = Gravity.CENTER
        )

    /**
     * PopupShower is a function object, so it can be passed to uiThread as a plain lambda.
     */
    class PopupShower(val fullScreenView: FullScreenView, private val activity: Activity) : () -> Unit {
        override fun invoke() {
            val popupWindow = fullScreenView.piamPopupView
            popupWindow.apply {
                // The window type and content are set before sizing and showing.
                PopupWindowCompat.setWindowLayoutType(this, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG)
                contentView = fullScreenView.getView()
            }.run {
                width = fullScreenView.windowConfiguration.width
                height = fullScreenView.windowConfiguration.height
                isTouchable = true

                // The window is anchored on the activity's root view at a zero offset from the
                // configured gravity.
                showAtLocation(
                    activity.window.decorView.rootView,
                    fullScreenView.windowConfiguration.gravity,
                    0,
                    0
                )
            }
            fullScreenView.available = false

            // The close listener is attached only if the content holds a view tagged piam_close.
            // The PopupShower is passed in so the listener can reach this FullScreenView.
            popupWindow.contentView.findViewWithTag<View>("piam_close")?.setOnClickListener(
                CloseClickListener(popupWindow, this)
            )
        }
    }
}
