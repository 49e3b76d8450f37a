/*
 * Supplies the service layer's singletons from the Context given at construction. The client feeds
 * provideRetrofit, and that Retrofit feeds provideDataProvider, so the data provider sends its
 * requests through the logging, timeout-bound client. The image provider is independent of that
 * chain.
 */
package com.zenbenex.multiradio.dagger;

import android.content.Context;

import com.zenbenex.multiradio.appimpl.PicassoImageProvider;
import com.zenbenex.multiradio.appimpl.RTFDataProvider;
import com.zenbenex.multiradio.domain.DataProvider;
import com.zenbenex.multiradio.domain.ImageProvider;
import com.multiradio.R;

import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Dagger module for the service layer
 */

@dagger.Module
public class ApiModule {

    /**
     * Used by both the image provider and the project-id lookup, so it must be set before either
     * is provided.
     */
    private Context context;

    public ApiModule(Context context) {
        this.context = context;
    }

    /**
     * BODY level logs headers and full request and response bodies; connect and read each give up
     * after 30 seconds.
     */
    @Provides
    @Singleton
    OkHttpClient provideClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.addInterceptor(interceptor);
        return builder.build();
    }

    @Provides
    @Singleton
    ImageProvider provideImageProvider() {
        return new PicassoImageProvider(context);
    }

    /**
     * Retrofit requires the base URL to end in "/", and the relative paths in APIService resolve
     * under it. The system property api.url points it at another server.
     */
    @Provides
    @Singleton
    Retrofit provideRetrofit(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", "https://my.service.example/api/v1/"))
                .client(client).addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    @Provides
    @Singleton
    DataProvider provideDataProvider(Retrofit retrofit) {
        // The project id comes from app resources rather than the network, so RTFDataProvider has
        // it before any request is made.
        String projectId = context.getString(R.string.project_id);
        return new RTFDataProvider(retrofit, projectId);
    }
}
