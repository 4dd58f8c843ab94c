/*
 * Implements Dagger's Factory by pulling a Context and a FusedLocationProviderClient from the
 * injected providers and passing both into a new LocationRepository whenever get() is called.
 */
package co.brimevio.plus.fcm.location;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationHandlerFactory implements Factory<LocationRepository> {
  public final Provider<Context> contextProvider;

  public final Provider<FusedLocationProviderClient> clientProvider;

  public LocationHandlerFactory(Provider<Context> contextProvider,
      Provider<FusedLocationProviderClient> clientProvider) {
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public LocationRepository get() {
    // This factory caches nothing, so each get() queries both providers again and returns a new
    // repository.
    Context context = contextProvider.get();
    FusedLocationProviderClient client = clientProvider.get();
    return new LocationRepository(context, client);
  }
}
