package co.brimevio.plus.inappmessaging.moshi

import android.content.Context

import co.brimevio.plus.internal.BrimevioMoshi

import javax.inject.Inject

/**
 * A container for the injected moshi instance and context.
 */
class MessageDependencies @Inject constructor(
    val moshi: BrimevioMoshi,
    val context: Context)
