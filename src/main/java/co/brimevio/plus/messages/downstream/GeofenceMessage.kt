package co.brimevio.plus.messages.downstream

import co.brimevio.plus.utils.Time
import java.util.Date

/**
 * A geofence to register: a circle of [radius] metres around [lat]/[long], firing on [trigger]
 * (1 enter, 2 exit).
 */
data class GeofenceMessage(
        val id: String,
        val lat: Double,
        val long: Double,
        val radius: Float,
        val expirationDate: Date? = null,
        val trigger: Int,
        val dwellTime: Time? = null,
        val responsiveness: Time? = null,
        val triggerOnInit: Boolean? = null
)
