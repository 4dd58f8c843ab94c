/*
 * Builds one PiamEventSources from five providers, resolving each only when get() runs. In the
 * component, all five inputs are DoubleCheck-cached, so the event sources share the relays, store
 * and settings that other objects also receive.
 */
package co.brimevio.plus.inappmessaging;

import co.brimevio.plus.inappmessaging.events.AnalyticsEventRelay;
import co.brimevio.plus.inappmessaging.events.ForegroundRelay;
import co.brimevio.plus.inappmessaging.events.ProgrammaticEventRelay;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds PiamEventSources from the analytics relay, store, programmatic relay, settings and
 * foreground relay. A new instance comes from every get(); the component caches it through
 * DoubleCheck.
 */
public final class TriggerFactory implements Factory<PiamEventSources> {
  public final Provider<AnalyticsEventRelay> analyticsEventRelayProvider;

  public final Provider<InAppMessageStore> inAppMessageStoreProvider;

  public final Provider<ProgrammaticEventRelay> eventProvider;

  public final Provider<PiamSettings> piamSettingsProvider;

  public final Provider<ForegroundRelay> foregroundRelayProvider;

  /**
   * Only stores the providers and calls none of them, so building this factory cannot fail because
   * a dependency is missing.
   */
  public TriggerFactory(Provider<AnalyticsEventRelay> analyticsEventRelayProvider,
      Provider<InAppMessageStore> inAppMessageStoreProvider, Provider<ProgrammaticEventRelay> eventProvider,
      Provider<PiamSettings> piamSettingsProvider, Provider<ForegroundRelay> foregroundRelayProvider) {
    this.analyticsEventRelayProvider = analyticsEventRelayProvider;
    this.inAppMessageStoreProvider = inAppMessageStoreProvider;
    this.eventProvider = eventProvider;
    this.piamSettingsProvider = piamSettingsProvider;
    this.foregroundRelayProvider = foregroundRelayProvider;
  }

  @Override
  public PiamEventSources get() {
    // The analytics relay provider is resolved first. On first use it reaches the analytics
    // subcomponent, so a null subcomponent throws here.
    return new PiamEventSources(analyticsEventRelayProvider.get(), inAppMessageStoreProvider.get(), eventProvider.get(), piamSettingsProvider.get(), foregroundRelayProvider.get());
  }
}
