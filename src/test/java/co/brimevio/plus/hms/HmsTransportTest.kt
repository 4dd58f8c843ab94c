/*
 * Runs the HMS transport under Robolectric with HMS marked available and an app id in the manifest
 * meta-data. It starts the SDK through its ContentProvider and reads `HmsComponent` afterwards.
 * `awaitOnDevice` plays the device's part: it idles the main looper and passes every service
 * Intent the app started to `HmsService`. That is how token and message events come back into the
 * SDK. The tests cover tokens, downstream filtering by courier, upstream acks and size limits,
 * topics, the registration state, the advertising id, location and geofences.
 */
package co.brimevio.plus.hms

import android.Manifest
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import co.brimevio.plus.Brimevio
import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.hms.component.HmsComponent
import co.brimevio.plus.internal.BrimevioInitializer
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.messages.downstream.GeofenceMessage
import co.brimevio.plus.messaging.DownstreamMessageParser
import co.brimevio.plus.messaging.RegistrationState
import co.brimevio.plus.messaging.TypedUpstreamMessage
import co.brimevio.plus.messaging.UpstreamParcel
import co.brimevio.plus.utils.log.LogHandler
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.log.Plogger
import co.brimevio.plus.utils.hours
import co.brimevio.plus.utils.seconds
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.ads.identifier.AdvertisingIdClient
import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.HmsMessaging
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class HmsTransportTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var hms: HmsComponent

    @Before
    fun setUp() {
        // Each test starts with HMS available. The unavailable test overrides this before it calls
        // `start`.
        HuaweiApiAvailability.setAvailable(true)
        // The tests expect the token to be requested for "10660101", the part after "appid=".
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
                Bundle().apply { putString("com.huawei.hms.client.appid", "appid=10660101") }
    }

    /** Starts the SDK as Android does, through its ContentProvider. */
    private fun start() {
        Robolectric.setupContentProvider(BrimevioInitializer::class.java)
        // The component is only read after the provider has started the SDK.
        hms = BrimevioInternals.getComponent(HmsComponent::class.java)!!
    }

    /** Plays Android: runs the main thread and starts the messaging service for each event sent to it. */
    private fun awaitOnDevice(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            // Every service Intent the app has started is passed to `HmsService`, until the queue
            // is empty.
            generateSequence { shadowOf(app).nextStartedService }.forEach { deliver(it) }
            Thread.sleep(10)
        }
    }

    private fun deliver(event: Intent) {
        // Each event is handled by a newly created service, as Android would start it.
        Robolectric.buildService(HmsService::class.java, event).create().startCommand(0, 1)
    }

    /**
     * Builds a push Intent with `HmsMessageService.ACTION`, the given `message_type` and the
     * extras.
     */
    private fun push(type: String, extras: Bundle.() -> Unit) = deliver(
            Intent(HmsMessageService.ACTION).putExtra("message_type", type).putExtras(Bundle().apply(extras)))

    @Test
    fun getTokenFetchesKeepsAndReturnsTheToken() {
        start()
        val api = Brimevio.getApi(BrimevioHMS::class.java)!!
        var received: String? = null
        api.getToken(object : Brimevio.DataCallback {
            override fun onComplete(data: String?) {
                received = data
            }
        })
        awaitOnDevice { received != null }
        assertEquals(HmsInstanceId.getInstance(app).getToken("10660101", "HCM"), received)
        assertEquals(received, api.token)
    }

    @Test
    fun brimevioDataMessageReachesThePostOfficeWithItsHmsId() {
        start()
        val received = Collections.synchronizedList(mutableListOf<Map<*, *>>())
        val parcels = Collections.synchronizedList(mutableListOf<String>())
        // This handler only records the "HMS Parcel Received" log, so the test can count how many
        // parcels got through.
        val parcelLog = object : LogHandler() {
            override val id = "test"
            override fun onLog(item: Plogger.LogItem?) {
                if (item?.message == "HMS Parcel Received") parcels.add(item.logData["Parcel"].toString())
            }
        }
        Plog.addHandler(parcelLog)
        val core = BrimevioInternals.getComponent(CoreComponent::class.java)!!
        core.postOffice().mailBox(object : DownstreamMessageParser<Map<*, *>>(77,
                { it.adapter(Map::class.java) }) {}, { received.add(it) })

        push("received") {
            putString("message_id", "other")
            // A message whose courier is not "Brimevio" must not produce a parcel or a delivery.
            putBundle("data", Bundle().apply { putString("courier", "someone"); putString("77", "{\"a\":1}") })
        }
        push("received") {
            putString("message_id", "m1")
            putBundle("data", Bundle().apply { putString("courier", "Brimevio"); putString("77", "{\"a\":2}") })
        }
        awaitOnDevice { received.isNotEmpty() }
        Plog.removeHandler(parcelLog)
        // The number arrives as 2.0, because Moshi's Map adapter reads JSON numbers as Double.
        assertEquals(listOf(mapOf("a" to 2.0)), received.toList())
        assertEquals(1, parcels.size)
        // The message id of the received parcel carries the prefix "HMSID_".
        assertTrue(parcels[0], parcels[0].contains("\"message_id\":\"HMSID_m1\""))
    }

    /**
     * An upstream message of type 99 that is only written. Its `fromJson` returns null.
     */
    private class Ping : TypedUpstreamMessage<Ping>(99, { PingAdapter() })

    private class PingAdapter : JsonAdapter<Ping>() {
        override fun toJson(writer: JsonWriter, value: Ping?) {
            writer.beginObject().name("ping").value(1).endObject()
        }

        override fun fromJson(reader: JsonReader): Ping? = null
    }

    @Test
    fun upstreamParcelIsAckedWhenSentAndFailsWhenTooBig() {
        start()
        val core = BrimevioInternals.getComponent(CoreComponent::class.java)!!
        core.postOffice().sendMessage(Ping())
        // Waiting for the store to empty means the parcel was sent and acknowledged.
        awaitOnDevice { core.messageStore().getAllMessages().isEmpty() }
        val sent = HmsMessaging.getInstance(app).sentMessages.single()
        assertTrue(sent.dataOfMap["messages"]!!.contains("\"99\":[{\"ping\":1}]"))
        assertEquals(hms.getBrimevioHms().token, sent.dataOfMap["token"])

        // A 5000-character text is expected to fail with `HmsParcelTooBigException`.
        val big = hms.getHmsCourier()
                .sendParcel(UpstreamParcel("big", mapOf(41 to listOf(mapOf("text" to "x".repeat(5000))))))
                .test()
        awaitOnDevice { big.errorCount() > 0 }
        big.assertError(HmsParcelTooBigException::class.java)
    }

    @Test
    fun topicsAreSubscribedAndUnsubscribed() {
        start()
        // "/topics/news" is stored as "news", and unsubscribing "sports" leaves only that topic.
        hms.getHmsCourier().subscribeTopic("/topics/news").blockingAwait()
        hms.getHmsCourier().subscribeTopic("sports").blockingAwait()
        hms.getHmsCourier().unsubscribeTopic("sports").blockingAwait()
        assertEquals(setOf("news"), HmsMessaging.getInstance(app).topics)
    }

    @Test
    fun newTokenMakesANewRegistrationThatSyncs() {
        start()
        val courier = hms.getHmsCourier()
        // The token carried by the event is not the one kept. The SDK is expected to keep the
        // token from `HmsInstanceId`, which the check below confirms.
        push("new_token") { putString("token", "ignored") }
        awaitOnDevice { courier.registrationState == RegistrationState.NEW_REGISTRATION }
        assertEquals(HmsInstanceId.getInstance(app).getToken("10660101", "HCM"), hms.getBrimevioHms().token)
        courier.onTokenSyncing()
        courier.onTokenSynced()
        assertEquals(RegistrationState.REGISTRATION_SYNCED, courier.registrationState)
    }

    @Test
    fun unavailableHmsMakesTheCourierUnavailable() {
        // This has to be set before `start`, so the courier sees HMS as unavailable from the
        // beginning.
        HuaweiApiAvailability.setAvailable(false)
        start()
        val courier = hms.getHmsCourier()
        val states = courier.observeRegistrationState().test()
        assertEquals(RegistrationState.UNAVAILABLE, courier.revalidateRegistrationState().blockingGet())
        assertEquals(RegistrationState.UNAVAILABLE, states.values().last())
        // When HMS is unavailable, the advertising id is an empty string rather than an error.
        assertEquals("", courier.advertisingId(app).blockingGet())
    }

    @Test
    fun advertisingIdIsTheDevicesOaid() {
        start()
        val id = hms.getHmsCourier().advertisingId(app).blockingGet()
        assertTrue(id.isNotBlank())
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).id, id)
    }

    private fun deviceAt(lat: Double, long: Double) {
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
                Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = lat
                    longitude = long
                    time = System.currentTimeMillis()
                })
    }

    @Test
    fun locationIsTheDevicesLastFix() {
        // The fix is set before `start`, so it is already the last known fix when the tracker asks
        // for it.
        deviceAt(35.7, 51.4)
        start()
        val location = hms.getHmsTracker().getLocation(seconds(5)).blockingGet()!!
        assertEquals(35.7, location.latitude, 1e-9)
        assertEquals(51.4, location.longitude, 1e-9)
    }

    @Test
    fun geofenceEnteredFiresOnGeofenceTriggered() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        deviceAt(35.7, 51.4)
        start()
        val tracker = hms.getHmsTracker()
        val triggered = tracker.onGeofenceTriggered().test()
        // One with an hour's dwell time waits for the dwell; it doesn't fire on entering.
        assertTrue(tracker.registerGeofence(GeofenceMessage("d1", 35.7001, 51.4, 100f, trigger = 1, dwellTime = hours(1))).blockingGet())
        // This fence has no dwell time, so entering it fires at once.
        assertTrue(tracker.registerGeofence(GeofenceMessage("g1", 35.7001, 51.4, 100f, trigger = 1)).blockingGet())
        awaitOnDevice { triggered.valueCount() > 0 }
        // Exactly one value, "g1", is expected: the dwell fence "d1" did not fire on entry.
        triggered.assertValue("g1")
    }
}
