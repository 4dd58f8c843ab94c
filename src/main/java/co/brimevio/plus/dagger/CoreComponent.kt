/*
 * Lists the core objects that SDK parts obtain from the component registered as "core";
 * CoreComponentImpl builds them around the application context. Several of them share
 * dependencies: PostOffice and DeviceIdHelper both get the one CourierLounge, so they work with
 * the same instance.
 */
package co.brimevio.plus.dagger

import android.content.Context
import co.brimevio.plus.AppManifest
import co.brimevio.plus.BrimevioLifecycle
import co.brimevio.plus.internal.BrimevioConfig
import co.brimevio.plus.internal.BrimevioMoshi
import co.brimevio.plus.messaging.CourierLounge
import co.brimevio.plus.messaging.MessageStore
import co.brimevio.plus.messaging.PostOffice
import co.brimevio.plus.utils.ApplicationInfoHelper
import co.brimevio.plus.utils.BrimevioStorage
import co.brimevio.plus.utils.DeviceIdHelper
import co.brimevio.plus.utils.HttpUtils

/**
 * The core's shared objects, registered as "core". Every accessor returns the same instance each
 * time.
 */
interface CoreComponent {
    fun context(): Context
    fun appManifest(): AppManifest
    fun config(): BrimevioConfig
    fun httpUtils(): HttpUtils
    fun moshi(): BrimevioMoshi
    fun storage(): BrimevioStorage
    fun postOffice(): PostOffice
    fun courierLounge(): CourierLounge
    fun brimevioLifecycle(): BrimevioLifecycle
    fun deviceIdHelper(): DeviceIdHelper
    fun applicationInfoHelper(): ApplicationInfoHelper
    fun messageStore(): MessageStore
}
