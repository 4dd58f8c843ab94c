package co.brimevio.plus

/**
 * Thrown when a value in the application manifest is missing or invalid.
 */
class BrimevioManifestException(message: String) : RuntimeException(message)
