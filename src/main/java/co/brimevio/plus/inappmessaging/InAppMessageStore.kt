/*
 * Serves in-app messages from an in-memory list, while SharedPreferences holds the durable JSON
 * copy. A save writes the file and then rebuilds the list, a removal edits file and list together,
 * and a read folds pending messages into the list first.
 */
package co.brimevio.plus.inappmessaging

import android.content.Context
import androidx.core.content.edit
import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessageJsonAdapter
import co.brimevio.plus.internal.BrimevioMoshi
import co.brimevio.plus.utils.log.Plog
import com.squareup.moshi.JsonDataException
import java.io.IOException
import javax.inject.Inject

/**
 * Messages persist in a private SharedPreferences file keyed by the wrapper id of their messageId.
 * The in-memory list is rebuilt from that file.
 */
class InAppMessageStore @Inject constructor(
        context: Context,
        private val moshi: BrimevioMoshi
) {

    private val prefs = context.getSharedPreferences(
            "brimevio_inappmessage_store",
            Context.MODE_PRIVATE
    )
    private val piamMessageAdapter by lazy { PiamMessageJsonAdapter(moshi.moshi) }

    private var messages = mutableListOf<PiamMessage>()
    /**
     * Entries here join the main list only on the next getMessages call, and reloadMessages leaves
     * them alone.
     */
    private var pendingMessages = mutableListOf<PiamMessage>()

    init {
        reloadMessages()
    }

    fun getMessages(): List<PiamMessage> {
        // Returns the live list itself, so later saves, removals and reloads change what a caller
        // already holds.
        if (pendingMessages.isNotEmpty()) {
            messages.addAll(pendingMessages)
            pendingMessages = mutableListOf()
        }
        return messages
    }

    /**
     * Saving a message whose wrapper id is stored replaces that entry. The whole in-memory list is
     * then reloaded.
     */
    fun saveMessage(piamMessage: PiamMessage) {
        prefs.edit {
            val messageJson = piamMessageAdapter.toJson(piamMessage)
            putString(extractWrapperId(piamMessage.messageId), messageJson)
        }
        reloadMessages()
    }

    fun removeMessage(messageId: String) {
        if (messageId == "messages/**") {
            prefs.edit { clear() }
            pendingMessages.clear()
            messages.clear()
        } else {
            // Both a full messageId and a bare wrapper id find the entry by its wrapper id.
            val wrapperId = extractWrapperId(messageId)
            prefs.edit { remove(wrapperId) }
            // Pending messages are not filtered here, so a pending copy with this wrapper id
            // survives the removal.
            messages.removeAll { extractWrapperId(it.messageId) == wrapperId }
        }
    }

    fun reloadMessages() {
        // Clearing first makes the file the only source, so an in-memory message that was never
        // saved is dropped.
        messages.clear()

        for (key in prefs.all.keys) {
            val messageJson = prefs.getString(key, "")
            if (!messageJson.isNullOrBlank()) {
                try {
                    val piamMessage = piamMessageAdapter.fromJson(messageJson)
                    if (piamMessage != null) {
                        messages.add(piamMessage)
                    }
                } catch (ex: Exception) {
                    // Malformed JSON is logged and that entry is skipped. Any other exception is
                    // rethrown, leaving the list filled only up to that key.
                    when (ex) {
                        is IOException, is JsonDataException ->
                            Plog.warn("Messaging", "Unable to load piamMessage from storage", ex, "Message Data" to messageJson)
                        else -> throw ex
                    }
                }
            }
        }
    }

    fun extractWrapperId(messageId: String): String {
        if (messageId == "testMessage") return messageId

        // Takes the part after the last '#'. For "abc#w1", lastIndexOf gives 3, so the start is 4,
        // and 4 < 5 yields "w1". With no '#' or nothing after it, as in "abc#", the full id is
        // returned with a warning.
        var index = messageId.lastIndexOf('#')
        index = if (index == -1) -1 else index + 1

        return if (index != -1 && index < messageId.length - 1) {
            messageId.substring(index)
        } else {
            Plog.warn("InAppMessaging", "There was a problem in fetching wrapper id from message id. Will use actual messageId then.")
            messageId
        }
    }
}
