/*
 * Supplies NotificationAction instances: the private constructor only stores a BrimevioMoshi
 * provider and a Context provider, and each get call asks both for a value and builds a
 * NotificationAction from them in that order.
 */
package co.brimevio.plus.notification.actions;

import android.content.Context;

import co.brimevio.plus.internal.BrimevioMoshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationActionFactory implements Factory<NotificationAction> {
  private final Provider<BrimevioMoshi> moshiProvider;

  private final Provider<Context> contextProvider;

  private NotificationActionFactory(Provider<BrimevioMoshi> moshiProvider,
      Provider<Context> contextProvider) {
    this.moshiProvider = moshiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationAction get() {
    // Nothing is cached here, so every call constructs a new object from whatever the two
    // providers return at that moment.
    return new NotificationAction(moshiProvider.get(), contextProvider.get());
  }

  public static NotificationActionFactory create(Provider<BrimevioMoshi> moshiProvider,
      Provider<Context> contextProvider) {
    return new NotificationActionFactory(moshiProvider, contextProvider);
  }
}
