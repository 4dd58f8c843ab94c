package co.brimevio.plus.inappmessaging;

import co.brimevio.plus.inappmessaging.events.ProgrammaticEventRelay;
import co.brimevio.plus.internal.BrimevioMoshi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the public BrimevioInAppMessaging entry point. It receives the same cached settings,
 * builder, controller and programmatic relay that the component hands to InAppDebugCommands.
 */
public final class BrimevioInAppMessagingFactory implements Factory<BrimevioInAppMessaging> {
  public final Provider<PiamSettings> piamSettingsProvider;

  public final Provider<PiamBuilder> piamBuilderProvider;

  public final Provider<PiamController> managerProvider;

  public final Provider<BrimevioMoshi> moshiProvider;

  public final Provider<ProgrammaticEventRelay> eventProvider;

  public BrimevioInAppMessagingFactory(Provider<PiamSettings> piamSettingsProvider,
      Provider<PiamBuilder> piamBuilderProvider, Provider<PiamController> managerProvider,
      Provider<BrimevioMoshi> moshiProvider, Provider<ProgrammaticEventRelay> eventProvider) {
    this.piamSettingsProvider = piamSettingsProvider;
    this.piamBuilderProvider = piamBuilderProvider;
    this.managerProvider = managerProvider;
    this.moshiProvider = moshiProvider;
    this.eventProvider = eventProvider;
  }

  /**
   * Creates a new object on every call. Only the component's DoubleCheck wrapper makes
   * brimevioInAppMessaging() return the same instance each time.
   */
  @Override
  public BrimevioInAppMessaging get() {
    return new BrimevioInAppMessaging(piamSettingsProvider.get(), piamBuilderProvider.get(), managerProvider.get(), moshiProvider.get(), eventProvider.get());
  }
}
