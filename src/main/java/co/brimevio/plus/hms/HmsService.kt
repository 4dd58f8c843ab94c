/*
 * Receives HMS push callbacks and hands each of them, as a task, to the HmsComponent's dispatcher
 * on the cpu thread. The component is looked up through BrimevioInternals on every access, and a
 * callback with no component or dispatcher returns without doing anything.
 */
package co.brimevio.plus.hms

import co.brimevio.plus.hms.component.HmsComponent
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.internal.cpuThread
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import java.util.Locale

class HmsService : HmsMessageService() {

    override fun onNewToken(token: String) {
        // super runs before the component check, so the base service still sees the token when the
        // SDK component is missing.
        super.onNewToken(token)
        // The getter fetches the component again on each read, so it is copied into a local value
        // to make the null check and the later use refer to the same object.
        val component = component
        val dispatcher = component?.hmsDispatcher
        if (component == null || dispatcher == null) return
        cpuThread(TokenUpdateTask(dispatcher))
    }

    override fun onMessageReceived(hmsMessage: RemoteMessage?) {
        val component = component
        val dispatcher = component?.hmsDispatcher
        if (component == null || dispatcher == null || hmsMessage == null) return
        // Only messages whose "courier" field is "brimevio", in any letter case, are handled. Other
        // messages are ignored.
        val courier = hmsMessage.dataOfMap["courier"]?.lowercase(Locale.ROOT)
        if (courier == "brimevio") {
            cpuThread(InboundMessageTask(dispatcher, hmsMessage))
        }
    }

    override fun onSendError(messageId: String, cause: java.lang.Exception) {
        val component = component
        val dispatcher = component?.hmsDispatcher
        if (component == null || dispatcher == null) return
        cpuThread(SendErrorTask(dispatcher, messageId, cause))
    }

    override fun onMessageSent(messageId: String) {
        val component = component
        val dispatcher = component?.hmsDispatcher
        if (component == null || dispatcher == null) return
        cpuThread(MessageSentTask(dispatcher, messageId))
    }

    override fun onDeletedMessages() {
        // Deleted messages are not handled beyond resolving the dispatcher
        component?.hmsDispatcher
    }

    /**
     * Read fresh on each access rather than cached, so callbacks arriving before the component is
     * registered find null and exit.
     */
    private val component: HmsComponent?
        get() = BrimevioInternals.getComponent(HmsComponent::class.java)
}
