/*
 * Base class for in-app popups: showPopup downloads the message image off the main thread, hands
 * it to onImageDownloaded, then on completion records the trigger and shows getView's view in
 * piamPopupView on the UI thread. setupListeners then wires clicks on the content, the close view
 * and each btn_<index> button, and each path that runs an action or closes calls hidePopup. The
 * dismissed and finished flags are shared state read by isShowing.
 */
package co.brimevio.plus.inappmessaging.display

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import androidx.core.widget.PopupWindowCompat
import co.brimevio.plus.inappmessaging.InAppClickNotifier
import co.brimevio.plus.inappmessaging.PiamButtonClickNotifier
import co.brimevio.plus.inappmessaging.action.FallbackAction
import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import co.brimevio.plus.inappmessaging.messages.upstream.InAppActionMessage
import co.brimevio.plus.inappmessaging.moshi.InAppMessageContext
import co.brimevio.plus.inappmessaging.moshi.MessageDependencies
import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.internal.ioThread
import co.brimevio.plus.internal.uiThread
import co.brimevio.plus.utils.FileDownloader
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.rx.subscribeBy
import io.reactivex.Observable
import javax.inject.Inject

abstract class InAppPopup : InAppPopup2() {
    /**
     * Starts true, so isShowing is false until showAtLocation has run.
     */
    var dismissed = true
    /**
     * Set once the popup is hidden, so the tracker does not show it again on the next resume.
     */
    var finished = false
    @Inject lateinit var fileDownloader: FileDownloader
    @Inject lateinit var messageDependencies: MessageDependencies

    abstract val message: PiamMessage
    abstract fun onImageDownloaded(image: Bitmap)
    /**
     * True while displayed and also after hidePopup, because finished then stays true; e.g. new
     * popup false, shown true, hidden true.
     */
    override fun isShowing() = !dismissed || finished

    override fun showPopup(activity: Activity?) {
        // subscribeOn runs the download on the io scheduler and observeOn delivers on cpu;
        // retry(2) allows up to three attempts, and onErrorResumeNext turns a final failure into
        // plain completion, so the popup still shows without an image. A null imageUrl becomes "",
        // which completes at once.
        val imageDownloader = Observable.create(ImageDownloadEmitter(this, message.imageUrl ?: "")).observeOn(cpuThread()).subscribeOn(ioThread()).retry(2).onErrorResumeNext(Observable.empty())
        imageDownloader.subscribeBy(
                onNext = { bitmap ->
                    Plog.debug("InAppMessaging", "Bitmap received")
                    onImageDownloaded(bitmap)
                },
                onComplete = {
                    Plog.debug("InAppMessaging", "Completed Calling display")
                    if (activity == null) {
                        // The popup is not shown.
                        Plog.warn("InAppMessaging", "Not showing Piam since activity is null")
                        // Returning here skips onMessageTriggered, so a null activity records no
                        // trigger.
                        return@subscribeBy
                    }

                    piamInteractionManager.onMessageTriggered(message)

                    Plog.trace("InAppMessaging", "WindowManager: Displaying a view",
                            "Activity" to activity.localClassName,
                            "Type" to windowConfiguration.type.toString())

                    val configuration = windowConfiguration
                    uiThread {
                        Plog.trace("InAppMessaging", "Ui thread wants to show popup",
                                "Activity" to activity.localClassName)
                        // Views are built here because Android views belong to the UI thread.
                        val messageView = getView()

                        piamPopupView.run {
                            PopupWindowCompat.setWindowLayoutType(piamPopupView, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG)
                            // Dismissing before swapping contentView replaces any popup already
                            // open in this window; dismissed is true between the two steps and
                            // false only after showAtLocation.
                            dismiss()
                            dismissed = true
                            contentView = messageView

                            width = configuration.width
                            height = configuration.height
                            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            isTouchable = true
                            showAtLocation(activity.window.decorView.rootView,
                                    configuration.gravity, 0, 0)
                            dismissed = false
                        }
                        // Runs after contentView is set, since it reads popupWindow.contentView
                        // and finds the btn_ tags that getView added.
                        setupListeners(popupWindow = piamPopupView, message = message)
                    }
                })
    }

    override fun hidePopup() {
        piamPopupView.dismiss()
        dismissed = true
        // finished keeps isShowing true from now on.
        finished = true
    }

    fun setupListeners(popupWindow: MessagePopupWindow, message: PiamMessage) {
        popupWindow.contentView?.run {
            // A click anywhere on the content runs the message action; the test message id skips
            // reporting but still runs the action.
            setOnClickListener {
                if (message.messageId == "testMessage") {
                    Plog.trace("InAppMessaging", "Test message Clicked. Ignoring data logging.")
                }
                else {
                    uiThread(InAppClickNotifier(piamInteractionManager, message))
                    val actionMsg = InAppActionMessage(message.messageId, InAppActionMessage.InAppResponseAction.CLICKED)
                    piamInteractionManager.postOffice.sendMessage(actionMsg)
                }
                val action = message.action
                if (action is FallbackAction) {
                    Plog.info("InAppMessaging", "In app message action is invalid")
                    // An invalid action returns without hidePopup, so the popup stays open.
                    return@setOnClickListener
                }
                action.onMessage(InAppMessageContext(message, messageDependencies.context, messageDependencies.moshi))
                hidePopup()
            }

            // The close view reports a dismissal, not a click, and does so even for the test
            // message.
            findViewWithTag<View>("piam_close")?.setOnClickListener {
                piamInteractionManager.onMessageDismissed(message)
                hidePopup()
            }

            val buttons = message.buttons
            // The index links each button's action to the view tagged btn_<index> and is also sent
            // in the click report.
            buttons.forEachIndexed { index, button ->
                val buttonView = findViewWithTag<View>("btn_$index")
                buttonView?.setOnClickListener {
                    if (message.messageId == "testMessage") {
                        Plog.trace("InAppMessaging", "Test message Button clicked. Ignoring data logging.")
                    }
                    else {
                        uiThread(PiamButtonClickNotifier(piamInteractionManager, message, index))
                        val actionMsg = InAppActionMessage(message.messageId, InAppActionMessage.InAppResponseAction.CLICKED, index)
                        piamInteractionManager.postOffice.sendMessage(actionMsg)
                    }
                    val btnAction = button.action
                    if (btnAction is FallbackAction) {
                        Plog.info("InAppMessaging", "Button in app message action is invalid")
                        // As with the content click, an invalid button action leaves the popup
                        // showing.
                        return@setOnClickListener
                    }

                    btnAction.onMessage(InAppMessageContext(message, messageDependencies.context, messageDependencies.moshi))
                    hidePopup()
                }
            }
        }
    }
}
