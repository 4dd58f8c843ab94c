/*
 * Produces a NotificationResourceProvider from a single Context provider. The factory is obtained
 * only through create, and each get builds a new instance from the Context the provider returns at
 * that moment.
 */
package co.brimevio.plus.notification.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationResourceProviderFactory implements Factory<NotificationResourceProvider> {
  private final Provider<Context> contextProvider;

  private NotificationResourceProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationResourceProvider get() {
    return new NotificationResourceProvider(contextProvider.get());
  }

  public static NotificationResourceProviderFactory create(Provider<Context> contextProvider) {
    return new NotificationResourceProviderFactory(contextProvider);
  }
}
