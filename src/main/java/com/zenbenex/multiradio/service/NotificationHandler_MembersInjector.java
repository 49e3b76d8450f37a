/*
 * Injects NotificationHandler's public imageProvider field. It holds a provider and, on each
 * injectMembers call, assigns the instance that provider returns.
 */
package com.zenbenex.multiradio.service;

import com.zenbenex.multiradio.domain.ImageProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationHandler_MembersInjector implements MembersInjector<NotificationHandler> {
  private final Provider<ImageProvider> imageProviderProvider;

  public NotificationHandler_MembersInjector(Provider<ImageProvider> imageProviderProvider) {
    assert imageProviderProvider != null;
    this.imageProviderProvider = imageProviderProvider;
  }

  public static MembersInjector<NotificationHandler> create(
      Provider<ImageProvider> imageProviderProvider) {
    return new NotificationHandler_MembersInjector(imageProviderProvider);
  }

  @Override
  public void injectMembers(NotificationHandler instance) {
    // A null target is rejected with an explicit exception before the provider is asked for
    // anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get runs on every injection, so the provider's scoping decides whether separate handlers
    // share one ImageProvider.
    instance.imageProvider = imageProviderProvider.get();
  }
}
