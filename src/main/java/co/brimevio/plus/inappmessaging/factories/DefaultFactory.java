/*
 * Dagger Factory returning a new ActivityTracker on each get; InstanceHolder keeps one shared
 * factory instance.
 */
package co.brimevio.plus.inappmessaging.factories;

import dagger.internal.Factory;

public final class DefaultFactory implements Factory<ActivityTracker> {
  @Override
  public ActivityTracker get() {
    return new ActivityTracker();
  }

  public static final class InstanceHolder {
    public static final DefaultFactory INSTANCE = new DefaultFactory();
  }
}
