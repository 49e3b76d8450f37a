/*
 * Dagger members injector for BaseActivity. It holds one provider per injected field, and
 * injectMembers writes a value from each provider into the activity's public fields.
 */
package com.zenbenex.multiradio.activities;

import com.zenbenex.multiradio.domain.DataProvider;
import com.zenbenex.multiradio.domain.ImageProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<DataProvider> dataProviderProvider;
  private final Provider<ImageProvider> imageProviderProvider;
  public BaseActivity_MembersInjector(Provider<DataProvider> dataProviderProvider, Provider<ImageProvider> imageProviderProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null provider fails later,
    // inside injectMembers.
    assert dataProviderProvider != null;
    this.dataProviderProvider = dataProviderProvider;
    assert imageProviderProvider != null;
    this.imageProviderProvider = imageProviderProvider;
  }

  public static MembersInjector<BaseActivity> create(Provider<DataProvider> dataProviderProvider, Provider<ImageProvider> imageProviderProvider) {  
      return new BaseActivity_MembersInjector(dataProviderProvider, imageProviderProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether two activities share one DataProvider depends
    // on how that provider is scoped.
    instance.dataProvider = dataProviderProvider.get();
    instance.imageProvider = imageProviderProvider.get();
  }
}
