package co.brimevio.plus.fcm;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class BrimevioFcmFactory implements Factory<BrimevioFCM> {
    public final Provider<FcmHandlerImpl> registrarProvider;

    public final Provider<FcmTokenStore> tokenStoreProvider;

    public final Provider<FcmClient> clientProvider;

    public BrimevioFcmFactory(Provider<FcmHandlerImpl> registrarProvider,
            Provider<FcmTokenStore> tokenStoreProvider, Provider<FcmClient> clientProvider) {
        this.registrarProvider = registrarProvider;
        this.tokenStoreProvider = tokenStoreProvider;
        this.clientProvider = clientProvider;
    }

    @Override
    public BrimevioFCM get() {
        return new BrimevioFCM(registrarProvider.get(), tokenStoreProvider.get(), clientProvider.get());
    }
}
