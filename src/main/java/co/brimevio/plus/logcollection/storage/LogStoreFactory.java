/*
 * Dagger factory that builds a new LogDatabaseProvider from the injected Context on every get()
 * call, with no caching.
 */
package co.brimevio.plus.logcollection.storage;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LogStoreFactory implements Factory<LogDatabaseProvider> {
  public final Provider<Context> contextProvider;

  public LogStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LogDatabaseProvider get() {
    // The Context provider is only queried here, at each get(), not when the factory is
    // constructed.
    return new LogDatabaseProvider(contextProvider.get());
  }
}
