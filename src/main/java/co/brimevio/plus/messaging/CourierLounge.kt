/*
 * Holds the couriers and geo providers, with every access on the instance's monitor. Readers get a
 * copy of the list, so they can iterate while another thread registers. Order is registration
 * order, and a replacement moves to the end, which matters because PostOffice.flush uses the first
 * usable outbound courier.
 */
package co.brimevio.plus.messaging

/**
 * Keeps the registered couriers and geo providers. Registering one with an id already present
 * replaces the earlier one.
 */
class CourierLounge {
    private val inbound = mutableListOf<Courier>()
    private val outbound = mutableListOf<Courier>()
    private val geoProviders = mutableListOf<GeoProvider>()

    val inboundCouriers: List<Courier>
        get() = synchronized(this) { inbound.toList() }

    val outboundCouriers: List<Courier>
        get() = synchronized(this) { outbound.toList() }

    @Synchronized
    fun registerInboundCourier(courier: Courier) {
        inbound.removeAll { it.courierId == courier.courierId }
        inbound.add(courier)
    }

    @Synchronized
    fun registerOutboundCourier(courier: Courier) {
        outbound.removeAll { it.courierId == courier.courierId }
        outbound.add(courier)
    }

    @Synchronized
    fun registerGeoProvider(provider: GeoProvider) {
        geoProviders.removeAll { it.providerId == provider.providerId }
        geoProviders.add(provider)
    }
}
