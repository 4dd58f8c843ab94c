/*
 * Keeps process-wide maps from a class key to a registered component, public API or debug command
 * provider, so parts started separately can find each other by class. An initializer registers its
 * component here, and later parts look it up with getComponent, which returns null until that
 * registration has happened. runDebugCommand stops at the first provider that claims the id. The
 * map has no fixed order, so which provider is asked first is not defined.
 */
package co.brimevio.plus.internal

import co.brimevio.plus.utils.log.Plog
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's registry of components, public APIs and debug command providers. Thread-safe.
 *
 * Registering again under the same class replaces the earlier entry, so a repeated start does not
 * accumulate entries.
 */
object BrimevioInternals {
    /** Component interface given at registration -> component. */
    internal val components = ConcurrentHashMap<Class<*>, Any>()

    /** Public API class given at registration -> API. */
    internal val apis = ConcurrentHashMap<Class<*>, BrimevioServiceApi>()

    /** Provider class -> debug command provider. */
    internal val debugCommandProviders = ConcurrentHashMap<Class<*>, DebugCommandProvider>()

    /**
     * Class.cast cannot fail for entries added through registerComponent, because its signature
     * ties the value to its key type.
     */
    fun <T : Any> getComponent(componentClass: Class<T>): T? =
        components[componentClass]?.let { componentClass.cast(it) }

    fun <T : Any> registerComponent(name: String, componentClass: Class<T>, component: T) {
        components[componentClass] = component
        Plog.trace("Initialization", "Component registered", "Name" to name)
    }

    fun <T : BrimevioServiceApi> registerApi(name: String, apiClass: Class<T>, api: T) {
        apis[apiClass] = api
        Plog.trace("Initialization", "Api registered", "Name" to name)
    }

    fun registerDebugCommands(provider: DebugCommandProvider) {
        debugCommandProviders[provider.javaClass] = provider
    }

    /**
     * Runs [commandId] on the registered providers until one owns it; false if none does.
     */
    fun runDebugCommand(commandId: String, input: DebugInput): Boolean =
        debugCommandProviders.values.any { it.handleCommand(commandId, input) }
}
