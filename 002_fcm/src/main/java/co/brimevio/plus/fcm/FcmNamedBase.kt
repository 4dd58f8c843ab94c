package co.brimevio.plus.fcm

/**
 * Holds only a name; subclasses supply any behaviour.
 */
internal abstract class FcmNamedBase(val name: String)
