/*
 * Fills the four dependency fields of a NotificationBuildTask, either all at once from providers
 * or one at a time through static setters. injectMembers reads each provider once per call and
 * writes the result straight into the task's fields, so those fields must be visible from this
 * package. The static inject methods let a caller set a single field from an instance it already
 * holds, without going through any provider.
 */
package co.brimevio.plus.notification.tasks;

import co.brimevio.plus.internal.BrimevioMoshi;
import co.brimevio.plus.notification.NotificationController;
import co.brimevio.plus.notification.NotificationErrorHandler;
import co.brimevio.plus.notification.NotificationStatusReporter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationBuildTaskInjector implements MembersInjector<
    NotificationBuildTask> {
  private Provider<NotificationController> controllerProvider;
  private Provider<NotificationErrorHandler> errorHandlerProvider;
  private Provider<NotificationStatusReporter> statusReporterProvider;
  private Provider<BrimevioMoshi> moshiProvider;

  public NotificationBuildTaskInjector(Provider<NotificationController> controllerProvider,
      Provider<NotificationErrorHandler> errorHandlerProvider,
      Provider<NotificationStatusReporter> statusReporterProvider,
      Provider<BrimevioMoshi> moshiProvider) {
    this.controllerProvider = controllerProvider;
    this.errorHandlerProvider = errorHandlerProvider;
    this.statusReporterProvider = statusReporterProvider;
    this.moshiProvider = moshiProvider;
  }

  public static void injectNotificationController(NotificationBuildTask task,
      NotificationController notificationController) {
    task.notificationController = notificationController;
  }

  public static void injectNotificationErrorHandler(NotificationBuildTask task,
      NotificationErrorHandler notificationErrorHandler) {
    task.notificationErrorHandler = notificationErrorHandler;
  }

  public static void injectNotificationStatusReporter(NotificationBuildTask task,
      NotificationStatusReporter notificationStatusReporter) {
    task.notificationStatusReporter = notificationStatusReporter;
  }

  public static void injectMoshi(NotificationBuildTask task, BrimevioMoshi moshi) {
    task.moshi = moshi;
  }

  @Override
  public void injectMembers(NotificationBuildTask task) {
    // Fields are written in declaration order, and each provider's get runs just before its field
    // is assigned. If a provider throws, the fields before it are already set and the later ones
    // keep their previous values.
    task.notificationController = controllerProvider.get();
    task.notificationErrorHandler = errorHandlerProvider.get();
    task.notificationStatusReporter = statusReporterProvider.get();
    task.moshi = moshiProvider.get();
  }
}
