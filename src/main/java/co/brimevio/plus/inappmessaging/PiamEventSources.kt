/*
 * Groups the event relays, the message store and the settings into one injectable object, so that
 * PiamEventMapper and PiamDisplayFilter each take a single dependency. It holds no logic.
 */
package co.brimevio.plus.inappmessaging

import co.brimevio.plus.inappmessaging.events.AnalyticsEventRelay
import co.brimevio.plus.inappmessaging.events.ForegroundRelay
import co.brimevio.plus.inappmessaging.events.ProgrammaticEventRelay

import javax.inject.Inject

class PiamEventSources @Inject constructor(
    val analyticsEventsTrigger: AnalyticsEventRelay,
    val piamMessageStore: InAppMessageStore,
    val programmaticEventsTrigger: ProgrammaticEventRelay,
    val piamSettings: PiamSettings,
    val foregroundEventTrigger: ForegroundRelay)
