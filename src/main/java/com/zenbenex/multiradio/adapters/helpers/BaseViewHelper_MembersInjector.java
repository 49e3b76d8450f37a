/*
 * Dagger members injector for BaseViewHelper. Each injectMembers call sets the public
 * imageProvider field from a fresh call to the provider's get(). A null instance is rejected with
 * a NullPointerException, and the constructor asserts that the provider is non-null.
 */
package com.zenbenex.multiradio.adapters.helpers;

import com.zenbenex.multiradio.domain.ImageProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseViewHelper_MembersInjector implements MembersInjector<BaseViewHelper> {
  private final Provider<ImageProvider> imageProviderFactory;

  public BaseViewHelper_MembersInjector(Provider<ImageProvider> imageProviderFactory) {  
    assert imageProviderFactory != null;
    this.imageProviderFactory = imageProviderFactory;
  }

  public static MembersInjector<BaseViewHelper> create(Provider<ImageProvider> imageProviderFactory) {  
    return new BaseViewHelper_MembersInjector(imageProviderFactory);
  }

  @Override
  public void injectMembers(BaseViewHelper instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.imageProvider = imageProviderFactory.get();
  }
}
