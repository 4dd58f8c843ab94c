/*
 * Builds an FcmSender from the post office, Moshi wrapper and FcmClient providers, reading each
 * one in argument order every time get runs.
 */
package co.brimevio.plus.fcm;

import co.brimevio.plus.internal.BrimevioMoshi;
import co.brimevio.plus.messaging.PostOffice;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class FcmSenderFactory implements Factory<FcmSender> {
    public final Provider<PostOffice> officeProvider;

    public final Provider<BrimevioMoshi> moshiProvider;

    public final Provider<FcmClient> clientProvider;

    public FcmSenderFactory(Provider<PostOffice> officeProvider,
            Provider<BrimevioMoshi> moshiProvider, Provider<FcmClient> clientProvider) {
        this.officeProvider = officeProvider;
        this.moshiProvider = moshiProvider;
        this.clientProvider = clientProvider;
    }

    @Override
    public FcmSender get() {
        // Under FcmComponentImpl the client provider is cached, so this sender holds the same
        // FcmClient as the token store and the courier.
        return new FcmSender(officeProvider.get(), moshiProvider.get(), clientProvider.get());
    }
}
