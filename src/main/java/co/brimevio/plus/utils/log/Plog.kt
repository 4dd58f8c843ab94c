package co.brimevio.plus.utils.log

/**
 * The SDK's logger: `Plog.debug("Tag", "Message", "Key" to value)` or
 * `Plog.debug.withTag("Tag").message("Message").withData("Key", value).log()`.
 */
object Plog : Plogger()
