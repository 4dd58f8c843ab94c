/*
 * Wires the FCM and location object graph from a CoreComponent and an FcmModule, and hands out its
 * pieces through the BrimevioFcmComponent getters. The constructor runs initialize. For each core
 * dependency, initialize creates a provider that asks the CoreComponent on every call and rejects
 * null. It wraps each FCM or location factory in DoubleCheck, so that factory builds one instance
 * per component. The getters read those providers. The debug commands and geo provider getters
 * build a fresh object on each call around cached parts.
 */
package co.brimevio.plus.fcm.component;

import android.app.PendingIntent;
import android.content.Context;

import co.brimevio.plus.AppManifest;
import co.brimevio.plus.dagger.CoreComponent;
import co.brimevio.plus.fcm.FcmClient;
import co.brimevio.plus.fcm.FcmClientFactory;
import co.brimevio.plus.fcm.FcmCourier;
import co.brimevio.plus.fcm.FcmCourierFactory;
import co.brimevio.plus.fcm.FcmDebugCommands;
import co.brimevio.plus.fcm.FcmHandlerImpl;
import co.brimevio.plus.fcm.FcmRegistrarFactory;
import co.brimevio.plus.fcm.FcmSender;
import co.brimevio.plus.fcm.FcmSenderFactory;
import co.brimevio.plus.fcm.FcmSettingsFactory;
import co.brimevio.plus.fcm.FcmTokenParser;
import co.brimevio.plus.fcm.FcmTokenStore;
import co.brimevio.plus.fcm.FcmTokenStoreFactory;
import co.brimevio.plus.fcm.GoogleGeoProvider;
import co.brimevio.plus.fcm.BrimevioFCM;
import co.brimevio.plus.fcm.BrimevioFcmFactory;
import co.brimevio.plus.fcm.geofencing.GeofenceManager;
import co.brimevio.plus.fcm.geofencing.IntentHandlerFactory;
import co.brimevio.plus.fcm.location.LocationRepository;
import co.brimevio.plus.fcm.location.LocationHandlerFactory;
import co.brimevio.plus.internal.BrimevioConfig;
import co.brimevio.plus.internal.BrimevioMoshi;
import co.brimevio.plus.messaging.PostOffice;
import co.brimevio.plus.utils.HttpUtils;
import co.brimevio.plus.utils.BrimevioStorage;

import com.google.android.gms.location.FusedLocationProviderClient;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class FcmComponentImpl implements BrimevioFcmComponent {
  /**
   * The providers are public, non-final fields filled only by initialize. They stay null until it
   * runs.
   */
  public Provider<Context> contextProvider;

  public Provider<AppManifest> appManifestProvider;

  public Provider<FcmTokenParser> tokenParserProvider;

  public Provider<BrimevioConfig> configProvider;

  public Provider<HttpUtils> httpUtilsProvider;

  public Provider<BrimevioMoshi> moshiProvider;

  public Provider<FcmClient> clientProvider;

  public Provider<BrimevioStorage> storageProvider;

  public Provider<FcmTokenStore> tokenStoreProvider;

  public Provider<PostOffice> officeProvider;

  public Provider<FcmSender> senderProvider;

  public Provider<FcmHandlerImpl> fcmHandlerProvider;

  public Provider<BrimevioFCM> brimevioFcmProvider;

  public Provider<FusedLocationProviderClient> locationClientProvider;

  public Provider<LocationRepository> locationRepositoryProvider;

  public Provider<PendingIntent> pendingIntentProvider;

  public Provider<GeofenceManager> geofenceManagerProvider;

  public Provider<FcmCourier> courierProvider;

  public FcmComponentImpl(FcmModule fcmModuleParam, CoreComponent coreComponentParam) {

    initialize(fcmModuleParam, coreComponentParam);

  }

  /**
   * Order matters here. Each factory copies the provider references it is given when it is
   * constructed, so a provider must be assigned before any line that passes it on. A factory in
   * this package given a still-null field would throw NullPointerException when its get runs.
   * Calling initialize again replaces every field, so later lookups build new instances instead of
   * reusing the cached ones.
   */
  public final void initialize(final FcmModule fcmModuleParam,
      final CoreComponent coreComponentParam) {
    this.contextProvider = new ContextProvider(coreComponentParam);
    this.appManifestProvider = new AppManifestProvider(coreComponentParam);
    // DoubleCheck makes the parser lazy and single per component: the first get creates it through
    // FcmSettingsFactory, and later calls return that same object.
    this.tokenParserProvider = DoubleCheck.provider(new FcmSettingsFactory(appManifestProvider));
    // The core-backed providers are not cached here. Each get forwards to the CoreComponent, so
    // callers see whatever instancing the core applies.
    this.configProvider = new BrimevioConfigProvider(coreComponentParam);
    this.httpUtilsProvider = new HttpUtilsProvider(coreComponentParam);
    this.moshiProvider = new BrimevioMoshiProvider(coreComponentParam);
    // FcmClient takes tokenParserProvider, so the client and FcmCourier share one FcmTokenParser.
    this.clientProvider = DoubleCheck.provider(new FcmClientFactory(contextProvider, tokenParserProvider, configProvider, httpUtilsProvider, moshiProvider));
    this.storageProvider = new BrimevioStorageProvider(coreComponentParam);
    // FcmTokenStore, FcmSender and BrimevioFCM all receive this same cached client provider, so they
    // share one FcmClient.
    this.tokenStoreProvider = DoubleCheck.provider(new FcmTokenStoreFactory(clientProvider, storageProvider));
    this.officeProvider = new PostOfficeProvider(coreComponentParam);
    this.senderProvider = DoubleCheck.provider(new FcmSenderFactory(officeProvider, moshiProvider, clientProvider));
    this.fcmHandlerProvider = DoubleCheck.provider(new FcmRegistrarFactory(tokenStoreProvider, senderProvider));
    this.brimevioFcmProvider = DoubleCheck.provider(new BrimevioFcmFactory(fcmHandlerProvider, tokenStoreProvider, clientProvider));
    // The location client and the geofence PendingIntent come from factories that also receive the
    // FcmModule. Both are cached, and each feeds one cached repository or manager.
    this.locationClientProvider = DoubleCheck.provider(new FusedLocationClientFactory(fcmModuleParam, contextProvider));
    this.locationRepositoryProvider = DoubleCheck.provider(new LocationHandlerFactory(contextProvider, locationClientProvider));
    this.pendingIntentProvider = DoubleCheck.provider(new GeofencePendingIntentFactory(fcmModuleParam, contextProvider));
    this.geofenceManagerProvider = DoubleCheck.provider(new IntentHandlerFactory(contextProvider, pendingIntentProvider));
    // The courier is assigned last because it draws on five providers set above, including the
    // cached sender and token store.
    this.courierProvider = DoubleCheck.provider(new FcmCourierFactory(clientProvider, senderProvider, tokenStoreProvider, tokenParserProvider, moshiProvider));
  }

  @Override
  public FcmCourier getFcmCourier() {
      return courierProvider.get();
      }

  @Override
  public FcmHandlerImpl getFcmHandler() {
      return fcmHandlerProvider.get();
      }

  @Override
  public FcmTokenParser getTokenParser() {
      return tokenParserProvider.get();
      }

  @Override
  public FcmClient getFcmClient() {
      return clientProvider.get();
      }

  @Override
  public BrimevioFCM getBrimevioFcm() {
      return brimevioFcmProvider.get();
      }

  /**
   * A new FcmDebugCommands is created on each call, but it wraps the cached parser, client and
   * token store. Separate instances therefore receive the same three objects.
   */
  @Override
  public FcmDebugCommands getDebugCommands() {
    return new FcmDebugCommands(tokenParserProvider.get(), clientProvider.get(), tokenStoreProvider.get());
      }

  /**
   * Each call returns a new GoogleGeoProvider around the cached location repository.
   */
  @Override
  public GoogleGeoProvider getGeoProvider() {
    return new GoogleGeoProvider(locationRepositoryProvider.get(), geofenceManagerProvider.get());
      }

  @Override
  public GeofenceManager getGeofenceManager() {
      // Returns the same GeofenceManager instance that every GoogleGeoProvider from
      // getGeoProvider receives.
      return geofenceManagerProvider.get();
      }

  /**
   * Each nested provider holds the CoreComponent and asks it again on every get.
   * Preconditions.checkNotNull throws NullPointerException with the given message when the core
   * returns null, so a missing dependency fails at first use rather than during wiring.
   */
  public static class ContextProvider implements Provider<Context> {
    public final CoreComponent coreComponent;

    public ContextProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public Context get() {
      return Preconditions.checkNotNull(coreComponent.context(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Only FcmSettingsFactory reads the manifest, and the parser is cached, so the manifest is
   * fetched once per component.
   */
  public static class AppManifestProvider implements Provider<AppManifest> {
    public final CoreComponent coreComponent;

    public AppManifestProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public AppManifest get() {
      return Preconditions.checkNotNull(coreComponent.appManifest(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static class BrimevioConfigProvider implements Provider<BrimevioConfig> {
    public final CoreComponent coreComponent;

    public BrimevioConfigProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public BrimevioConfig get() {
      return Preconditions.checkNotNull(coreComponent.config(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static class HttpUtilsProvider implements Provider<HttpUtils> {
    public final CoreComponent coreComponent;

    public HttpUtilsProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public HttpUtils get() {
      return Preconditions.checkNotNull(coreComponent.httpUtils(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Moshi is passed uncached to the client, sender and courier factories, so each of those builds
   * asks the CoreComponent separately.
   */
  public static class BrimevioMoshiProvider implements Provider<BrimevioMoshi> {
    public final CoreComponent coreComponent;

    public BrimevioMoshiProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public BrimevioMoshi get() {
      return Preconditions.checkNotNull(coreComponent.moshi(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Read only when the cached FcmTokenStore is first built.
   */
  public static class BrimevioStorageProvider implements Provider<BrimevioStorage> {
    public final CoreComponent coreComponent;

    public BrimevioStorageProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public BrimevioStorage get() {
      return Preconditions.checkNotNull(coreComponent.storage(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Used only by FcmSenderFactory, so the PostOffice is fetched when the cached sender is first
   * built.
   */
  public static class PostOfficeProvider implements Provider<PostOffice> {
    public final CoreComponent coreComponent;

    public PostOfficeProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public PostOffice get() {
      return Preconditions.checkNotNull(coreComponent.postOffice(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
