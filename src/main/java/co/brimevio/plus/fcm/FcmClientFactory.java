package co.brimevio.plus.fcm;

import android.content.Context;

import co.brimevio.plus.internal.BrimevioConfig;
import co.brimevio.plus.internal.BrimevioMoshi;
import co.brimevio.plus.utils.HttpUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class FcmClientFactory implements Factory<FcmClient> {
    public final Provider<Context> contextProvider;

    public final Provider<FcmTokenParser> tokenParserProvider;

    public final Provider<BrimevioConfig> configProvider;

    public final Provider<HttpUtils> httpUtilsProvider;

    public final Provider<BrimevioMoshi> moshiProvider;

    public FcmClientFactory(Provider<Context> contextProvider,
            Provider<FcmTokenParser> tokenParserProvider, Provider<BrimevioConfig> configProvider,
            Provider<HttpUtils> httpUtilsProvider, Provider<BrimevioMoshi> moshiProvider) {
        this.contextProvider = contextProvider;
        this.tokenParserProvider = tokenParserProvider;
        this.configProvider = configProvider;
        this.httpUtilsProvider = httpUtilsProvider;
        this.moshiProvider = moshiProvider;
    }

    @Override
    public FcmClient get() {
        // Context, BrimevioConfig, HttpUtils and BrimevioMoshi are fetched from CoreComponent on each
        // call and throw NullPointerException if it returns null. FcmTokenParser is cached, so
        // this client and FcmCourier see the same parser.
        return new FcmClient(contextProvider.get(), tokenParserProvider.get(), configProvider.get(), httpUtilsProvider.get(), moshiProvider.get());
    }
}
