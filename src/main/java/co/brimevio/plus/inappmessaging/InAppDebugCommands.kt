/*
 * Builds a menu of in-app messaging debug commands and carries out whichever one is chosen.
 * getCommands publishes menu labels mapped to command ids, and handleCommand dispatches on those
 * ids. Some commands read text from a DebugInput prompt and then act on the message store, the
 * programmatic event relay or the controller. The show_* commands build variants of one fixed test
 * message and pass them straight to PiamBuilder, so they skip the store and display filtering. The
 * show commands first check the tracker's current activity, and dismissal runs on the UI thread.
 */
package co.brimevio.plus.inappmessaging

import android.annotation.SuppressLint
import co.brimevio.plus.inappmessaging.action.DismissAction
import co.brimevio.plus.inappmessaging.action.UrlAction
import co.brimevio.plus.inappmessaging.events.ProgrammaticEventRelay
import co.brimevio.plus.inappmessaging.factories.ActivityTracker
import co.brimevio.plus.inappmessaging.messages.downstream.PiamButton
import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessageJsonAdapter
import co.brimevio.plus.inappmessaging.messages.downstream.PiamType
import co.brimevio.plus.inappmessaging.messages.downstream.Text
import co.brimevio.plus.inappmessaging.messages.downstream.ViewDirection
import co.brimevio.plus.internal.DebugCommandProvider
import co.brimevio.plus.internal.DebugInput
import co.brimevio.plus.internal.BrimevioMoshi
import co.brimevio.plus.internal.uiThread
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.rx.subscribeBy

import javax.inject.Inject

/**
 * Receives, by injection, the builder, JSON support, store, controller, activity tracker and event
 * relay that the commands drive. CheckResult is suppressed because the code never keeps the
 * results returned by subscribeBy.
 */
@SuppressLint("CheckResult")
class InAppDebugCommands @Inject constructor(
    val piamBuilder: PiamBuilder,
    val moshi: BrimevioMoshi,
    val piamMessageStore: InAppMessageStore,
    val piamController: PiamController,
    val piamDisplayManager: ActivityTracker,
    val programmaticEventsTrigger: ProgrammaticEventRelay) : DebugCommandProvider {

    /**
     * Every show_* command copies this message and overrides its type, image, HTML or buttons. Its
     * id is the one PiamController.storeMessage treats as a test message and does not report as
     * received. The show commands here do not go through storeMessage; they pass the message to
     * PiamBuilder directly.
     */
    val testMessage = PiamMessage(
                "testMessage",
                PiamType.TOP_BANNER,
                Text("Test InAppMessage"),
                Text("Thank you for using PIAM :). Lorem ipsum and ipsum lorem and " +
                        "things like that.", direction = ViewDirection.LEFT))

    /**
     * The outer key is the group label. The inner map pairs each menu label with the id that
     * handleCommand matches, so a new entry needs a matching branch there, or handleCommand
     * returns false for it.
     */
    override fun getCommands(): Map<String, Any> =
            mapOf("InAppMessaging" to mapOf(
                    "Trigger event" to "trigger_event",
                    "Top banner" to "show_top_banner",
                    "Top banner with Image" to "show_top_banner_image",
                    "Bottom banner" to "show_bottom_banner",
                    "Center modal" to "show_center_modal",
                    "Full Screen modal" to "show_full_modal",
                    "Full Screen html" to "show_full_html",
                    "InApp using Message" to "piam_message",
                    "Dismiss InApps" to "dismiss_piams",
                    "Cancel PIAM" to "cancel_piam",
                    "Print cache" to "print_cache"
            ))

    /**
     * Returns true once a known id is dispatched and false for any other id. Prompt-based commands
     * return before the user answers, and their work runs later in the subscribeBy callback with
     * the entered text.
     */
    override fun handleCommand(commandId: String, input: DebugInput): Boolean {
        when (commandId) {
            "cancel_piam" -> {
                // The entered text is used as the message id to remove from the controller's
                // store, and nothing checks that such a message exists.
                input.prompt("Cancel PIAM", "Enter messageID").subscribeBy {
                    piamController.piamMessageStore.removeMessage(it)
                }
            }
            "trigger_event" -> {
                input.prompt("Trigger event", "Enter event name").subscribeBy {
                    // Pushes the entered name into the programmatic event relay, which is the same
                    // relay type that PiamEventSources groups as an event trigger.
                    programmaticEventsTrigger.relay.accept(it)
                }
            }
            "piam_message" -> {
                input.prompt("PiamMessage", "Paste piamMessage", "").subscribeBy {
                    // The pasted JSON is parsed with the adapter built on the shared Moshi
                    // instance. runCatching catches any exception thrown while parsing or storing
                    // and drops its result, so only a null parse result gets the warning below.
                    runCatching {
                        val message = PiamMessageJsonAdapter(moshi.moshi).fromJson(it)
                        // A parsed message is stored through the controller, which stamps its time
                        // and saves it. It is not shown here; it becomes one of the stored
                        // candidates that PiamEventMapper filters by event.
                        if (message == null){
                            Plog.warn("Debug", "Invalid message entered. Parsing failed.")
                        }
                        else
                            piamController.storeMessage(message)
                    }
                }
            }
            "show_top_banner_image" -> {
                // The message is shown only when an activity is tracked. Without one, PiamBuilder
                // would still register the popup with the tracker but would never call showPopup.
                if (piamDisplayManager.currentActivity != null) {
                    piamBuilder.showMessage(
                        testMessage.copy(
                            type = PiamType.TOP_BANNER,
                            imageUrl = "https://interactive-examples.mdn." +
                                    "mozilla.net/media/examples/grapefruit-slice-332-332.jpg"))
                } else{
                    Plog.trace("InAppMessaging", "Activity is null")
                }
            }
            "print_cache" -> {
                // Logs the whole store content as a single pair under the key "All".
                Plog.debug("InAppMessaging", "Messages",
                        "All" to piamMessageStore.getMessages())
            }
            "show_bottom_banner" -> {
                if (piamDisplayManager.currentActivity != null) {
                    piamBuilder.showMessage(testMessage.copy(
                        type = PiamType.BOTTOM_BANNER))
                } else {
                    Plog.warn("InAppMessaging", "Activity is null. Piam is not shown")
                }
            }
            "show_top_banner" -> {
                if (piamDisplayManager.currentActivity != null) {
                    piamBuilder.showMessage(testMessage.copy(
                        type = PiamType.TOP_BANNER))
                } else{
                    Plog.trace("InAppMessaging", "Activity is null")
                }
            }
            "dismiss_piams" -> {
                // Hiding touches views, so the work is posted to the UI thread. The tracker's
                // popup is cleared after the hide, while the builder's currentView keeps its
                // reference.
                uiThread {
                    piamBuilder.currentView?.hidePopup()
                    piamBuilder.piamDisplayManager.popup = null
                }
            }
            "show_full_html" -> {
                // PiamBuilder maps FULL_SCREEN_HTML to FullScreenView. With no current activity,
                // this command shows nothing and still returns true.
                if (piamDisplayManager.currentActivity != null) {
                    piamBuilder.showMessage(testMessage.copy(
                        type = PiamType.FULL_SCREEN_HTML,
                        html = "<!DOCTYPE html>\n" +
                                "<html>\n" +
                                "<head>\n" +
                                "<style>\n" +
                                "table, th, td {\n" +
                                "  border: 1px solid black;\n" +
                                "}\n" +
                                "</style>\n" +
                                "</head>\n" +
                                "<body>\n" +
                                "\n" +
                                "<h2>Table With Border</h2>\n" +
                                "\n" +
                                "<p>Use the CSS border property to add a border to the table.</p>\n" +
                                "\n" +
                                "<table style=\"width:100%\">\n" +
                                "  <tr>\n" +
                                "    <th>Firstname</th>\n" +
                                "    <th>Lastname</th> \n" +
                                "    <th>Age</th>\n" +
                                "  </tr>\n" +
                                "  <tr>\n" +
                                "    <td>Jill</td>\n" +
                                "    <td>Smith</td>\n" +
                                "    <td>50</td>\n" +
                                "  </tr>\n" +
                                "  <tr>\n" +
                                "    <td>Eve</td>\n" +
                                "    <td>Jackson</td>\n" +
                                "    <td>94</td>\n" +
                                "  </tr>\n" +
                                "  <tr>\n" +
                                "    <td>John</td>\n" +
                                "    <td>Doe</td>\n" +
                                "    <td>80</td>\n" +
                                "  </tr>\n" +
                                "</table>\n" +
                                "\n" +
                                "</body>\n" +
                                "</html>\n" +
                                "\n"
                    ))
                }
            }
            "show_full_modal" -> {
                if (piamDisplayManager.currentActivity != null) {
                    // Both buttons carry DismissAction. They differ only in label, in their
                    // swapped colour pair and in text size (12 and 15).
                    piamBuilder.showMessage(testMessage.copy(
                            type = PiamType.FULL_SCREEN_MODAL,
                            imageUrl = "https://interactive-examples.mdn." +
                                    "mozilla.net/media/examples/grapefruit-slice-332-332.jpg",
                            buttons = listOf(
                                    PiamButton(DismissAction(), "Ok", "#FFFFFF", "#000000",
                                            textSize = 12),
                                    PiamButton(DismissAction(), "Cancel", "#000000", "#FFFFFF",
                                            textSize = 15))))
                } else {
                    Plog.warn("InAppMessaging", "Activity is null. Piam is not shown")
                }
            }
            "show_center_modal" -> {
                if (piamDisplayManager.currentActivity != null) {
                    // Here direction and text size are passed by position: CENTER with 13 for the
                    // first button, RIGHT with 12 for the second. The first button carries a
                    // UrlAction and the second a DismissAction.
                    piamBuilder.showMessage(testMessage.copy(
                            type = PiamType.CENTER_MODAL,
                            imageUrl = "https://interactive-examples.mdn." +
                                    "mozilla.net/media/examples/grapefruit-slice-332-332.jpg",
                            buttons = listOf(
                                    PiamButton(UrlAction("https://brimevio.co"), "Brimevio.co",
                                            "#FFFFFF", "#000000", ViewDirection.CENTER,
                                            13),
                                    PiamButton(DismissAction(), "Cancel", "#000000", "#FFFFFF",
                                            ViewDirection.RIGHT, 12))))
                } else {
                    Plog.warn("InAppMessaging", "Activity is null. Piam is not shown")
                }
            }
            else -> return false
        }
        // Every matched branch reaches this line, including the branches that logged a message
        // instead of showing one.
        return true
    }
}
