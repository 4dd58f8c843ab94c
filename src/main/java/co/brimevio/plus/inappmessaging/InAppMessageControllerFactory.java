/*
 * Dagger factory that builds an InAppDebugCommands from six providers, reading each provider once
 * per get() and passing the values in constructor order. The component wraps it in DoubleCheck, so
 * get() runs once per component. The builder, store, controller, tracker and programmatic relay it
 * receives are therefore the same cached objects handed to the component's other consumers.
 */
package co.brimevio.plus.inappmessaging;

import co.brimevio.plus.inappmessaging.events.ProgrammaticEventRelay;
import co.brimevio.plus.inappmessaging.factories.ActivityTracker;
import co.brimevio.plus.internal.BrimevioMoshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InAppMessageControllerFactory implements Factory<InAppDebugCommands> {
  public final Provider<PiamBuilder> piamBuilderProvider;

  public final Provider<BrimevioMoshi> moshiProvider;

  public final Provider<InAppMessageStore> inAppMessageStoreProvider;

  public final Provider<PiamController> managerProvider;

  public final Provider<ActivityTracker> activityTrackerProvider;

  public final Provider<ProgrammaticEventRelay> eventProvider;

  public InAppMessageControllerFactory(Provider<PiamBuilder> piamBuilderProvider,
      Provider<BrimevioMoshi> moshiProvider, Provider<InAppMessageStore> inAppMessageStoreProvider,
      Provider<PiamController> managerProvider, Provider<ActivityTracker> activityTrackerProvider,
      Provider<ProgrammaticEventRelay> eventProvider) {
    this.piamBuilderProvider = piamBuilderProvider;
    this.moshiProvider = moshiProvider;
    this.inAppMessageStoreProvider = inAppMessageStoreProvider;
    this.managerProvider = managerProvider;
    this.activityTrackerProvider = activityTrackerProvider;
    this.eventProvider = eventProvider;
  }

  @Override
  public InAppDebugCommands get() {
    return new InAppDebugCommands(piamBuilderProvider.get(), moshiProvider.get(), inAppMessageStoreProvider.get(), managerProvider.get(), activityTrackerProvider.get(), eventProvider.get());
  }
}
