/*
 * Builds an ImageDownloader on demand. create stores a Context provider and an HttpUtils provider,
 * and every get call draws one value from each and passes them to the ImageDownloader constructor
 * in that order.
 */
package co.brimevio.plus.notification.utils;

import android.content.Context;

import co.brimevio.plus.utils.HttpUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageDownloaderFactory implements Factory<ImageDownloader> {
  private final Provider<Context> contextProvider;

  private final Provider<HttpUtils> httpUtilsProvider;

  private ImageDownloaderFactory(Provider<Context> contextProvider,
      Provider<HttpUtils> httpUtilsProvider) {
    this.contextProvider = contextProvider;
    this.httpUtilsProvider = httpUtilsProvider;
  }

  @Override
  public ImageDownloader get() {
    // A new ImageDownloader is returned per call, and nothing is kept between calls.
    return new ImageDownloader(contextProvider.get(), httpUtilsProvider.get());
  }

  public static ImageDownloaderFactory create(Provider<Context> contextProvider,
      Provider<HttpUtils> httpUtilsProvider) {
    return new ImageDownloaderFactory(contextProvider, httpUtilsProvider);
  }
}
