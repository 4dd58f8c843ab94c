package co.brimevio.plus.fcm

import co.brimevio.plus.messaging.RegistrationState
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Persists UNAVAILABLE, then re-emits the failure wrapped in FcmTokenException, so callers still
 * see an error. [mapper]'s store is the token store.
 */
class RevalidateErrorMapper(val mapper: RevalidateTokenMapper) : Function<Throwable, Single<RegistrationState>> {
    override fun apply(error: Throwable): Single<RegistrationState> {
        mapper.store.registrationState = RegistrationState.UNAVAILABLE
        return Single.error(FcmTokenException("Request for Fcm InstanceId and Token failed", error))
    }
}
