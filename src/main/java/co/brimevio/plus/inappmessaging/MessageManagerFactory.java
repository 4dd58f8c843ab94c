/*
 * Dagger factory for PiamController that combines the cached PiamBuilder and InAppMessageStore
 * with a dispatcher. In the component the dispatcher provider is unscoped, so the controller gets
 * its own InAppMessageDispatcher, separate from the ones injected into views.
 */
package co.brimevio.plus.inappmessaging;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageManagerFactory implements Factory<PiamController> {
  public final Provider<PiamBuilder> piamBuilderProvider;

  public final Provider<InAppMessageStore> inAppMessageStoreProvider;

  public final Provider<InAppMessageDispatcher> senderProvider;

  public MessageManagerFactory(Provider<PiamBuilder> piamBuilderProvider,
      Provider<InAppMessageStore> inAppMessageStoreProvider,
      Provider<InAppMessageDispatcher> senderProvider) {
    this.piamBuilderProvider = piamBuilderProvider;
    this.inAppMessageStoreProvider = inAppMessageStoreProvider;
    this.senderProvider = senderProvider;
  }

  @Override
  public PiamController get() {
    // senderProvider is read once per call, so each new controller would get a new dispatcher.
    return new PiamController(piamBuilderProvider.get(), inAppMessageStoreProvider.get(), senderProvider.get());
  }
}
