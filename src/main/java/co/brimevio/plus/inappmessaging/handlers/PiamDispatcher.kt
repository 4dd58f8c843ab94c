/*
 * Holds the post office and the in-app message controller, which the message handlers reach
 * through it.
 */
package co.brimevio.plus.inappmessaging.handlers

import co.brimevio.plus.inappmessaging.PiamController
import co.brimevio.plus.messaging.PostOffice
import javax.inject.Inject

class PiamDispatcher @Inject constructor(
        val postOffice: PostOffice,
        val piamController: PiamController
)
