/*
 * Runtime exceptions of the SDK; HmsInitializer's ComponentNotAvailableException("core") has the
 * message "Brimevio component not available: core".
 */
package co.brimevio.plus.internal

class BrimevioException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

/**
 * A component needed by the caller has not been registered (its part is absent or failed to start).
 */
class ComponentNotAvailableException(componentName: String) :
    RuntimeException("Brimevio component not available: $componentName")
