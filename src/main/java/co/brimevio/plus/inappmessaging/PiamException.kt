/*
 * Declares an exception type that carries only a text message, with no cause.
 */
package co.brimevio.plus.inappmessaging

class PiamException(message: String) : Exception(message)
