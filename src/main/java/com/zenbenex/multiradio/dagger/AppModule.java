/*
 * Holds the Application passed at construction and provides that same reference as a singleton.
 */
package com.zenbenex.multiradio.dagger;

import android.app.Application;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class AppModule {
    Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    Application provideApplication(){
        return application;
    }
}
