/*
 * Describes a popup window's kind, size and gravity as one value.
 */
package co.brimevio.plus.inappmessaging.display

import co.brimevio.plus.inappmessaging.messages.downstream.PiamType

data class PiamWindowConfiguration(
        val type: PiamType,
        val width: Int,
        val height: Int,
        val gravity: Int
)
