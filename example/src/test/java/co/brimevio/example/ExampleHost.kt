/*
 * Drives the SDK end to end inside one JUnit test and prints each step. run() starts the SDK and
 * the activity, checks which components and APIs came up, then feeds the pushes one by one. After
 * every step it calls settle(), which lets background threads, the main looper and requested
 * services run. settle() is also what notices popups, so output about in-app views appears only
 * after it runs. At the end run() prints both upstream outboxes and waits for the log server to
 * receive a batch.
 */
package co.brimevio.example

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import co.brimevio.plus.Brimevio
import co.brimevio.plus.fcm.BrimevioFCM
import co.brimevio.plus.hms.BrimevioHMS
import co.brimevio.plus.hms.HmsService
import co.brimevio.plus.inappmessaging.BrimevioInAppMessaging
import co.brimevio.plus.internal.BrimevioInitializer
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.stubs.LogServer
import co.brimevio.plus.utils.log.LogHandler
import co.brimevio.plus.utils.log.LogLevel
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.log.Plogger
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.HmsMessaging
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The host app's part, with Robolectric as the device: starts the SDK as Android does (its
 * provider), resumes the app's activity, then plays each push of the input file to the SDK as
 * the push stand-ins would, and prints what the SDK did.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    /**
     * The Robolectric application: the HMS intents below are started on it, and settle() reads its
     * shadow for started services and popups.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The popup content view printed last, so the same popup is not printed again on every
     * settle().
     */
    private var shownPopup: View? = null

    @Test
    fun run() {
        // The input is a JSON array read from the file named by the pushes system property; each
        // entry has a "via" of fcm or hms with an "id" and a "data" object, or otherwise an
        // "event" name.
        val pushes = JSONArray(File(System.getProperty("pushes")).readText())
        // Started before the SDK; the batches it receives are read at the end, and it is stopped
        // after that.
        val logServer = LogServer(47390, "/api/").start()
        // Echoes SDK log items of INFO and above to standard output, indented under the step that
        // caused them; lower levels and null items are dropped.
        Plog.addHandler(object : LogHandler() {
            override val id = "example"
            override fun onLog(item: Plogger.LogItem?) {
                if (item != null && item.level >= LogLevel.INFO) println("  SDK ${item.level}: ${item.tags} ${item.message}")
            }
        })
        // Runs before the activity is built, so the SDK is set up by the time the activity starts.
        Robolectric.setupContentProvider(BrimevioInitializer::class.java)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Lets start-up work finish before the components are checked.
        settle()

        // Keeps only the PARTS keys whose component class is registered, e.g. [core, fcm] when
        // just those two started; a class absent from the classpath makes Class.forName throw.
        println("Registered parts: " + PARTS.filter { BrimevioInternals.getComponent(Class.forName(it.value)) != null }.keys)
        // Each API is null when its part did not start, and every use below goes through ?. so
        // that part is skipped instead of failing.
        val fcm = Brimevio.getApi(BrimevioFCM::class.java)
        val hms = Brimevio.getApi(BrimevioHMS::class.java)
        val inApp = Brimevio.getApi(BrimevioInAppMessaging::class.java)
        println("Registered APIs: fcm=${fcm != null} hms=${hms != null} inappmessaging=${inApp != null}")
        // The tokens arrive through the callbacks, which print later, once settle() has run the
        // main looper.
        fcm?.getToken(callback("FCM token"))
        hms?.getToken(callback("HMS token"))
        inApp?.setInAppMessagingListener(
                onReceive = { println("  in-app message stored: ${it.title}") },
                onTrigger = { println("  in-app message triggered: ${it.title}") })
        settle()

        for (i in 0 until pushes.length()) {
            val push = pushes.getJSONObject(i)
            println("Push ${i + 1}: $push")
            // The fcm branch delivers to the FirebaseMessaging of the app named Brimevio, the name
            // FcmClient gives its own Firebase app. A missing "via" reads as "" and falls to the
            // event branch, where a missing "event" throws JSONException; the fcm and hms branches
            // likewise need an "id".
            when (push.optString("via")) {
                "fcm" -> FirebaseApp.getInstance("Brimevio").get(FirebaseMessaging::class.java).deliver(
                        RemoteMessage.Builder("device").setMessageId(push.getString("id"))
                                .apply { data(push).forEach { (key, value) -> addData(key, value) } }.build())
                "hms" -> app.startService(Intent(HmsMessageService.ACTION).setPackage(app.packageName)
                        .putExtra("message_type", "received").putExtra("message_id", push.getString("id"))
                        .putExtra("data", Bundle().apply { data(push).forEach { (key, value) -> putString(key, value) } }))
                else -> inApp?.triggerEvent(push.getString("event"))
            }
            // Each push is settled before the next one, so its output stays under its own Push
            // line.
            settle()
        }

        println("Upstream messages in the FCM outbox:")
        // Reads the outbox of the same FirebaseMessaging instance that the fcm pushes were
        // delivered to.
        FirebaseApp.getInstance("Brimevio").get(FirebaseMessaging::class.java).outbox.forEach { println("  ${it.data}") }
        println("Upstream messages in the HMS outbox:")
        HmsMessaging.getInstance(app).sentMessages.forEach { println("  ${it.dataOfMap}") }

        // The log collector uploads after 20 quiet seconds
        repeat(300) { if (logServer.received().isEmpty()) settle() }
        // Each settle() takes at least 5 × 20 ms = 100 ms, so 300 of them wait about 30 seconds,
        // past the 20 quiet seconds, and settling stops as soon as a batch arrives. Each batch is
        // a JSON object whose "logs" array length is printed.
        logServer.received().forEach { println("Log batch received by the log server: ${JSONObject(it).getJSONArray("logs").length()} lines") }
        logServer.stop()
    }

    /**
     * Push data must be strings, so every value of the push's "data" object becomes its text: 3
     * becomes "3" and {"b":1} becomes the text {"b":1}, which ApiPatch later parses back into an
     * object.
     */
    private fun data(push: JSONObject): Map<String, String> {
        val data = push.getJSONObject("data")
        return data.keys().asSequence().associateWith { key -> data.get(key).toString() }
    }

    /**
     * Prints the delivered value under the given name, e.g. "FCM token: <token>"; a null value
     * prints as "null".
     */
    private fun callback(name: String) = object : Brimevio.DataCallback {
        override fun onComplete(data: String?) = println("$name: $data")
    }

    /** Lets the SDK's threads work, runs the main looper, starts the services the SDK's stand-ins asked for, and prints a newly shown in-app view. */
    private fun settle() {
        // Five rounds, because work on one side can start work on the other: a background task may
        // post to the main looper, which may start a service. The generateSequence drains every
        // service started so far, stopping at the first null, and runs HmsService with each
        // started intent.
        repeat(5) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            generateSequence { shadowOf(app).nextStartedService }.forEach {
                Robolectric.buildService(HmsService::class.java, it).create().startCommand(0, 1)
            }
        }
        // Only a popup that is still showing counts. When none is showing, shownPopup becomes
        // null, so a popup shown again later is printed again.
        val popup = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.contentView
        if (popup != null && popup !== shownPopup) {
            println("  shown on the activity: ${popup.javaClass.simpleName} ${texts(popup)}")
        }
        shownPopup = popup
    }

    /**
     * Collects non-blank texts depth-first through view groups. A WebView adds "(a web page)" only
     * once data has been loaded into it, and other views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        is WebView -> listOfNotNull(shadowOf(view).lastLoadData?.let { "(a web page)" })
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        /**
         * Maps each part name to the class its component is registered under; run() checks each
         * one with BrimevioInternals.getComponent.
         */
        private val PARTS = mapOf(
                "core" to "co.brimevio.plus.dagger.CoreComponent",
                "fcm" to "co.brimevio.plus.fcm.component.BrimevioFcmComponent",
                "hms" to "co.brimevio.plus.hms.component.HmsComponent",
                "inappmessaging" to "co.brimevio.plus.inappmessaging.component.InAppMessagingComponent",
                "log_collection" to "co.brimevio.plus.logcollection.di.LogCollectionComponent")
    }
}
