/*
 * Declares the four types the component can inject. The Singleton scope makes each Singleton
 * provide method in ApiModule and AppModule yield one instance per component.
 */
package com.zenbenex.multiradio.dagger;

import com.zenbenex.multiradio.activities.BaseActivity;
import com.zenbenex.multiradio.adapters.helpers.BaseViewHelper;
import com.zenbenex.multiradio.fragments.BaseFragment;
import com.zenbenex.multiradio.service.NotificationHandler;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Dagger component to service layer
 */

@Singleton
@Component(
        modules = {
                ApiModule.class,
                AppModule.class,
        }
)
public interface ServiceComponent {
    void inject(BaseActivity baseActivity);
    void inject(BaseFragment baseFragment);
    void inject(NotificationHandler notificationHandler);
    void inject(BaseViewHelper viewHelper);
}
