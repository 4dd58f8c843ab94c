/*
 * Builds every core object lazily through a DoubleCheck provider, so the constructor creates
 * nothing. Each object is made on its first get() and reused after that. Objects that need others
 * take them from the sibling providers inside their factory, which yields one shared graph.
 * PostOffice, DeviceIdHelper and courierLounge() all hand out the same CourierLounge, and
 * BrimevioStorage and PostOffice use the same BrimevioMoshi. The accessors only forward to their
 * providers, except context(), which returns the stored context directly.
 */
package co.brimevio.plus.dagger;

import android.content.Context;

import co.brimevio.plus.AppManifest;
import co.brimevio.plus.BrimevioLifecycle;
import co.brimevio.plus.internal.BrimevioConfig;
import co.brimevio.plus.internal.BrimevioMoshi;
import co.brimevio.plus.messaging.CourierLounge;
import co.brimevio.plus.messaging.MessageStore;
import co.brimevio.plus.messaging.PostOffice;
import co.brimevio.plus.utils.ApplicationInfoHelper;
import co.brimevio.plus.utils.BrimevioStorage;
import co.brimevio.plus.utils.DeviceIdHelper;
import co.brimevio.plus.utils.HttpUtils;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * Wires the core objects around the application context. Each one is created once, on first use,
 * and shared.
 */
public final class CoreComponentImpl implements CoreComponent {
  /**
   * Handed to every object here that needs a Context.
   */
  public final Context context;

  public final Provider<AppManifest> appManifestProvider;

  public final Provider<BrimevioConfig> configProvider;

  public final Provider<HttpUtils> httpUtilsProvider;

  public final Provider<BrimevioMoshi> moshiProvider;

  public final Provider<BrimevioStorage> storageProvider;

  public final Provider<CourierLounge> courierLoungeProvider;

  public final Provider<MessageStore> messageStoreProvider;

  public final Provider<PostOffice> postOfficeProvider;

  public final Provider<BrimevioLifecycle> lifecycleProvider;

  public final Provider<DeviceIdHelper> deviceIdHelperProvider;

  public final Provider<ApplicationInfoHelper> applicationInfoHelperProvider;

  public CoreComponentImpl(Context applicationContext) {
    // Order matters: each provider must be assigned before any provider that takes it.
    this.context = applicationContext;
    // DoubleCheck creates the object once on the first get(), even when threads race, and returns
    // that same instance afterwards.
    this.appManifestProvider = DoubleCheck.provider(() -> new AppManifest(context));
    this.configProvider = DoubleCheck.provider(() -> new BrimevioConfig(context));
    this.httpUtilsProvider = DoubleCheck.provider(HttpUtils::new);
    this.moshiProvider = DoubleCheck.provider(BrimevioMoshi::new);
    // moshiProvider is read only when storage is first built, which builds the moshi instance then
    // if nothing has yet.
    this.storageProvider = DoubleCheck.provider(() -> new BrimevioStorage(context, moshiProvider.get()));
    this.courierLoungeProvider = DoubleCheck.provider(CourierLounge::new);
    this.messageStoreProvider = DoubleCheck.provider(MessageStore::new);
    this.postOfficeProvider = DoubleCheck.provider(() -> new PostOffice(moshiProvider.get(), courierLoungeProvider.get(), messageStoreProvider.get()));
    // Building BrimevioLifecycle registers it for activity callbacks, so that registration happens
    // on the first brimevioLifecycle() call, not here.
    this.lifecycleProvider = DoubleCheck.provider(() -> new BrimevioLifecycle(context));
    this.deviceIdHelperProvider = DoubleCheck.provider(() -> new DeviceIdHelper(context, courierLoungeProvider.get()));
    this.applicationInfoHelperProvider = DoubleCheck.provider(() -> new ApplicationInfoHelper(context));
  }

  @Override
  public Context context() {
    return context;
  }

  @Override
  public AppManifest appManifest() {
    return appManifestProvider.get();
  }

  @Override
  public BrimevioConfig config() {
    return configProvider.get();
  }

  @Override
  public HttpUtils httpUtils() {
    return httpUtilsProvider.get();
  }

  @Override
  public BrimevioMoshi moshi() {
    return moshiProvider.get();
  }

  @Override
  public BrimevioStorage storage() {
    return storageProvider.get();
  }

  @Override
  public PostOffice postOffice() {
    return postOfficeProvider.get();
  }

  @Override
  public CourierLounge courierLounge() {
    return courierLoungeProvider.get();
  }

  @Override
  public BrimevioLifecycle brimevioLifecycle() {
    return lifecycleProvider.get();
  }

  @Override
  public DeviceIdHelper deviceIdHelper() {
    return deviceIdHelperProvider.get();
  }

  @Override
  public ApplicationInfoHelper applicationInfoHelper() {
    return applicationInfoHelperProvider.get();
  }

  @Override
  public MessageStore messageStore() {
    return messageStoreProvider.get();
  }
}
