/*
 * Error for failed geofence operations, with a message and an optional cause.
 */
package co.brimevio.plus.fcm.geofence

class GeofenceException(message: String, cause: Throwable?) : Exception(message, cause)
