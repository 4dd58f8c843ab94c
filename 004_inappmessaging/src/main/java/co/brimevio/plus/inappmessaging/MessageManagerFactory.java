package co.brimevio.plus.inappmessaging;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The component caches the PiamController this factory builds. So senderProvider, which is
 * unscoped, is only asked for a dispatcher once, when the controller is first created.
 */
public final class MessageManagerFactory implements Factory<PiamController> {
  public final Provider<PiamBuilder> repositoryProvider;

  public final Provider<InAppMessageStore> configProvider;

  public final Provider<InAppMessageDispatcher> senderProvider;

  public MessageManagerFactory(Provider<PiamBuilder> repositoryProvider,
      Provider<InAppMessageStore> configProvider,
      Provider<InAppMessageDispatcher> senderProvider) {
    this.repositoryProvider = repositoryProvider;
    this.configProvider = configProvider;
    this.senderProvider = senderProvider;
  }

  @Override
  public PiamController get() {
    return new PiamController(repositoryProvider.get(), configProvider.get(), senderProvider.get());
  }
}
