/*
 * Abstract base that keeps a read-only name passed in by each subclass.
 */
package co.brimevio.plus.fcm

abstract class FcmNamedBase(val name: String)
