package co.brimevio.plus.inappmessaging;

import co.brimevio.plus.inappmessaging.events.ProgrammaticEventRelay;
import co.brimevio.plus.inappmessaging.factories.ActivityTracker;
import co.brimevio.plus.internal.BrimevioMoshi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds InAppDebugCommands, not a controller. Each get() creates a new instance, and the
 * component wraps this factory in DoubleCheck so only one exists per component.
 */
public final class InAppMessageControllerFactory implements Factory<InAppDebugCommands> {
  public final Provider<PiamBuilder> repositoryProvider;

  public final Provider<BrimevioMoshi> moshiProvider;

  public final Provider<InAppMessageStore> configProvider;

  public final Provider<PiamController> managerProvider;

  public final Provider<ActivityTracker> dataSourceProvider;

  public final Provider<ProgrammaticEventRelay> eventProvider;

  public InAppMessageControllerFactory(Provider<PiamBuilder> repositoryProvider,
      Provider<BrimevioMoshi> moshiProvider, Provider<InAppMessageStore> configProvider,
      Provider<PiamController> managerProvider, Provider<ActivityTracker> dataSourceProvider,
      Provider<ProgrammaticEventRelay> eventProvider) {
    this.repositoryProvider = repositoryProvider;
    this.moshiProvider = moshiProvider;
    this.configProvider = configProvider;
    this.managerProvider = managerProvider;
    this.dataSourceProvider = dataSourceProvider;
    this.eventProvider = eventProvider;
  }

  /**
   * Arguments are positional. The order here must match the InAppDebugCommands constructor:
   * builder, moshi, store, controller, tracker, relay.
   */
  @Override
  public InAppDebugCommands get() {
    return new InAppDebugCommands(repositoryProvider.get(), moshiProvider.get(), configProvider.get(), managerProvider.get(), dataSourceProvider.get(), eventProvider.get());
  }
}
