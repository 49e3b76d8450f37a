/*
 * Adapts ApiModule.provideImageProvider to a Factory. Every get() calls the module again, so a new
 * PicassoImageProvider is built each time unless the caller caches. A null result throws
 * NullPointerException carrying the message below.
 */
package com.zenbenex.multiradio.dagger;

import com.zenbenex.multiradio.domain.ImageProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_ProvideImageProviderFactory implements Factory<ImageProvider> {
  private final ApiModule module;

  public ApiModule_ProvideImageProviderFactory(ApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ImageProvider get() {
    return Preconditions.checkNotNull(
        module.provideImageProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageProvider> create(ApiModule module) {
    return new ApiModule_ProvideImageProviderFactory(module);
  }

  /** Proxies {@link ApiModule#provideImageProvider()}. */
  public static ImageProvider proxyProvideImageProvider(ApiModule instance) {
    return instance.provideImageProvider();
  }
}
