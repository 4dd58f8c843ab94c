/*
 * Supplies the five collaborators a PopupDialogActivity needs by assigning them directly to its
 * package-visible fields. injectMembers pulls one value from each provider per call, so the
 * activity receives whatever those providers yield at that moment. The static per-field methods
 * set one dependency from a ready instance, letting a caller wire an activity without the
 * providers.
 */
package co.brimevio.plus.notification.ui;

import android.content.Context;

import co.brimevio.plus.internal.BrimevioMoshi;
import co.brimevio.plus.messaging.PostOffice;
import co.brimevio.plus.notification.actions.NotificationAction;
import co.brimevio.plus.notification.utils.ImageDownloader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PopupDialogActivityInjector implements MembersInjector<PopupDialogActivity> {
  private Provider<BrimevioMoshi> moshiProvider;

  private Provider<Context> contextProvider;

  /**
   * Read once per injectMembers call. Whether the activity gets a new NotificationAction or a
   * shared one depends on how this provider was built.
   */
  private Provider<NotificationAction> actionProvider;

  private Provider<PostOffice> postOfficeProvider;

  private Provider<ImageDownloader> imageDownloaderProvider;

  public PopupDialogActivityInjector(Provider<BrimevioMoshi> moshiProvider,
      Provider<Context> contextProvider, Provider<NotificationAction> actionProvider,
      Provider<PostOffice> postOfficeProvider, Provider<ImageDownloader> imageDownloaderProvider) {
    this.moshiProvider = moshiProvider;
    this.contextProvider = contextProvider;
    this.actionProvider = actionProvider;
    this.postOfficeProvider = postOfficeProvider;
    this.imageDownloaderProvider = imageDownloaderProvider;
  }

  public static void injectMoshi(PopupDialogActivity activity, BrimevioMoshi moshi) {
    activity.moshi = moshi;
  }

  public static void injectContext(PopupDialogActivity activity, Context context) {
    activity.context = context;
  }

  public static void injectAction(PopupDialogActivity activity, NotificationAction action) {
    activity.action = action;
  }

  public static void injectPostOffice(PopupDialogActivity activity, PostOffice postOffice) {
    activity.postOffice = postOffice;
  }

  public static void injectImageDownloader(PopupDialogActivity activity,
      ImageDownloader imageDownloader) {
    activity.imageDownloader = imageDownloader;
  }

  @Override
  public void injectMembers(PopupDialogActivity activity) {
    // Assignment follows declaration order. A provider that throws leaves the fields before it
    // assigned and the rest unchanged, so a partly failed injection can leave the activity half
    // wired.
    activity.moshi = moshiProvider.get();
    activity.context = contextProvider.get();
    activity.action = actionProvider.get();
    activity.postOffice = postOfficeProvider.get();
    activity.imageDownloader = imageDownloaderProvider.get();
  }
}
