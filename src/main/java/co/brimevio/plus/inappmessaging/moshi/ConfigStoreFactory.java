package co.brimevio.plus.inappmessaging.moshi;

import android.content.Context;

import co.brimevio.plus.internal.BrimevioMoshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigStoreFactory implements Factory<MessageDependencies> {
    public final Provider<BrimevioMoshi> moshiProvider;

    public final Provider<Context> contextProvider;

    public ConfigStoreFactory(Provider<BrimevioMoshi> moshiProvider,
                              Provider<Context> contextProvider) {
        this.moshiProvider = moshiProvider;
        this.contextProvider = contextProvider;
    }

    /**
     * Each call resolves BrimevioMoshi and Context from their providers and builds a new
     * MessageDependencies; no instance is kept here.
     */
    @Override
    public MessageDependencies get() {
        return new MessageDependencies(moshiProvider.get(), contextProvider.get());

    }
}
