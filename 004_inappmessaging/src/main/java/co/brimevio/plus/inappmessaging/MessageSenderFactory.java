package co.brimevio.plus.inappmessaging;

import co.brimevio.plus.messaging.PostOffice;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The component does not wrap this factory in DoubleCheck, so every get() yields a separate
 * InAppMessageDispatcher. Its settings and store are still the shared cached instances.
 */
public final class MessageSenderFactory implements Factory<InAppMessageDispatcher> {
  public final Provider<PostOffice> postOfficeProvider;

  public final Provider<PiamSettings> storageProvider;

  public final Provider<InAppMessageStore> configProvider;

  public MessageSenderFactory(Provider<PostOffice> postOfficeProvider,
      Provider<PiamSettings> storageProvider, Provider<InAppMessageStore> configProvider) {
    this.postOfficeProvider = postOfficeProvider;
    this.storageProvider = storageProvider;
    this.configProvider = configProvider;
  }

  @Override
  public InAppMessageDispatcher get() {
    return new InAppMessageDispatcher(postOfficeProvider.get(), storageProvider.get(), configProvider.get());
  }
}
