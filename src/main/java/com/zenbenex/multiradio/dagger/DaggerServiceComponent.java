/*
 * Implements ServiceComponent by turning ApiModule's provide methods into providers once, in
 * initialize, and handing them to member injectors for the four injectable types. DoubleCheck
 * creates each value on its first get and returns that instance afterwards, so one OkHttpClient,
 * Retrofit, DataProvider and ImageProvider serve the whole component. The Builder must receive an
 * ApiModule before build, and the inject methods delegate to the matching injector.
 */
package com.zenbenex.multiradio.dagger;

import com.zenbenex.multiradio.activities.BaseActivity;
import com.zenbenex.multiradio.activities.BaseActivity_MembersInjector;
import com.zenbenex.multiradio.adapters.helpers.BaseViewHelper;
import com.zenbenex.multiradio.adapters.helpers.BaseViewHelper_MembersInjector;
import com.zenbenex.multiradio.domain.DataProvider;
import com.zenbenex.multiradio.domain.ImageProvider;
import com.zenbenex.multiradio.fragments.BaseFragment;
import com.zenbenex.multiradio.fragments.BaseFragment_MembersInjector;
import com.zenbenex.multiradio.service.NotificationHandler;
import com.zenbenex.multiradio.service.NotificationHandler_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerServiceComponent implements ServiceComponent {
  private Provider<ImageProvider> imageProvider;

  private MembersInjector<BaseViewHelper> baseViewHelperInjector;

  private Provider<OkHttpClient> clientProvider;

  private Provider<Retrofit> retrofitProvider;

  private Provider<DataProvider> dataProvider;

  private MembersInjector<BaseFragment> baseFragmentInjector;

  private MembersInjector<NotificationHandler> notificationHandlerInjector;

  private MembersInjector<BaseActivity> baseActivityInjector;

  /**
   * Order matters: clientProvider must be assigned before retrofitProvider, and retrofitProvider
   * before dataProvider, because each factory receives the earlier field; reading a field before
   * it is assigned would hand that factory null.
   */
  private void initialize(final Builder builder) {

    // Shared by all four injectors, so view helpers, fragments, activities and the notification
    // handler receive the same ImageProvider.
    this.imageProvider =
        DoubleCheck.provider(ApiModule_ProvideImageProviderFactory.create(builder.apiModule));

    this.baseViewHelperInjector = BaseViewHelper_MembersInjector.create(imageProvider);

    this.clientProvider =
        DoubleCheck.provider(ApiModule_ProvideClientFactory.create(builder.apiModule));

    this.retrofitProvider =
        DoubleCheck.provider(
            ApiModule_ProvideRetrofitFactory.create(builder.apiModule, clientProvider));

    this.dataProvider =
        DoubleCheck.provider(
            ApiModule_ProvideDataProviderFactory.create(builder.apiModule, retrofitProvider));

    // Fragments and activities get both the data and the image provider; the view helper and the
    // notification handler get only images.
    this.baseFragmentInjector = BaseFragment_MembersInjector.create(dataProvider, imageProvider);

    this.notificationHandlerInjector = NotificationHandler_MembersInjector.create(imageProvider);

    this.baseActivityInjector = BaseActivity_MembersInjector.create(dataProvider, imageProvider);
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(BaseViewHelper helper) {
    baseViewHelperInjector.injectMembers(helper);
  }

  private DaggerServiceComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  @Override
  public void inject(BaseFragment baseFragment) {
    baseFragmentInjector.injectMembers(baseFragment);
  }

  @Override
  public void inject(NotificationHandler notificationHandler) {
    notificationHandlerInjector.injectMembers(notificationHandler);
  }

  @Override
  public void inject(BaseActivity baseActivity) {
    baseActivityInjector.injectMembers(baseActivity);
  }

  public static final class Builder {
    private ApiModule apiModule;

    private Builder() {}

    /**
     * Without an ApiModule nothing in the graph can be provided, so build fails early with
     * IllegalStateException naming the module.
     */
    public ServiceComponent build() {
      if (apiModule == null) {
        throw new IllegalStateException(ApiModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerServiceComponent(this);
    }

    public Builder apiModule(ApiModule apiModule) {
      // A null module throws NullPointerException here, before build runs.
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder appModule(AppModule appModule) {
      Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
