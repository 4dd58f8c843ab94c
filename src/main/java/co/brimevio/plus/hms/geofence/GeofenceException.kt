/*
 * Wraps a failed geofence service call with a message and its cause.
 */
package co.brimevio.plus.hms.geofence

class GeofenceException(message: String, e: Throwable?) : Exception(message, e)
