/*
 * Adapts ApiModule.provideDataProvider to a Factory that pulls its Retrofit from another provider
 * at each get(). It throws NullPointerException if the module returns null. The static create and
 * proxy methods let callers build the factory or call the module directly.
 */
package com.zenbenex.multiradio.dagger;

import com.zenbenex.multiradio.domain.DataProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiModule_ProvideDataProviderFactory implements Factory<DataProvider> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideDataProviderFactory(
      ApiModule module, Provider<Retrofit> retrofitProvider) {
    // assert checks only when assertions are enabled; otherwise a null module surfaces later as a
    // NullPointerException in get().
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DataProvider get() {
    // Within DaggerServiceComponent, retrofitProvider is DoubleCheck-wrapped, so each call here
    // receives the same Retrofit.
    return Preconditions.checkNotNull(
        module.provideDataProvider(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DataProvider> create(
      ApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideDataProviderFactory(module, retrofitProvider);
  }

  /** Proxies {@link ApiModule#provideDataProvider(Retrofit)}. */
  public static DataProvider proxyProvideDataProvider(ApiModule instance, Retrofit retrofit) {
    return instance.provideDataProvider(retrofit);
  }
}
