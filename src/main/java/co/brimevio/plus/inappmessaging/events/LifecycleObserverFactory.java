/*
 * Dagger Factory that builds a new ForegroundRelay on each get call from the BrimevioLifecycle its
 * provider yields then; no relay is cached here.
 */
package co.brimevio.plus.inappmessaging.events;

import co.brimevio.plus.BrimevioLifecycle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LifecycleObserverFactory implements Factory<ForegroundRelay> {
    public final Provider<BrimevioLifecycle> lifecycleProvider;

    public LifecycleObserverFactory(Provider<BrimevioLifecycle> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public ForegroundRelay get() {
        return new ForegroundRelay(lifecycleProvider.get());

    }
}
