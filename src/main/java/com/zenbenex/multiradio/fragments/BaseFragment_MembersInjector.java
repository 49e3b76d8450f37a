/*
 * A Dagger members injector for BaseFragment that keeps one Provider per injected field. Each
 * injectMembers call asks both Providers for a value and writes it into the fragment's public
 * field. Whether a call yields a new instance or a shared one depends on the Providers passed in.
 */
package com.zenbenex.multiradio.fragments;

import com.zenbenex.multiradio.domain.DataProvider;
import com.zenbenex.multiradio.domain.ImageProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns both public provider fields of a BaseFragment from the given Providers.
 */
public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  private final Provider<DataProvider> dataProviderProvider;
  private final Provider<ImageProvider> imageProviderProvider;
  public BaseFragment_MembersInjector(Provider<DataProvider> dataProviderProvider, Provider<ImageProvider> imageProviderProvider) {
    // Assertions run only when the runtime enables them; otherwise a null Provider shows up at the
    // first injectMembers call instead.
    assert dataProviderProvider != null;
    this.dataProviderProvider = dataProviderProvider;
    assert imageProviderProvider != null;
    this.imageProviderProvider = imageProviderProvider;
  }

  public static MembersInjector<BaseFragment> create(Provider<DataProvider> dataProviderProvider, Provider<ImageProvider> imageProviderProvider) {
      return new BaseFragment_MembersInjector(dataProviderProvider, imageProviderProvider);
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    // A null fragment is rejected before either Provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataProvider = dataProviderProvider.get();
    instance.imageProvider = imageProviderProvider.get();
  }
}
