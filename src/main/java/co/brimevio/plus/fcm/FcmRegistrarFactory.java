/*
 * Supplies an FcmHandlerImpl built from the token store and sender providers, each read once per
 * get call. FcmComponentImpl caches the result and passes that cached provider on to
 * BrimevioFcmFactory.
 */
package co.brimevio.plus.fcm;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class FcmRegistrarFactory implements Factory<FcmHandlerImpl> {
    public final Provider<FcmTokenStore> tokenStoreProvider;

    public final Provider<FcmSender> senderProvider;

    public FcmRegistrarFactory(Provider<FcmTokenStore> tokenStoreProvider,
            Provider<FcmSender> senderProvider) {
        this.tokenStoreProvider = tokenStoreProvider;
        this.senderProvider = senderProvider;
    }

    @Override
    public FcmHandlerImpl get() {
        return new FcmHandlerImpl(tokenStoreProvider.get(), senderProvider.get());
    }
}
