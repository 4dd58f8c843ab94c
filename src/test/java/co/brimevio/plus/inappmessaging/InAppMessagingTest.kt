/*
 * Drives in-app messaging end to end under Robolectric. start() runs the SDK's provider, puts a
 * RecordingCourier on every outbound courier id so each upstream parcel lands in parcels, and
 * installs a listener that appends one line per callback to heard. Each test feeds downstream JSON
 * through receive(), which parses it with the core's Moshi and hands it to the PostOffice keyed by
 * message type. It then triggers a display by event, app open, analytics event or the test API.
 * The shown popup is read from the controller's current view, and upstream reports are read back
 * from parcels by type, with await() polling because delivery crosses background threads.
 */
package co.brimevio.plus.inappmessaging

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import co.brimevio.plus.Brimevio
import co.brimevio.plus.analytics.dagger.AnalyticsSubComponent
import co.brimevio.plus.analytics.event.Event
import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.inappmessaging.component.InAppMessagingComponent
import co.brimevio.plus.internal.BrimevioInitializer
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.internal.DebugInput
import co.brimevio.plus.messaging.Courier
import co.brimevio.plus.messaging.DownstreamParcel
import co.brimevio.plus.messaging.RegistrationState
import co.brimevio.plus.messaging.UpstreamParcel
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/**
 * In-app messaging as the SDK's start runs it: the core's provider starts every part, a type 40
 * message reaches the mailboxes through the PostOffice, and upstream messages leave through an
 * outbound courier.
 */
@RunWith(RobolectricTestRunner::class)
class InAppMessagingTest {
    /**
     * Copy-on-write lists, because courier sends and listener callbacks can append from pipeline
     * threads while the test thread reads them.
     */
    private val parcels = CopyOnWriteArrayList<UpstreamParcel>()
    private val heard = CopyOnWriteArrayList<String>()

    private val core get() = BrimevioInternals.getComponent(CoreComponent::class.java)!!
    private val component get() = BrimevioInternals.getComponent(InAppMessagingComponent::class.java)!!
    private val api get() = Brimevio.getApi(BrimevioInAppMessaging::class.java)!!
    private val store get() = component.piamController().piamMessageStore

    @Before
    fun start() {
        Robolectric.setupContentProvider(BrimevioInitializer::class.java)
        // A recording courier takes the place of each outbound courier the start registered.
        core.courierLounge().outboundCouriers.map { it.courierId }.ifEmpty { listOf("test") }.forEach {
            core.courierLounge().registerOutboundCourier(RecordingCourier(it, parcels))
        }
        // Each callback records "<callback> <title>"; a button callback records its index before
        // the title, e.g. "button 1 Buttons".
        api.setInAppMessagingListener(
                onReceive = { heard += "received ${it.title}" },
                onTrigger = { heard += "triggered ${it.title}" },
                onClick = { heard += "clicked ${it.title}" },
                onDismiss = { heard += "dismissed ${it.title}" },
                onButtonClick = { m, i -> heard += "button $i ${m.title}" })
    }

    @Test
    fun receivedMessageIsStoredAndHeard() {
        // No activity is started, so nothing can be shown: the test sees only the store and the
        // onReceive callback.
        receive(40, message("m#stored1", "top_banner", "evt", "Hello"))
        idle()
        assertEquals(listOf("m#stored1"), store.getMessages().map { it.messageId })
        assertEquals(listOf("received Hello"), heard)
    }

    @Test
    fun triggerEventShowsBannerAndSendsImpression() {
        // An activity is brought up first so that the popup has a foreground activity to attach
        // to.
        startActivity()
        receive(40, message("m#banner1", "top_banner", "evt_banner", "Banner"))
        api.triggerEvent("evt_banner")
        assertEquals("Banner", shownText("piam_title"))
        val impression = upstream(41)
        assertEquals("m#banner1", impression["orig_msg_id"])
        // This is the message's first showing, so the impression count is 1.
        assertEquals(1, (impression["impression_count"] as Number).toInt())
        assertTrue(heard.contains("triggered Banner"))
    }

    @Test
    fun appOpenShowsModal() {
        // The message is stored before any activity exists; bringing the activity up is what fires
        // "on_foreground" and shows it.
        receive(40, message("m#modal1", "center_modal", "on_foreground", "Modal"))
        startActivity()
        assertEquals("Modal", shownText("piam_title"))
        assertEquals("m#modal1", upstream(41)["orig_msg_id"])
    }

    @Test
    fun analyticsEventShowsFullScreenModal() {
        startActivity()
        receive(40, message("m#full1", "full_screen_modal", "purchase", "Full"))
        // Fires "purchase" through the analytics connector, which matches the message's condition
        // event without calling triggerEvent.
        BrimevioInternals.getComponent(AnalyticsSubComponent::class.java)!!.analyticsConnector()
                .onEventTriggered(Event("purchase"))
        assertEquals("Full", shownText("piam_title"))
        assertEquals("m#full1", upstream(41)["orig_msg_id"])
    }

    @Test
    fun htmlMessageShowsAndCloseDismisses() {
        startActivity()
        // This JSON is written out by hand because message() always builds the title and content
        // objects that an HTML message does not use.
        receive(40, """{"message_id":"m#html1","type":"full_screen_html","html":"<h1>Hi</h1>",
            "condition":{"event":"evt_html"}}""")
        api.triggerEvent("evt_html")
        val view = shown()
        val loaded = shadowOf(view.findViewById<WebView>(R.id.piam_container)).lastLoadData
        // The WebView was loaded with base64-encoded data, so it is decoded before being compared
        // with the original HTML.
        assertEquals("<h1>Hi</h1>", String(java.util.Base64.getDecoder().decode(loaded.data)))
        assertEquals("m#html1", upstream(41)["orig_msg_id"])

        view.findViewWithTag<View>("piam_close").performClick()
        idle()
        // currentView stays set after the dismissal, and only its popup stops showing.
        assertFalse(component.piamController().piamBuilder.currentView!!.piamPopupView.isShowing)
        // Type 43 reports what the user did to a message; here the close button yields
        // "dismissed".
        assertEquals("dismissed", upstream(43)["action"])
    }

    @Test
    fun messageOutOfItsWindowOrCountIsNotShownAndLastImpressionRemovesIt() {
        startActivity()
        // The condition argument goes inside the condition object, so this message's window ends
        // at 1000, which the test treats as already over.
        receive(40, message("m#ended1", "top_banner", "evt", "Ended", """"start_time":0,"end_time":1000,"""))
        // Here "count":1 sits in the condition and "im_count":1 at the top level, so the message
        // has already used up its one allowed showing.
        receive(40, message("m#spent1", "top_banner", "evt", "Spent", """"count":1,""", """"im_count":1,"""))
        // With count 1 and no im_count, this message may show exactly once.
        receive(40, message("m#once1", "top_banner", "evt_once", "Once", """"count":1,"""))
        api.triggerEvent("evt")
        api.triggerEvent("evt_once")
        // Events are handled in order, so once the later one shows the earlier one showed nothing.
        assertEquals("Once", shownText("piam_title"))
        // Waits until at least one impression has arrived before checking that it is the only one.
        upstream(41)
        assertEquals(listOf("m#once1"), messages(41).map { it["orig_msg_id"] })
        // Gone from the preferences too, not only from the loaded list.
        await { store.apply { reloadMessages() }.getMessages().none { it.messageId == "m#once1" }.takeIf { it } }
    }

    @Test
    fun bodyClickRunsActionAndButtonClickReportsIndex() {
        startActivity()
        // The body action of type "U" opens its URL; the first button is of type "D" and the
        // second of type "U".
        receive(40, message("m#click1", "center_modal", "evt", "Click", extra = """
            "action":{"action_type":"U","url":"https://example.com/offer"},
            "buttons":[{"text":"Ok","bg":"#1565C0","action":{"action_type":"D"}},
                       {"text":"Open","action":{"action_type":"U","url":"https://example.com/b"}}],"""))
        api.triggerEvent("evt")
        // Clicking the content view itself, not a button, runs the body action.
        shown().performClick()
        idle()
        // The shadow application records activities that were started, so the ACTION_VIEW intent
        // from the click can be checked.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.com/offer", started.dataString)
        assertEquals("clicked", upstream(43)["action"])
        assertTrue(heard.contains("clicked Click"))

        // The second argument true makes the test message show at once instead of waiting for its
        // event.
        api.testInAppMessage(message("m#click2", "center_modal", "evt", "Buttons", extra = """
            "buttons":[{"text":"Ok","action":{"action_type":"D"}},{"text":"Two","action":{"action_type":"D"}}],"""), true)
        // Buttons are tagged by zero-based index, so "btn_1" is the second button, "Two".
        await { shown().findViewWithTag<View>("btn_1") }.performClick()
        idle()
        assertTrue(heard.contains("button 1 Buttons"))
        val buttonClick = await { messages(43).firstOrNull { it["orig_msg_id"] == "m#click2" } }
        // btn_id carries that same index, 1.
        assertEquals(1, (buttonClick["btn_id"] as Number).toInt())
    }

    @Test
    fun cancelRemovesStoredMessage() {
        receive(40, message("campaign#cancel1", "top_banner", "evt", "Cancel me"))
        receive(40, message("campaign#keep1", "top_banner", "evt", "Keep me"))
        // A type 34 parcel with id "cancel1" removes "campaign#cancel1" and leaves
        // "campaign#keep1", so the id is matched against the part after the '#'.
        receive(34, """{"id":"cancel1"}""")
        assertEquals(listOf("campaign#keep1"), store.getMessages().map { it.messageId })
    }

    @Test
    fun disabledMessagingTriggersNothing() {
        startActivity()
        receive(40, message("m#off1", "top_banner", "evt", "Off"))
        api.disableInAppMessaging()
        assertFalse(api.isInAppMessagingEnabled())
        api.triggerEvent("evt")
        // Triggers are handled on the IO thread: give the disabled one time to be dropped
        Thread.sleep(500)
        idle()
        assertTrue(messages(41).isEmpty())
        api.enableInAppMessaging()
        api.triggerEvent("evt")
        assertEquals("Off", shownText("piam_title"))
        upstream(41)
        // The disabled trigger was dropped, not queued: after re-enabling there is exactly one
        // impression, with count 1.
        assertEquals(listOf(1), messages(41).map { (it["impression_count"] as Number).toInt() })
    }

    @Test
    fun dismissShownInAppHidesTheView() {
        startActivity()
        api.testInAppMessage(message("m#dismiss1", "bottom_banner", "evt", "Dismiss"), true)
        shown()
        api.dismissShownInApp()
        idle()
        assertFalse(component.piamController().piamBuilder.currentView!!.piamPopupView.isShowing)
    }

    @Test
    fun instantTestMessageShowsAtOnceAndPendingOneOnResume() {
        // No activity exists yet, so the instant test message is held until an activity resumes;
        // setup() in startActivity runs resume.
        api.testInAppMessage(message("m#pending1", "center_modal", "evt", "Pending"), true)
        idle()
        startActivity()
        assertEquals("Pending", shownText("piam_title"))
    }

    @Test
    fun defaultLayoutIsUsed() {
        startActivity()
        // The default layout replaces the center_modal's own layout, which the "piam_board" tag
        // from the banner layout shows.
        api.setDefaultLayout(R.layout.piam_banner)
        api.testInAppMessage(message("m#layout1", "center_modal", "evt", "Layout"), true)
        assertTrue(shown().findViewWithTag<View>("piam_board") != null)
        assertEquals("Layout", shownText("piam_title"))
    }

    @Test
    fun debugCommandsRun() {
        startActivity()
        // Answers each prompt by its title: the event name, the message JSON, or "debug1" for
        // everything else, which cancel_piam then uses as the id to cancel.
        val input = object : DebugInput {
            override fun prompt(title: String, message: String, default: String?): Single<String> = Single.just(when (title) {
                "Trigger event" -> "evt_debug"
                "PiamMessage" -> message("m#debug1", "top_banner", "evt_debug", "Debug")
                else -> "debug1"
            })
        }
        // This command shows a built-in top banner with its own title, and its image view stays
        // GONE.
        assertTrue(BrimevioInternals.runDebugCommand("show_top_banner_image", input))
        assertEquals("Test InAppMessage", shownText("piam_title"))
        assertEquals(View.GONE, shown().findViewWithTag<View>("piam_image").visibility)
        assertTrue(BrimevioInternals.runDebugCommand("dismiss_piams", input))
        idle()
        // Dismissing through the debug command also clears the activity tracker's popup.
        assertNull(component.activityTracker().popup)

        // piam_message stores the prompted message, and trigger_event then fires its "evt_debug"
        // event to show it.
        assertTrue(BrimevioInternals.runDebugCommand("piam_message", input))
        assertTrue(BrimevioInternals.runDebugCommand("trigger_event", input))
        assertEquals("Debug", shownText("piam_title"))
        assertTrue(BrimevioInternals.runDebugCommand("print_cache", input))
        assertTrue(BrimevioInternals.runDebugCommand("cancel_piam", input))
        assertTrue(store.getMessages().none { it.messageId == "m#debug1" })
        // A command id that no provider handles returns false.
        assertFalse(BrimevioInternals.runDebugCommand("no_such_command", input))
    }

    /**
     * condition is spliced just before "event" inside the condition object and extra just before
     * "title" at the top level, so each must end with a comma, e.g. "count":1, gives
     * {"count":1,"event":"evt"}.
     */
    private fun message(id: String, type: String, event: String, title: String,
                        condition: String = "", extra: String = "") =
            """{"message_id":"$id","type":"$type",$extra"title":{"text":"$title","color":"#000000"},
               "content":{"text":"Content of $title","dir":"right"},"condition":{$condition"event":"$event"}}"""

    /**
     * Wraps a single message in a DownstreamParcel whose map is keyed by the message type, e.g.
     * {40=[message]} with id "parcel-40".
     */
    private fun receive(type: Int, json: String) {
        @Suppress("UNCHECKED_CAST")
        val raw = core.moshi().moshi.adapter(Map::class.java).fromJson(json) as Map<*, *>
        core.postOffice().onInboundParcelReceived(DownstreamParcel("parcel-$type", mapOf(type to listOf(raw))))
    }

    /**
     * setup() runs create, start and resume, so the activity is in the foreground when this
     * returns.
     */
    private fun startActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Runs the tasks queued on the paused main looper, where views are shown and hidden.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits for the pipeline's background threads, running the main looper meanwhile. */
    private fun <T : Any> await(what: () -> T?): T {
        // Polls for up to 20 s; check throws IllegalStateException("Timed out") once that passes
        // with no result.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            idle()
            // The looper is idled before each check, so main-thread work that the background work
            // posted can make progress.
            what()?.let { return it }
            check(System.currentTimeMillis() < end) { "Timed out" }
            Thread.sleep(10)
        }
    }

    /**
     * Resolves only when a popup is actually showing, and returns its content view so that tags
     * can be looked up in it.
     */
    private fun shown(): View = await {
        component.piamController().piamBuilder.currentView?.piamPopupView?.takeIf { it.isShowing }?.contentView
    }

    private fun shownText(tag: String): String = shown().findViewWithTag<TextView>(tag).text.toString()

    /**
     * Gathers every recorded upstream message of one type in the order the parcels were sent.
     */
    private fun messages(type: Int): List<Map<*, *>> = parcels.flatMap { it.messages[type].orEmpty() }.map { it as Map<*, *> }

    /**
     * Waits for at least one message of the type and returns the latest one.
     */
    private fun upstream(type: Int): Map<*, *> = await { messages(type).lastOrNull() }

    /** An outbound courier that keeps each parcel it is given. */
    private class RecordingCourier(override val courierId: String, val parcels: MutableList<UpstreamParcel>) : Courier {
        override val maxParcelSize = 4096
        /**
         * Reports a synced state on every query and every observation.
         */
        override val registrationState = RegistrationState.REGISTRATION_SYNCED
        /**
         * fromAction defers the add until the returned Completable is subscribed.
         */
        override fun sendParcel(parcel: UpstreamParcel): Completable = Completable.fromAction { parcels.add(parcel) }
        override fun subscribeTopic(topic: String): Completable = Completable.complete()
        override fun unsubscribeTopic(topic: String): Completable = Completable.complete()
        override fun observeRegistrationState(): Observable<RegistrationState> = Observable.just(registrationState)
        override fun revalidateRegistrationState(): Single<RegistrationState> = Single.just(registrationState)
        override fun onTokenSyncing() {}
        override fun onTokenSynced() {}
        override fun getRegistrationData(): Single<Map<String, Any>> = Single.just(emptyMap())
        override fun getParcelData(): Single<Map<String, Any>> = Single.just(emptyMap())
        override fun advertisingId(context: android.content.Context): Single<String> = Single.just("")
    }
}
