/*
 * Fixed PageInitData whose getters return the title, provider id and Bundle given to the
 * constructor. The Bundle is returned as the same object, not a copy, so changes made to it are
 * seen by every caller.
 */
package com.zenbenex.multiradio.appimpl;

import android.os.Bundle;

import com.zenbenex.radio.pageloading.baseimpl.PageInitData;

class PageInitDataImpl implements PageInitData {
    final AppPageDataCache cache;
    final String title;
    final String providerId;
    final Bundle bundle;

    PageInitDataImpl(AppPageDataCache cache, String title, String providerId, Bundle bundle) {
        this.cache = cache;
        this.title = title;
        this.providerId = providerId;
        this.bundle = bundle;
    }

    @Override
    public String getPageTitle() {
        return title;
    }

    @Override
    public String getPageProviderId() {
        return providerId;
    }

    @Override
    public Bundle getPageProviderBundle() {
        return bundle;
    }

}
