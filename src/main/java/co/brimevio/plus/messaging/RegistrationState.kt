/*
 * PostOffice.flush skips UNAVAILABLE couriers; every other state still lets a courier send.
 */
package co.brimevio.plus.messaging

/**
 * Where a courier's push registration stands: no token, a new token not yet sent, the token being
 * sent, the server has the token, or the push service is missing.
 */
enum class RegistrationState {
    NOT_REGISTERED,
    NEW_REGISTRATION,
    REGISTRATION_SYNCING,
    REGISTRATION_SYNCED,
    UNAVAILABLE
}
