/*
 * Dagger Factory that builds a new PiamDispatcher on each get call from a PostOffice and a
 * PiamController resolved through its two providers.
 */
package co.brimevio.plus.inappmessaging.handlers;

import co.brimevio.plus.inappmessaging.PiamController;
import co.brimevio.plus.messaging.PostOffice;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InAppHandlerFactory implements Factory<PiamDispatcher> {
    public final Provider<PostOffice> postOfficeProvider;

    public final Provider<PiamController> inAppProvider;

    public InAppHandlerFactory(Provider<PostOffice> postOfficeProvider,
                               Provider<PiamController> inAppProvider) {
        this.postOfficeProvider = postOfficeProvider;
        this.inAppProvider = inAppProvider;
    }

    @Override
    public PiamDispatcher get() {
        // Java evaluates arguments left to right, so the PostOffice provider is queried before the
        // PiamController provider on every call.
        return new PiamDispatcher(postOfficeProvider.get(), inAppProvider.get());

    }
}
