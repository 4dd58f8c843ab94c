package co.brimevio.plus.inappmessaging

import android.util.Log
import android.view.View

import androidx.annotation.LayoutRes
import androidx.annotation.VisibleForTesting

import co.brimevio.plus.inappmessaging.events.ProgrammaticEventRelay
import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessageJsonAdapter
import co.brimevio.plus.internal.BrimevioMoshi
import co.brimevio.plus.internal.BrimevioServiceApi
import co.brimevio.plus.internal.uiThread

import javax.inject.Inject

/**
 * Public interface control for Brimevio in-app messaging module.
 */
class BrimevioInAppMessaging @Inject constructor(
        private val piamSettings: PiamSettings,
        private val piamBuilder: PiamBuilder,
        private val piamController: PiamController,
        private val moshi: BrimevioMoshi,
        private val programmaticEventsTrigger: ProgrammaticEventRelay
) : BrimevioServiceApi {

    /**
     * Replaces any listener set before, including one set through the lambda overload.
     */
    fun setInAppMessagingListener(listener: BrimevioInAppMessagingListener) {
        piamSettings.listener = listener
    }

    /**
     * Trigger an in-app message with an event name
     *
     * @param eventName event name
     */
    fun triggerEvent(eventName: String) {
        // Only pushes the name into the relay. Nothing is shown synchronously here.
        programmaticEventsTrigger.relay.accept(eventName)
    }

    /**
     * Disable in-app messaging.
     */
    fun disableInAppMessaging() {
        // Only flips the setting. A message already on screen is not dismissed here.
        piamSettings.piamEnabled = false
    }

    /**
     * Re-enable Brimevio in-app messaging after it's disabled.
     *
     * If you've previously called disableInAppMessaging(), call this method to reenable it.
     */
    fun enableInAppMessaging() {
        piamSettings.piamEnabled = true
    }

    /**
     * Returns true if Brimevio In-App Messaging is enabled.
     *
     * @return true if Brimevio In-App Messaging is enabled.
     */
    fun isInAppMessagingEnabled(): Boolean {
        return piamSettings.piamEnabled
    }

    /**
     * Set a xml layout as the default layout of views for in-app messages.
     *
     * @param layout layout resid
     */
    fun setDefaultLayout(@LayoutRes layout: Int?) {
        // Null is stored as 0, which is never a valid Android resource id, so it clears the
        // default layout.
        piamSettings.defaultLayoutResource = layout ?: 0
    }

    /**
     * Set a loaded view as the default layout of views for in-app messages.
     *
     * @param view layout view
     */
    fun setDefaultLayout(view: View?) {
        // Null clears the view.
        piamSettings.currentView = view
    }

    /**
     * Dismiss current displaying in-app message
     */
    fun dismissShownInApp() {
        // Posted to the UI thread because Android views may only be changed from the main thread,
        // and callers may be on any thread.
        uiThread(ClearPiamViewAction(piamBuilder))
    }

    /**
     * Lambda variant of [BrimevioInAppMessaging.setInAppMessagingListener]
     *
     * @see setInAppMessagingListener
     */
    fun setInAppMessagingListener(onReceive: (inAppMessage: InAppMessage) -> Unit = {},
                                  onClick: (inAppMessage: InAppMessage) -> Unit = {},
                                  onTrigger: (inAppMessage: InAppMessage) -> Unit = {},
                                  onDismiss: (inAppMessage: InAppMessage) -> Unit = {},
                                  onButtonClick: (inAppMessage: InAppMessage, buttonNum: Int) -> Unit = { _, _ -> }) {
        // Unused callbacks default to no-ops, so callers pass only the ones they need.
        setInAppMessagingListener(object : BrimevioInAppMessagingListener {
            override fun onInAppMessageReceived(inAppMessage: InAppMessage) {
                onReceive(inAppMessage)
            }

            override fun onInAppMessageTriggered(inAppMessage: InAppMessage) {
                onTrigger(inAppMessage)
            }

            override fun onInAppMessageDismissed(inAppMessage: InAppMessage) {
                onDismiss(inAppMessage)
            }

            override fun onInAppMessageButtonClicked(inAppMessage: InAppMessage, buttonNum: Int) {
                onButtonClick(inAppMessage, buttonNum)
            }

            override fun onInAppMessageClicked(inAppMessage: InAppMessage) {
                onClick(inAppMessage)
            }
        })
    }

    @VisibleForTesting
    fun testInAppMessage(rawMessage: String, instant: Boolean = false) {
        try {
            // If the JSON is the literal null, fromJson returns null and nothing happens. With
            // instant set, the message is shown right away instead of stored.
            PiamMessageJsonAdapter(moshi.moshi).fromJson(rawMessage)?.also {
                if (instant) {
                    piamController.piamBuilder.showMessage(it)
                } else {
                    piamController.storeMessage(it)
                }
            }
        } catch (e: Exception) {
            // Parse errors and any exception from show or store end up here. Only a warning is
            // logged, without the exception itself.
            Log.w("Brimevio", "Failed to parse message to display InApp")
        }
    }
}
