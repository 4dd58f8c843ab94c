/*
 * Drives the messaging post office end to end under Robolectric. Downstream, a transport-style map
 * of string values is made into a parcel by the ApiPatch helpers and handed to the app's own post
 * office, whose mailboxes each test registers. Upstream, a separate post office built on a private
 * lounge and store sends Note messages through a fake courier that queues every parcel it is
 * given. start must run before anything touches core, and the lazy postOffice is built only on
 * first use, after core exists.
 */
package co.brimevio.plus.messaging

import android.content.Context
import co.brimevio.plus.ApiPatch
import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.internal.BrimevioInitializer
import co.brimevio.plus.internal.BrimevioInternals
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PostOfficeTest {
    private lateinit var core: CoreComponent
    // A lounge of its own, so that the couriers the start registered don't take the parcels
    private val lounge = CourierLounge()
    private val store = MessageStore()
    private val postOffice by lazy { PostOffice(core.moshi(), lounge, store) }

    /**
     * 50 is the message type: the tests expect it as the key "50" in a parcel's messages and as
     * messageType in the store.
     */
    class Note(val text: String) : TypedUpstreamMessage<Note>(50, { NoteAdapter })

    object NoteAdapter : JsonAdapter<Note>() {
        // Notes only travel upstream, so only writing is needed and reading throws.
        override fun fromJson(reader: JsonReader): Note = throw UnsupportedOperationException()
        override fun toJson(writer: JsonWriter, value: Note?) {
            writer.beginObject().name("text").value(value!!.text).endObject()
        }
    }

    /**
     * Records each parcel instead of sending it; only the members used when sending are
     * implemented, and the rest throw.
     */
    class TestCourier(override val maxParcelSize: Int) : Courier {
        val sent = LinkedBlockingQueue<UpstreamParcel>()
        override val courierId = "test"
        override val registrationState = RegistrationState.REGISTRATION_SYNCED
        override fun sendParcel(parcel: UpstreamParcel): Completable = Completable.fromAction { sent.add(parcel) }
        /**
         * The upstream test expects this map merged into each parcel, as "token" to "t1" beside
         * message_id and messages.
         */
        override fun getParcelData(): Single<Map<String, Any>> = Single.just(mapOf("token" to "t1"))
        override fun subscribeTopic(topic: String): Completable = throw UnsupportedOperationException()
        override fun unsubscribeTopic(topic: String): Completable = throw UnsupportedOperationException()
        override fun observeRegistrationState(): Observable<RegistrationState> = throw UnsupportedOperationException()
        override fun revalidateRegistrationState(): Single<RegistrationState> = throw UnsupportedOperationException()
        override fun onTokenSyncing() = throw UnsupportedOperationException()
        override fun onTokenSynced() = throw UnsupportedOperationException()
        override fun getRegistrationData(): Single<Map<String, Any>> = throw UnsupportedOperationException()
        override fun advertisingId(context: Context): Single<String> = throw UnsupportedOperationException()

        /**
         * Waits up to 20 seconds because a send may complete on another thread; a timeout gives
         * null, and the !! turns that into a NullPointerException that fails the test.
         */
        fun nextParcel(): UpstreamParcel = sent.poll(20, TimeUnit.SECONDS)!!
    }

    /**
     * Parses a message of the given type as a JSON object from strings to valueType, with an
     * adapter built from the Moshi passed in.
     */
    class MapParser<V>(type: Int, valueType: Class<V>) : DownstreamMessageParser<Map<String, V>>(type,
            { it.adapter(Types.newParameterizedType(Map::class.java, String::class.java, valueType)) })

    @Before
    fun start() {
        // Creates the initializer content provider and runs its onCreate, as app start would,
        // before the component is looked up.
        Robolectric.setupContentProvider(BrimevioInitializer::class.java)
        core = BrimevioInternals.getComponent(CoreComponent::class.java)!!
    }

    @Test
    fun parcelMessagesReachTheMailboxesOfTheirTypeAndABadOneTheErrorHandler() {
        val received = mutableListOf<Any>()
        // Type 40 values parse as Integer; the third argument is the error handler, which the
        // assertion expects to get the raw map of a message that fails to parse.
        core.postOffice().mailBox(MapParser(40, Integer::class.java), { received += "40:${it["n"]}" }, { received += "bad:$it" })
        core.postOffice().mailBox(MapParser(34, String::class.java), { received += "34:${it["id"]}" })
        // Push data as a transport delivers it: string values, one message type kept at the root
        val data = mapOf(
                "courier" to "brimevio",
                "messages" to """{"40": [{"n": 1}, {"n": "not a number"}]}""",
                "34" to """{"id": "m1"}""")
        val anyAdapter = core.moshi().adapter(Any::class.java)
        // The helpers parse each string value as JSON and add the parcel id "p1"; by the
        // assertion, the type 34 object kept at the root then reaches its mailbox beside the two
        // type 40 messages.
        val json = anyAdapter.toJson(ApiPatch.injectMessageIdInParcel(ApiPatch.extractLegacyStyleMessageFromRoot(
                ApiPatch.parseDownstreamParcelObjectStrings(data, anyAdapter), anyAdapter), "p1"))

        core.postOffice().onInboundParcelReceived(core.moshi().adapter(DownstreamParcel::class.java).fromJson(json)!!)

        // Order matters: both type 40 messages, the bad one going to the error handler, come
        // before the type 34 one.
        assertEquals(listOf("40:1", "bad:{n=not a number}", "34:m1"), received)
    }

    @Test(expected = ParcelParseException::class)
    fun aParcelThatIsNoObjectIsAParseError() {
        // A JSON array where a parcel object is expected must raise ParcelParseException from the
        // parcel adapter.
        core.moshi().adapter(DownstreamParcel::class.java).fromJson("""["40"]""")
    }

    @Test
    fun sentMessageReachesTheCourierAndStaysQueuedUntilAcknowledged() {
        val courier = TestCourier(maxParcelSize = 100)
        lounge.registerOutboundCourier(courier)

        postOffice.sendMessage(Note("hello"))
        val parcel = courier.nextParcel()
        // The parcel id comes back as message_id, and each type's payloads are grouped in a list
        // under the type as a string key.
        assertEquals(mapOf("token" to "t1", "message_id" to parcel.parcelId,
                "messages" to mapOf("50" to listOf(mapOf("text" to "hello")))),
                core.moshi().adapter(UpstreamParcel::class.java).toJsonValue(parcel))
        assertEquals(1, store.getAllMessages().size)
        // Acknowledging with the courier id "test" must remove the sent message from the store.
        postOffice.onParcelAck(parcel.parcelId, "test")
        assertEquals(0, store.getAllMessages().size)

        postOffice.sendMessage(Note("again"))
        // A ParcelTooBigException error must leave the message queued: afterwards only the second
        // note, of type 50, is kept.
        postOffice.onParcelError(courier.nextParcel().parcelId, "test", ParcelTooBigException("too big", null))
        assertEquals(listOf(50), store.getAllMessages().map { it.message.messageType })
    }

    @Test
    fun queuedMessagesGoOutInParcelsWithinTheCourierSize() {
        // {"text":"aaaa"} is 15 bytes, so two fit in 30 and the third needs a parcel of its own
        repeat(3) { postOffice.sendMessage(Note("aaaa")) }
        // The courier is registered only after the three sends, so flush must deliver the queued
        // notes.
        val courier = TestCourier(maxParcelSize = 30)
        lounge.registerOutboundCourier(courier)

        postOffice.flush()

        val sizes = listOf(courier.nextParcel(), courier.nextParcel()).map { it.messages.getValue(50).size }
        // Sorted because the two parcels may arrive in either order.
        assertEquals(listOf(2, 1), sizes.sortedDescending())
    }
}
