package co.brimevio.plus.inappmessaging;

import co.brimevio.plus.utils.BrimevioStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Wraps the core BrimevioStorage in PiamSettings. The component caches one instance through
 * DoubleCheck.
 */
public final class MessageStorageFactory implements Factory<PiamSettings> {
  public final Provider<BrimevioStorage> storageProvider;

  public MessageStorageFactory(Provider<BrimevioStorage> storageProvider) {
    this.storageProvider = storageProvider;
  }

  @Override
  public PiamSettings get() {
    return new PiamSettings(storageProvider.get());
  }
}
