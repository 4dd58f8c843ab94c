/*
 * Tests BrimevioInitializer's start with parts given by class name: each part's preInitialize
 * runs, then its postInitialize, and a part that throws or whose class is missing is skipped
 * without stopping the rest. RecordingInitializer and TestCommands append to the shared calls
 * list, so the order of pre, post and command runs can be asserted. The remaining tests start
 * through the content provider and check the core and analytics components, the app-opened signal
 * and analytics listeners.
 */
package co.brimevio.plus.internal

import android.app.Activity
import android.content.Context
import co.brimevio.plus.Brimevio
import co.brimevio.plus.analytics.AnalyticsConnectorListener
import co.brimevio.plus.analytics.dagger.AnalyticsSubComponent
import co.brimevio.plus.analytics.event.Event
import co.brimevio.plus.dagger.CoreComponent
import io.reactivex.Completable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrimevioInitializerTest {
    /**
     * This is per instance, so each test starts with an empty list.
     */
    private val steps = mutableListOf<String>()

    /** A part that registers an API and debug commands, as the parts do. */
    class RecordingInitializer : BrimevioComponentInitializer() {
        override fun preInitialize(context: Context) {
            calls += "pre"
            // The API is registered under the key "test" but is later found by its class.
            BrimevioInternals.registerApi("test", TestApi::class.java, TestApi())
            BrimevioInternals.registerDebugCommands(TestCommands())
        }

        override fun postInitialize(context: Context): Completable = Completable.fromAction { calls += "post" }
    }

    class ThrowingInitializer : BrimevioComponentInitializer() {
        override fun preInitialize(context: Context) = throw IllegalStateException("part broken")
    }

    class TestApi : BrimevioServiceApi

    class TestCommands : DebugCommandProvider {
        override fun getCommands(): Map<String, Any> = mapOf("Test" to mapOf("Run" to "test_run"))

        override fun handleCommand(commandId: String, input: DebugInput): Boolean {
            if (commandId != "test_run") return false
            // Single.just emits on subscribe, so "ran typed" is appended before handleCommand
            // returns.
            input.prompt("Title", "Message").subscribe { text -> calls += "ran $text" }
            return true
        }
    }

    companion object {
        /**
         * This lives in the companion because parts are created from class names, so the test
         * can't hand them a list; it is shared across tests and must be cleared before each start.
         */
        val calls = mutableListOf<String>()
    }

    private fun startWithTestParts() {
        calls.clear()
        // The recording part comes last, so its run shows that the throwing and missing parts
        // before it did not halt the start.
        BrimevioInitializer().start(RuntimeEnvironment.getApplication(), listOf(
                ThrowingInitializer::class.java.name,
                "co.brimevio.plus.absent.AbsentInitializer",
                RecordingInitializer::class.java.name))
    }

    @Test
    fun providerStartRegistersCoreAndAnalytics() {
        Robolectric.setupContentProvider(BrimevioInitializer::class.java)

        val core = BrimevioInternals.getComponent(CoreComponent::class.java)
        assertNotNull(core)
        assertNotNull(BrimevioInternals.getComponent(AnalyticsSubComponent::class.java))
    }

    @Test
    fun partsRunPreThenPostAndABrokenOrAbsentPartIsSkipped() {
        startWithTestParts()

        // Only the recording part records anything, so exactly "pre" then "post" means it ran both
        // phases in order.
        assertEquals(listOf("pre", "post"), calls)
    }

    @Test
    fun registeredApiComesBackByItsClass() {
        startWithTestParts()

        assertTrue(Brimevio.getApi(TestApi::class.java) is TestApi)
    }

    @Test
    fun debugCommandReachesItsProvider() {
        startWithTestParts()
        val input = object : DebugInput {
            override fun prompt(title: String, message: String, default: String?) = Single.just("typed")
        }

        assertTrue(BrimevioInternals.runDebugCommand("test_run", input))
        assertFalse(BrimevioInternals.runDebugCommand("nobody_owns_this", input))
        assertEquals(listOf("pre", "post", "ran typed"), calls)
    }

    @Test
    fun activityComingToForegroundEmitsAppOpened() {
        Robolectric.setupContentProvider(BrimevioInitializer::class.java)
        val opened = BrimevioInternals.getComponent(CoreComponent::class.java)!!.brimevioLifecycle().onAppOpened.test()

        Robolectric.buildActivity(Activity::class.java).setup()
        // A second activity while the app is already in the foreground must not emit another
        // app-open.
        Robolectric.buildActivity(Activity::class.java).setup()

        opened.assertValueCount(1)
    }

    @Test
    fun analyticsEventReachesListener() {
        Robolectric.setupContentProvider(BrimevioInitializer::class.java)
        val connector = BrimevioInternals.getComponent(AnalyticsSubComponent::class.java)!!.analyticsConnector()
        connector.registerAnalyticsConnectorListener(object : AnalyticsConnectorListener {
            override fun onEventTriggered(event: Event) {
                steps += event.name
            }

            // Left empty so that only the Event overload is counted.
            override fun onEventTriggered(eventName: String) {}
        })

        connector.onEventTriggered(Event("purchase"))

        assertEquals(listOf("purchase"), steps)
    }
}
