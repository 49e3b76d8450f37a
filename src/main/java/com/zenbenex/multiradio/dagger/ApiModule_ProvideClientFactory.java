/*
 * Adapts ApiModule.provideClient to a Factory. Each get() calls the module again and throws
 * NullPointerException if it returns null; one shared instance depends on the caller wrapping this
 * factory, as DaggerServiceComponent does.
 */
package com.zenbenex.multiradio.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class ApiModule_ProvideClientFactory implements Factory<OkHttpClient> {
  private final ApiModule module;

  public ApiModule_ProvideClientFactory(ApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.provideClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(ApiModule module) {
    return new ApiModule_ProvideClientFactory(module);
  }

  /** Proxies {@link ApiModule#provideClient()}. */
  public static OkHttpClient proxyProvideClient(ApiModule instance) {
    return instance.provideClient();
  }
}
