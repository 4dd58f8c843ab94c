package co.brimevio.plus.inappmessaging

import android.view.View
import co.brimevio.plus.utils.BrimevioStorage
import javax.inject.Inject

class PiamSettings @Inject constructor(brimevioStorage: BrimevioStorage) {
    var listener : BrimevioInAppMessagingListener? = null

    /**
     * Both values persist in BrimevioStorage. Enabled defaults to true and the layout resource
     * defaults to 0.
     */
    private val piamEnabledItem = brimevioStorage.storedBoolean("piam_enabled_user", true)
    var piamEnabled by piamEnabledItem

    private val defaultLayoutItem = brimevioStorage.storedInt("piam_default_layout", 0)
    var defaultLayoutResource by defaultLayoutItem

    var currentView: View? = null
}
