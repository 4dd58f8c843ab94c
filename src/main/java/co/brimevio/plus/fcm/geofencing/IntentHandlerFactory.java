/*
 * Dagger factory that builds a GeofenceManager from a Context and a PendingIntent drawn from its
 * two providers.
 */
package co.brimevio.plus.fcm.geofencing;

import android.app.PendingIntent;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IntentHandlerFactory implements Factory<GeofenceManager> {
  public final Provider<Context> contextProvider;

  public final Provider<PendingIntent> intentProvider;

  public IntentHandlerFactory(Provider<Context> contextProvider,
      Provider<PendingIntent> intentProvider) {
    this.contextProvider = contextProvider;
    this.intentProvider = intentProvider;
  }

  @Override
  public GeofenceManager get() {
    // Each call asks both providers again and returns a new GeofenceManager; this class caches
    // nothing between calls.
    Context context = contextProvider.get();
    PendingIntent intent = intentProvider.get();
    return new GeofenceManager(context, intent);
  }
}
