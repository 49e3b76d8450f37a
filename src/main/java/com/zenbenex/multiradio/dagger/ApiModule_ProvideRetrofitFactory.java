/*
 * Adapts ApiModule.provideRetrofit to a Factory whose OkHttpClient comes from clientProvider at
 * each get(). A null Retrofit from the module throws NullPointerException. create builds the
 * factory; the proxy calls the module with a caller-supplied client.
 */
package com.zenbenex.multiradio.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final ApiModule module;

  private final Provider<OkHttpClient> clientProvider;

  public ApiModule_ProvideRetrofitFactory(
      ApiModule module, Provider<OkHttpClient> clientProvider) {
    assert module != null;
    this.module = module;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get() {
    // The client is fetched before provideRetrofit runs, so client construction happens first on a
    // cold provider.
    return Preconditions.checkNotNull(
        module.provideRetrofit(clientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(ApiModule module, Provider<OkHttpClient> clientProvider) {
    return new ApiModule_ProvideRetrofitFactory(module, clientProvider);
  }

  /** Proxies {@link ApiModule#provideRetrofit(OkHttpClient)}. */
  public static Retrofit proxyProvideRetrofit(ApiModule instance, OkHttpClient client) {
    return instance.provideRetrofit(client);
  }
}
