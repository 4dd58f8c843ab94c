/*
 * Starts the SDK under Robolectric through its ContentProvider, with a `brimevio_token` built
 * here, then drives the FCM module through its public and internal components. The tests follow
 * data both ways: downstream messages delivered to FirebaseMessaging reach PostOffice mailboxes,
 * and upstream messages come out in `messaging.outbox`. Work finishes on the main looper and the
 * cpu thread, so every check polls with `await`, which idles the looper between attempts. Logs are
 * collected through a `LogHandler` that is added in `start` and removed in `stop`, and `stop` also
 * deletes the SDK's own FirebaseApp so the next test can create it again.
 */
package co.brimevio.plus.fcm

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import co.brimevio.plus.Brimevio
import co.brimevio.plus.BrimevioManifestException
import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.fcm.component.BrimevioFcmComponent
import co.brimevio.plus.internal.BrimevioInitializer
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.internal.DebugInput
import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.messages.downstream.GeofenceMessage
import co.brimevio.plus.messaging.DownstreamMessageParser
import co.brimevio.plus.messaging.RegistrationState
import co.brimevio.plus.messaging.TypedUpstreamMessage
import co.brimevio.plus.messaging.UpstreamParcel
import co.brimevio.plus.utils.Time
import co.brimevio.plus.utils.log.LogHandler
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.log.Plogger
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Collections
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class FcmTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The list is synchronized because `onLog` can be called from threads other than the test
     * thread.
     */
    private val logs = Collections.synchronizedList(mutableListOf<Plogger.LogItem>())
    private val logHandler = object : LogHandler() {
        override val id = "fcm-test"
        override fun onLog(item: Plogger.LogItem?) {
            item?.let { logs += it }
        }
    }

    /**
     * An upstream message of type 77. The outbox test expects it serialized as
     * `{"77":[{"text":"hi"}]}`.
     */
    class Note(val text: String) : TypedUpstreamMessage<Note>(77, { NoteAdapter })

    /**
     * Write-only: the tests only send `Note`, so reading one throws.
     */
    object NoteAdapter : JsonAdapter<Note>() {
        override fun fromJson(reader: JsonReader): Note = throw UnsupportedOperationException()
        override fun toJson(writer: JsonWriter, value: Note?) {
            writer.beginObject().name("text").value(value!!.text).endObject()
        }
    }

    /**
     * Parses the type-99 entries of a downstream message as a plain Map, so the tests can read
     * `it["text"]`.
     */
    class NoteParser : DownstreamMessageParser<Map<*, *>>(99, { it.adapter(Map::class.java) })

    /** A brimevio_token by FcmTokenParser's rule: each third of the id sums to its tag letter. */
    private fun token(id: String, rest: String): String {
        // For "demoapp1", third = 2, so the parts are "de", "mo" and "app1"; the last part takes
        // the remainder. Their code sums are 201, 220 and 370, which are 19, 12 and 6 mod 26, so
        // the tag is "tmg".
        val third = id.length / 3
        val tag = (0..2).map { i ->
            val part = id.substring(i * third, if (i == 2) id.length else (i + 1) * third)
            'a' + part.sumOf { it.code } % 26
        }.joinToString("")
        // NO_WRAP keeps the token on one line, with no line breaks inside the meta-data value.
        return Base64.encodeToString("$id#$tag#$rest".toByteArray(), Base64.NO_WRAP)
    }

    /**
     * The tests below expect 123456789012, the field right after the tag, as the sender id.
     */
    private val validToken = token("demoapp1", "123456789012#1:123456789012:android:0a1b2c#AIzaTestKey_1#secret-1")

    /** Starts the SDK as Android does, through its provider, with the token in the meta-data. */
    private fun start(brimevioToken: String) {
        val metaData = Bundle().apply { putString("brimevio_token", brimevioToken) }
        // The meta-data has to be in place before the provider is set up, because that is when the
        // SDK reads it.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = metaData
        Robolectric.setupContentProvider(BrimevioInitializer::class.java)
        // The handler is added only after startup, so log lines from startup itself are not
        // collected.
        Plog.addHandler(logHandler)
    }

    @After
    fun stop() {
        Plog.removeHandler(logHandler)
        try {
            // `getInstance` throws IllegalStateException when no app of that name exists, as
            // happens when startup failed. That exception is ignored so the cleanup still
            // completes.
            FirebaseApp.getInstance("Brimevio").delete()
        } catch (e: IllegalStateException) {
        }
    }

    private val core get() = BrimevioInternals.getComponent(CoreComponent::class.java)!!
    private val fcm get() = BrimevioInternals.getComponent(BrimevioFcmComponent::class.java)!!
    /**
     * `blockingGet` waits for the client to hand out its FirebaseMessaging instance.
     */
    private val messaging: FirebaseMessaging get() = fcm.getFcmClient().firebaseMessaging().blockingGet()

    /** Runs the main looper (Task listeners, UI thread) until [value] gives non-null. */
    private fun <T : Any> await(value: () -> T?): T {
        // The loop gives up after 20 s. Idling the main looper lets queued Task listeners and UI
        // callbacks run before each check.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            if (System.currentTimeMillis() > end) fail("Timed out")
            Thread.sleep(10)
        }
    }

    private fun awaitTrue(condition: () -> Boolean) = await { condition().takeIf { it } }

    /** Runs what the main looper has queued, then waits until the cpu thread has run its work so far. */
    private fun drainCpuThread() {
        shadowOf(Looper.getMainLooper()).idle()
        var done = false
        // The queued flag only becomes true after the work queued earlier has run, because
        // `cpuThread` runs its work in the order it was queued.
        cpuThread { done = true }
        awaitTrue { done }
    }

    /** The device's location is on, with GPS and network providers. */
    private fun locationOn() = shadowOf(app.getSystemService(LocationManager::class.java)).apply {
        setLocationEnabled(true)
        setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }

    /**
     * Iterating a synchronized list needs its lock, because `onLog` may be adding to it at the
     * same time.
     */
    private fun logged(message: String) = synchronized(logs) { logs.firstOrNull { it.message == message } }

    @Test
    fun getTokenCallsBackOnTheUiThreadAndStoresTheToken() {
        start(validToken)
        val api = fcm.getBrimevioFcm()
        var received: Pair<String?, Boolean>? = null

        api.getToken(object : Brimevio.DataCallback {
            override fun onComplete(data: String?) {
                // The test records whether the callback ran on the main looper, along with the
                // token it received.
                received = data to (Looper.myLooper() == Looper.getMainLooper())
            }
        })

        val (token, onUiThread) = await { received }
        assertTrue(onUiThread)
        assertTrue(token!!.isNotEmpty())
        // The synchronous `getToken` must return the token that the callback delivered.
        assertEquals(token, api.getToken())
    }

    @Test
    fun theAppsOwnFirebaseInstancesAndMessagingServiceWorkThroughTheApi() {
        start(validToken)
        val api = fcm.getBrimevioFcm()
        // The app is named "host" so it does not clash with the SDK's own "Brimevio" app, which
        // `stop` deletes.
        val hostApp = FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:9:android:host")
            .setApiKey("hostKey").setGcmSenderId("9").build(), "host")
        api.provideCustomFirebaseInstances(object : FirebaseAppProvider {
            override fun provideFirebaseApp() = hostApp
            override fun provideFirebaseMessaging() = hostApp.get(FirebaseMessaging::class.java)
            override fun provideFirebaseInstallations(): FirebaseInstallations? = null
        })
        var token: String? = null
        api.getToken(object : Brimevio.DataCallback {
            override fun onComplete(data: String?) {
                token = data
            }
        })
        // The token the API reports must come from the host app's FirebaseMessaging, not from the
        // SDK's own app.
        assertEquals(hostApp.get(FirebaseMessaging::class.java).token.result, await { token })

        // An app with its own FirebaseMessagingService hands each message to fcmHandler
        val received = Collections.synchronizedList(mutableListOf<Any?>())
        core.postOffice().mailBox(NoteParser(), { received += it["text"] })
        // `false` means the message has no courier field, so it is not treated as the SDK's
        // message and nothing is delivered.
        assertFalse(api.fcmHandler.onMessageReceived(RemoteMessage.Builder("device").setMessageId("m3").build()))
        // `true` means the SDK took the message, and its type-99 entry reaches the mailbox.
        assertTrue(api.fcmHandler.onMessageReceived(RemoteMessage.Builder("device").setMessageId("m4")
            .addData("courier", "brimevio").addData("messages", """{"99":[{"text":"forwarded"}]}""").build()))
        assertEquals(listOf("forwarded"), received)
        hostApp.delete()
    }

    @Test
    fun onlyMessagesWithTheBrimevioCourierReachThePostOffice() {
        start(validToken)
        val received = Collections.synchronizedList(mutableListOf<Any?>())
        core.postOffice().mailBox(NoteParser(), { received += it["text"] })

        // m0 has no courier field, so it is expected never to reach the mailbox.
        messaging.deliver(RemoteMessage.Builder("device").setMessageId("m0")
            .addData("messages", """{"99":[{"text":"other"}]}""").build())
        // The courier value is capitalized here, and the message still gets through, so the check
        // is expected to accept "Brimevio".
        messaging.deliver(RemoteMessage.Builder("device").setMessageId("m1").addData("courier", "Brimevio")
            .addData("messages", """{"99":[{"text":"hello"}]}""").build())

        awaitTrue { received.isNotEmpty() }
        // Draining after the first arrival gives a late m0 time to appear, so the equality check
        // below really proves that it was dropped.
        drainCpuThread()
        assertEquals(listOf("hello"), received)
    }

    @Test
    fun upstreamMessageGoesOutThroughTheOutboxAndItsSentReportAcksIt() {
        start(validToken)

        core.postOffice().sendMessage(Note("hi"))

        val sent = await { messaging.outbox.firstOrNull() }
        // The recipient is the sender id from the token followed by @fcm.googleapis.com.
        assertEquals("123456789012@fcm.googleapis.com", sent.to)
        assertEquals("""{"77":[{"text":"hi"}]}""", sent.data["messages"])
        assertEquals(fcm.getBrimevioFcm().getToken(), sent.data["token"])
        // The store is expected to empty once the sent report acknowledges the message.
        awaitTrue { core.messageStore().getAllMessages().isEmpty() }
    }

    @Test
    fun aParcelTheServerFindsTooBigFailsWithFcmParcelTooBigException() {
        start(validToken)
        // A 5000-character text makes a parcel that the sending side reports as too big.
        val big = UpstreamParcel("p-big", mapOf(77 to listOf(mapOf("text" to "x".repeat(5000)))))

        val observer = fcm.getFcmCourier().sendParcel(big).test()

        awaitTrue { observer.errorCount() == 1 }
        observer.assertError(FcmParcelTooBigException::class.java)
        // The parcel did go out under its own id before the error arrived.
        assertEquals("p-big", messaging.outbox.single().messageId)
    }

    @Test
    fun topicsAreSubscribedAndUnsubscribed() {
        start(validToken)
        val courier = fcm.getFcmCourier()

        // The "/topics/" prefix is stripped, and the unsubscribe call below takes the bare name.
        val subscribe = courier.subscribeTopic("/topics/news").test()
        awaitTrue { subscribe.completions() == 1L }
        assertEquals(setOf("news"), messaging.subscribedTopics)

        val unsubscribe = courier.unsubscribeTopic("news").test()
        awaitTrue { unsubscribe.completions() == 1L }
        assertEquals(emptySet<String>(), messaging.subscribedTopics)
    }

    @Test
    fun aNewTokenMakesTheSyncedRegistrationNewAgain() {
        start(validToken)
        val courier = fcm.getFcmCourier()
        // The registration state is revalidated first. The syncing and synced calls then move it
        // to `REGISTRATION_SYNCED`, the state the new token is expected to reset.
        val firstState = courier.revalidateRegistrationState().test()
        awaitTrue { firstState.valueCount() == 1 }
        courier.onTokenSyncing()
        courier.onTokenSynced()
        assertEquals(RegistrationState.REGISTRATION_SYNCED, courier.registrationState)
        val oldToken = fcm.getBrimevioFcm().getToken()

        // FCM replaces the token and reports the new one to FcmService.
        messaging.deleteToken()
        // Reading the token after the delete gives a new token. FirebaseMessaging reports it to
        // the SDK, and the loop below waits for that report.
        val newToken = messaging.token.result

        awaitTrue { courier.registrationState == RegistrationState.NEW_REGISTRATION }
        assertNotEquals(oldToken, newToken)
        assertEquals(newToken, fcm.getBrimevioFcm().getToken())
    }

    @Test
    fun aMalformedBrimevioTokenThrowsBrimevioManifestException() {
        // The first two Base64 characters become "@@", which is not Base64, so reading the token
        // fails.
        start(token("demoapp1", "123456789012").replaceRange(0, 2, "@@"))

        assertThrows(BrimevioManifestException::class.java) { FcmInitializer().preInitialize(app) }
    }

    @Test
    fun aRegisteredGeofenceFiresWhenItsTransitionIsBroadcastAndAnExpiredOneIsRefused() {
        start(validToken)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = locationOn()
        // Each fix is stamped with the current time, so it counts as a fresh fix.
        fun moveTo(lat: Double, long: Double) = locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = long
            time = System.currentTimeMillis()
        })
        // The device starts outside the fence, so the later move into it is an entry.
        moveTo(35.0, 51.0)
        val geo = fcm.getGeoProvider()
        val triggered = Collections.synchronizedList(mutableListOf<String>())
        geo.onGeofenceTriggered().subscribe { triggered += it }

        val added = geo.registerGeofence(GeofenceMessage("g1", 35.7, 51.4, 200f, trigger = 1)).test()
        awaitTrue { added.valueCount() == 1 }
        added.assertValue(true)
        // The move is about 11 m north and 9 m east of the center, roughly 14 m in all, well
        // inside the 200 m radius.
        moveTo(35.7001, 51.4001)

        // Entering reports ENTER alone when there is no dwell time.
        awaitTrue { triggered == listOf("g1") }
        // An expiry of `Date(1000)`, one second after the epoch, has already passed, so the
        // registration is refused with `false`.
        val expired = geo.registerGeofence(GeofenceMessage("g1", 35.7, 51.4, 200f, Date(1000), 1))
        assertFalse(expired.blockingGet())
        drainCpuThread()
        // Leaving and re-entering must not add a second "g1", after the refused re-registration of
        // the same id.
        moveTo(35.0, 51.0)
        moveTo(35.7001, 51.4001)
        drainCpuThread()
        assertEquals(listOf("g1"), triggered)
    }

    @Test
    fun getLocationGivesTheLastKnownLocation() {
        start(validToken)
        locationOn().simulateLocation(
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 35.7; longitude = 51.4; time = 1 })

        // The only fix is timestamped 1 ms after the epoch, far older than the 5000 passed here,
        // and it is still expected to be returned.
        val location = fcm.getGeoProvider().getLocation(Time(5000)).test()

        awaitTrue { location.valueCount() == 1 }
        assertEquals(35.7, location.values().single().latitude, 0.0)
    }

    @Test
    fun debugCommandsRun() {
        start(validToken)
        val commands = fcm.getDebugCommands()
        val input = object : DebugInput {
            // The prompt never emits, so commands that ask for input never get past their prompt.
            override fun prompt(title: String, message: String, default: String?): Single<String> = Single.never()
        }
        val tokenBefore = messaging.token.result

        // An unknown command returns `false`, and each known command returns `true`.
        assertFalse(commands.handleCommand("unknown", input))
        assertTrue(commands.handleCommand(FcmDebugCommands.COMMAND_LOG_FCM, input))
        val details = await { logged("Fcm details") }
        assertEquals("123456789012", details.logData["Sender Id"])
        assertEquals(tokenBefore, details.logData["Fcm Token"])
        assertTrue(commands.handleCommand(FcmDebugCommands.COMMAND_REVOKE_FCM, input))
        assertEquals(tokenBefore, await { logged("Fcm token revoked") }.logData["Previous Token"])
        // Revoking the token makes FirebaseMessaging hand out a different one.
        assertNotEquals(tokenBefore, messaging.token.result)
        assertTrue(commands.handleCommand(FcmDebugCommands.COMMAND_FCM_TOKEN_FETCH, input))
        assertTrue(commands.handleCommand(FcmDebugCommands.COMMAND_FCM_TOKEN_VALUE, input))
        await { logged("FCM token fetched") }
    }
}
