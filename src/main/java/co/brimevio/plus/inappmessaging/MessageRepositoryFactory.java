/*
 * Dagger factory that builds a PiamBuilder from an ActivityTracker; the component caches both, so
 * the builder is created once and shares the tracker that InAppDebugCommands also receives.
 */
package co.brimevio.plus.inappmessaging;

import co.brimevio.plus.inappmessaging.factories.ActivityTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageRepositoryFactory implements Factory<PiamBuilder> {
  public final Provider<ActivityTracker> activityTrackerProvider;

  public MessageRepositoryFactory(Provider<ActivityTracker> activityTrackerProvider) {
    this.activityTrackerProvider = activityTrackerProvider;
  }

  @Override
  public PiamBuilder get() {
    return new PiamBuilder(activityTrackerProvider.get());
  }
}
