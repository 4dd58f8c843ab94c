/*
 * Builds the whole HMS object graph eagerly in the constructor and returns those same instances
 * from every getter. Inputs come from CoreComponent (context, moshi, manifest, storage, post
 * office) and from HmsModule through the two factories. HmsAppIdProvider and HmsServiceManager are
 * created here and passed on to the token store, the router and the courier.
 */
package co.brimevio.plus.hms.component;

import android.content.Context;

import co.brimevio.plus.dagger.CoreComponent;
import co.brimevio.plus.hms.BrimevioHMS;
import co.brimevio.plus.hms.HmsAppIdProvider;
import co.brimevio.plus.hms.HmsCourier;
import co.brimevio.plus.hms.HmsGeoProvider;
import co.brimevio.plus.hms.HmsMessageRouter;
import co.brimevio.plus.hms.HmsPushHandler;
import co.brimevio.plus.hms.HmsServiceManager;
import co.brimevio.plus.hms.HmsTokenStore;
import co.brimevio.plus.hms.advertising.HmsLocationProvider;
import co.brimevio.plus.hms.geofencing.GeofenceManager;
import co.brimevio.plus.internal.BrimevioMoshi;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires the HMS objects from CoreComponent and HmsModule, once each: the courier and the push
 * handler share one HmsMessageRouter and one HmsTokenStore, and the geo provider and the geofence
 * receiver share one GeofenceManager.
 */
public final class HmsComponentImpl implements HmsComponent {
  private final HmsPushHandler hmsDispatcher;

  private final BrimevioHMS brimevioHms;

  private final HmsCourier hmsCourier;

  private final GeofenceManager geofenceManager;

  private final HmsGeoProvider hmsTracker;

  public HmsComponentImpl(HmsModule hmsModuleParam, CoreComponent coreComponentParam) {
    // Preconditions.checkNotNull throws a NullPointerException with this message when core returns
    // null. Construction then fails, and so does HmsInitializer.preInitialize, which
    // BrimevioInitializer logs before skipping the hms part.
    Context context = Preconditions.checkNotNull(coreComponentParam.context(), "Cannot return null from a non-@Nullable component method");
    // Wraps the already-resolved context, so the factories below get this same instance from each
    // get().
    Provider<Context> contextProvider = () -> context;
    BrimevioMoshi moshi = Preconditions.checkNotNull(coreComponentParam.moshi(), "Cannot return null from a non-@Nullable component method");
    HmsAppIdProvider appIdProvider = new HmsAppIdProvider(Preconditions.checkNotNull(coreComponentParam.appManifest(), "Cannot return null from a non-@Nullable component method"));
    // The service manager gets the app id provider; the token store and the router both depend on
    // this one manager.
    HmsServiceManager serviceManager = new HmsServiceManager(context, appIdProvider);
    HmsTokenStore tokenStore = new HmsTokenStore(context, serviceManager, Preconditions.checkNotNull(coreComponentParam.storage(), "Cannot return null from a non-@Nullable component method"));
    HmsMessageRouter router = new HmsMessageRouter(Preconditions.checkNotNull(coreComponentParam.postOffice(), "Cannot return null from a non-@Nullable component method"), moshi, serviceManager);
    // Built before brimevioHms, which takes the dispatcher as an argument.
    this.hmsDispatcher = new HmsPushHandler(tokenStore, router);
    this.brimevioHms = new BrimevioHMS(hmsDispatcher, tokenStore);
    this.hmsCourier = new HmsCourier(serviceManager, router, tokenStore, appIdProvider, moshi);
    // The pending intent is created once here and passed into the GeofenceManager.
    this.geofenceManager = new GeofenceManager(context, new GeofencePendingIntentFactory(hmsModuleParam, contextProvider).get());
    // Must come after geofenceManager, which the tracker receives; the location provider gets its
    // own client from the module factory.
    this.hmsTracker = new HmsGeoProvider(new HmsLocationProvider(context, new FusedLocationClientFactory(hmsModuleParam, contextProvider).get()), geofenceManager);
  }

  @Override
  public BrimevioHMS getBrimevioHms() {
    return brimevioHms;
  }

  @Override
  public HmsGeoProvider getHmsTracker() {
    return hmsTracker;
  }

  @Override
  public GeofenceManager getGeofenceManager() {
    return geofenceManager;
  }

  @Override
  public HmsCourier getHmsCourier() {
    return hmsCourier;
  }

  @Override
  public HmsPushHandler getHmsDispatcher() {
    return hmsDispatcher;
  }
}
