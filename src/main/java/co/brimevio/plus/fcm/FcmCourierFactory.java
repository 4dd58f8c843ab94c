/*
 * Builds an FcmCourier from five injected providers, reading one value from each in constructor
 * order on every get call. The factory keeps no instance itself, so whether couriers or their
 * parts are shared depends only on how the supplied providers are wrapped. FcmComponentImpl wraps
 * this factory in DoubleCheck, so it runs once per component.
 */
package co.brimevio.plus.fcm;

import co.brimevio.plus.internal.BrimevioMoshi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class FcmCourierFactory implements Factory<FcmCourier> {
    public final Provider<FcmClient> clientProvider;

    public final Provider<FcmSender> senderProvider;

    public final Provider<FcmTokenStore> tokenStoreProvider;

    public final Provider<FcmTokenParser> tokenParserProvider;

    public final Provider<BrimevioMoshi> moshiProvider;

    public FcmCourierFactory(Provider<FcmClient> clientProvider,
            Provider<FcmSender> senderProvider, Provider<FcmTokenStore> tokenStoreProvider,
            Provider<FcmTokenParser> tokenParserProvider, Provider<BrimevioMoshi> moshiProvider) {
        this.clientProvider = clientProvider;
        this.senderProvider = senderProvider;
        this.tokenStoreProvider = tokenStoreProvider;
        this.tokenParserProvider = tokenParserProvider;
        this.moshiProvider = moshiProvider;
    }

    @Override
    public FcmCourier get() {
        return new FcmCourier(clientProvider.get(), senderProvider.get(), tokenStoreProvider.get(), tokenParserProvider.get(), moshiProvider.get());
    }
}
