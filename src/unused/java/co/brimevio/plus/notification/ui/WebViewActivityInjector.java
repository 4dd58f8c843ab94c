/*
 * Wires the BrimevioMoshi and PostOffice fields of a WebViewActivity. injectMembers fills both
 * from the providers, and the static setters each take a ready instance.
 */
package co.brimevio.plus.notification.ui;

import co.brimevio.plus.internal.BrimevioMoshi;
import co.brimevio.plus.messaging.PostOffice;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebViewActivityInjector implements MembersInjector<WebViewActivity> {
  private Provider<BrimevioMoshi> moshiProvider;

  private Provider<PostOffice> postOfficeProvider;

  public WebViewActivityInjector(Provider<BrimevioMoshi> moshiProvider,
      Provider<PostOffice> postOfficeProvider) {
    this.moshiProvider = moshiProvider;
    this.postOfficeProvider = postOfficeProvider;
  }

  public static void injectMoshi(WebViewActivity activity, BrimevioMoshi moshi) {
    activity.moshi = moshi;
  }

  public static void injectPostOffice(WebViewActivity activity, PostOffice postOffice) {
    activity.postOffice = postOffice;
  }

  @Override
  public void injectMembers(WebViewActivity activity) {
    // Moshi is assigned before the post office, so a failure in the second provider leaves only
    // the first field set.
    activity.moshi = moshiProvider.get();
    activity.postOffice = postOfficeProvider.get();
  }
}
