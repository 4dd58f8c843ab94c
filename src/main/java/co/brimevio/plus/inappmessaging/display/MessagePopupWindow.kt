package co.brimevio.plus.inappmessaging.display

import android.widget.PopupWindow

/**
 * The window an in-app message view is shown in. It takes its context from the content view.
 */
class MessagePopupWindow : PopupWindow()
