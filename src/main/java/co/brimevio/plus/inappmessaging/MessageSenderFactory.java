/*
 * Dagger factory that builds an InAppMessageDispatcher from the core PostOffice, PiamSettings and
 * InAppMessageStore. The component leaves it unscoped, so each get() yields a new dispatcher,
 * although the settings and store passed in are the shared cached instances.
 */
package co.brimevio.plus.inappmessaging;

import co.brimevio.plus.messaging.PostOffice;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageSenderFactory implements Factory<InAppMessageDispatcher> {
  public final Provider<PostOffice> postOfficeProvider;

  public final Provider<PiamSettings> piamSettingsProvider;

  public final Provider<InAppMessageStore> inAppMessageStoreProvider;

  public MessageSenderFactory(Provider<PostOffice> postOfficeProvider,
      Provider<PiamSettings> piamSettingsProvider, Provider<InAppMessageStore> inAppMessageStoreProvider) {
    this.postOfficeProvider = postOfficeProvider;
    this.piamSettingsProvider = piamSettingsProvider;
    this.inAppMessageStoreProvider = inAppMessageStoreProvider;
  }

  @Override
  public InAppMessageDispatcher get() {
    // The PostOffice provider asks the core component on each call and rejects null.
    return new InAppMessageDispatcher(postOfficeProvider.get(), piamSettingsProvider.get(), inAppMessageStoreProvider.get());
  }
}
