/*
 * Dagger Factory that builds a new AnalyticsEventRelay on each get call, passing it the
 * AnalyticsConnector its provider yields at that moment.
 */
package co.brimevio.plus.inappmessaging.events;

import co.brimevio.plus.analytics.AnalyticsConnector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalyticsTrackerFactory implements Factory<AnalyticsEventRelay> {
    public final Provider<AnalyticsConnector> connectorProvider;

    public AnalyticsTrackerFactory(Provider<AnalyticsConnector> connectorProvider) {
        this.connectorProvider = connectorProvider;
    }

    @Override
    public AnalyticsEventRelay get() {
        // Nothing is cached here, so every call yields a distinct relay.
        return new AnalyticsEventRelay(connectorProvider.get());

    }
}
