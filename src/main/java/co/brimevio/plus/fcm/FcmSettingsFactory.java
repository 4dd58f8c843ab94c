/*
 * Builds an FcmTokenParser from the AppManifest. FcmComponentImpl caches it, so the client, the
 * courier and the debug commands all receive one parser.
 */
package co.brimevio.plus.fcm;

import co.brimevio.plus.AppManifest;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class FcmSettingsFactory implements Factory<FcmTokenParser> {
    public final Provider<AppManifest> manifestProvider;

    public FcmSettingsFactory(Provider<AppManifest> manifestProvider) {
        this.manifestProvider = manifestProvider;
    }

    @Override
    public FcmTokenParser get() {
        return new FcmTokenParser(manifestProvider.get());
    }
}
