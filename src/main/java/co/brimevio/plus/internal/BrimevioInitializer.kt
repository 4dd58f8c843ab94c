/*
 * Starts the SDK from a content provider whose only real work happens in onCreate. start builds
 * and registers the core and an analytics sub-component and creates each known part initializer by
 * reflection. It runs every preInitialize, then the postInitialize of each part that got through.
 * Finally it revalidates the outbound couriers before flushing the post office. A failing part is
 * logged and dropped instead of stopping the start, and the provider's query and change methods do
 * nothing.
 */
package co.brimevio.plus.internal

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import co.brimevio.plus.analytics.AnalyticsConnector
import co.brimevio.plus.analytics.AnalyticsConnectorImpl
import co.brimevio.plus.analytics.dagger.AnalyticsSubComponent
import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.dagger.CoreComponentImpl
import co.brimevio.plus.utils.log.Plog
import io.reactivex.Completable

/**
 * Starts the SDK when Android creates this provider, before Application.onCreate: builds the
 * core, registers it, then runs the initializer of each part on the class path.
 */
class BrimevioInitializer : ContentProvider() {
    override fun onCreate(): Boolean {
        start(context!!.applicationContext)
        return true
    }

    /**
     * Builds a fresh core each time it is called; registering replaces what an earlier call left.
     */
    internal fun start(context: Context, initializerNames: List<String> = PART_INITIALIZERS) {
        val core = CoreComponentImpl(context)
        core.brimevioLifecycle()
        // Registered before any part runs, since HmsInitializer looks the core up and throws when
        // it is missing.
        BrimevioInternals.registerComponent("core", CoreComponent::class.java, core)
        val analyticsConnector = AnalyticsConnectorImpl()
        // The sub-component always hands out the one connector created above.
        BrimevioInternals.registerComponent("analytics_sub", AnalyticsSubComponent::class.java,
                object : AnalyticsSubComponent {
                    override fun analyticsConnector(): AnalyticsConnector = analyticsConnector
                })

        // mapNotNull runs to the end first, so every instance exists before any preInitialize. An
        // absent class is traced and a failed construction or cast is logged, and both yield null.
        val initializers = initializerNames.mapNotNull { name ->
            try {
                Class.forName(name).getDeclaredConstructor().newInstance() as BrimevioComponentInitializer
            } catch (e: ClassNotFoundException) {
                Plog.trace("Initialization", "Part not present, skipping it", "Initializer" to name)
                null
            } catch (e: Exception) {
                Plog.error("Initialization", "Could not create part initializer", e, "Initializer" to name)
                null
            }
        }.filter { initializer ->
            try {
                // A part whose preInitialize throws is dropped here and never gets postInitialize.
                initializer.preInitialize(context)
                true
            } catch (e: Exception) {
                Plog.error("Initialization", "Part initialization failed, skipping it", e,
                        "Initializer" to initializer.javaClass.name)
                false
            }
        }
        initializers.forEach { initializer ->
            try {
                // Errors of the returned Completable go to the second callback. A throw from
                // postInitialize itself is caught below, so one part cannot stop the rest.
                initializer.postInitialize(context).subscribe({}, {
                    Plog.error("Initialization", "Part post initialization failed", it,
                            "Initializer" to initializer.javaClass.name)
                })
            } catch (e: Exception) {
                Plog.error("Initialization", "Part post initialization failed", e,
                        "Initializer" to initializer.javaClass.name)
            }
        }

        // Each outbound courier checks its registration, then queued messages go out through the first usable one
        Completable.merge(core.courierLounge().outboundCouriers.map {
            // onErrorComplete keeps one courier's failure from ending the merge. flush runs once
            // all have finished, or at once when there are no outbound couriers.
            it.revalidateRegistrationState().ignoreElement().onErrorComplete()
        }).subscribe { core.postOffice().flush() }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        private val PART_INITIALIZERS = listOf(
                "co.brimevio.plus.fcm.FcmInitializer",
                "co.brimevio.plus.hms.HmsInitializer",
                "co.brimevio.plus.inappmessaging.InAppMessagingInitializer",
                "co.brimevio.plus.logcollection.LogCollectionInitializer")
    }
}
