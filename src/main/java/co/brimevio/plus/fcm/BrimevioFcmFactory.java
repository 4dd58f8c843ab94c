/*
 * Builds a BrimevioFCM from a handler, token store and client, and fetches each from its provider
 * only when get() runs, so constructing the factory creates nothing.
 */
package co.brimevio.plus.fcm;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class BrimevioFcmFactory implements Factory<BrimevioFCM> {
    public final Provider<FcmHandlerImpl> fcmHandlerProvider;

    public final Provider<FcmTokenStore> tokenStoreProvider;

    public final Provider<FcmClient> clientProvider;

    public BrimevioFcmFactory(Provider<FcmHandlerImpl> fcmHandlerProvider,
            Provider<FcmTokenStore> tokenStoreProvider, Provider<FcmClient> clientProvider) {
        this.fcmHandlerProvider = fcmHandlerProvider;
        this.tokenStoreProvider = tokenStoreProvider;
        this.clientProvider = clientProvider;
    }

    @Override
    public BrimevioFCM get() {
        // Each call builds a new BrimevioFCM. The arguments must follow the constructor order:
        // handler, token store, client.
        return new BrimevioFCM(fcmHandlerProvider.get(), tokenStoreProvider.get(), clientProvider.get());
    }
}
