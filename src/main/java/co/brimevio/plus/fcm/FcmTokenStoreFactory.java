/*
 * Builds an FcmTokenStore from the FcmClient and BrimevioStorage providers. Because the store
 * needs the client, FcmComponentImpl must assign the client provider first. The cached store is
 * then handed to the handler, BrimevioFCM, the courier and the debug commands.
 */
package co.brimevio.plus.fcm;

import co.brimevio.plus.utils.BrimevioStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class FcmTokenStoreFactory implements Factory<FcmTokenStore> {
    public final Provider<FcmClient> clientProvider;

    public final Provider<BrimevioStorage> storageProvider;

    public FcmTokenStoreFactory(Provider<FcmClient> clientProvider,
            Provider<BrimevioStorage> storageProvider) {
        this.clientProvider = clientProvider;
        this.storageProvider = storageProvider;
    }

    @Override
    public FcmTokenStore get() {
        return new FcmTokenStore(clientProvider.get(), storageProvider.get());
    }
}
