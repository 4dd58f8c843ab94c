package co.brimevio.plus.inappmessaging.moshi

import android.content.Context

import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import co.brimevio.plus.internal.BrimevioMoshi

/**
 * Holds an in-app message together with the context it is handled in.
 */
class InAppMessageContext(val inAppMessage: PiamMessage, val context: Context, _moshi: BrimevioMoshi)
