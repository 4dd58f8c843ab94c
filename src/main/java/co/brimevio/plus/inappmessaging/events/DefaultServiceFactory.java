/*
 * Dagger Factory returning a new ProgrammaticEventRelay on every get; InstanceHolder keeps one
 * shared factory, created when the holder class is first loaded.
 */
package co.brimevio.plus.inappmessaging.events;

import dagger.internal.Factory;

public final class DefaultServiceFactory implements Factory<ProgrammaticEventRelay> {
  @Override
  public ProgrammaticEventRelay get() {
    return new ProgrammaticEventRelay();
  }

  public static final class InstanceHolder {
    public static final DefaultServiceFactory INSTANCE = new DefaultServiceFactory();
  }
}
