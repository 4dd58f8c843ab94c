/*
 * An analytics event that carries only its name.
 */
package co.brimevio.plus.analytics.event

class Event(val name: String)
