package co.brimevio.plus.inappmessaging;

import android.content.Context;

import co.brimevio.plus.internal.BrimevioMoshi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds InAppMessageStore from Context and BrimevioMoshi. The component caches it, so the
 * dispatcher, controller and event sources all see one store.
 */
public final class MessageConfigFactory implements Factory<InAppMessageStore> {
  public final Provider<Context> contextProvider;

  public final Provider<BrimevioMoshi> moshiProvider;

  public MessageConfigFactory(Provider<Context> contextProvider,
      Provider<BrimevioMoshi> moshiProvider) {
    this.contextProvider = contextProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public InAppMessageStore get() {
    return new InAppMessageStore(contextProvider.get(), moshiProvider.get());
  }
}
