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
  public final Provider<AnalyticsEventRelay> dataSourceProvider;

  public final Provider<InAppMessageStore> configProvider;

  public final Provider<ProgrammaticEventRelay> eventProvider;

  public final Provider<PiamSettings> storageProvider;

  public final Provider<ForegroundRelay> categoryProvider;

  public TriggerFactory(Provider<AnalyticsEventRelay> dataSourceProvider,
      Provider<InAppMessageStore> configProvider, Provider<ProgrammaticEventRelay> eventProvider,
      Provider<PiamSettings> storageProvider, Provider<ForegroundRelay> categoryProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.configProvider = configProvider;
    this.eventProvider = eventProvider;
    this.storageProvider = storageProvider;
    this.categoryProvider = categoryProvider;
  }

  @Override
  public PiamEventSources get() {
    return new PiamEventSources(dataSourceProvider.get(), configProvider.get(), eventProvider.get(), storageProvider.get(), categoryProvider.get());
  }
}
