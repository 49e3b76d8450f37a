/*
 * Registers page provider builders in a HashMap keyed by provider id, then builds providers from
 * them. getPageProvider looks up the builder for the id and hands it the Bundle, so the builder
 * must be put first. A later put with the same id replaces the earlier builder.
 */
package com.zenbenex.radio.pageloading.baseimpl;

import android.os.Bundle;

import com.zenbenex.radio.pageloading.PageDataProvider;
import com.zenbenex.radio.pageloading.Store;

import java.util.HashMap;
import java.util.Map;

public class PageManager implements Store<PageProviderStorableBuilder<? extends PageDataProvider<?>>> {

    private Map<String, PageProviderStorableBuilder<? extends PageDataProvider<?>>> pageProviders = new HashMap<>();

    @Override
    public void put(String tag, PageProviderStorableBuilder<? extends PageDataProvider<?>> object) {
        this.pageProviders.put(tag, object);
    }

    @Override
    public PageProviderStorableBuilder<? extends PageDataProvider<?>> get(String tag) {
        return pageProviders.get(tag);
    }

    public <T> PageDataProvider<T> getPageProvider(PageInitData pageInitData) {
        return getPageProvider(pageInitData.getPageProviderId(), pageInitData.getPageProviderBundle());
    }

    public <T> PageDataProvider<T> getPageProvider(String pageProviderId, Bundle pageProviderBundle) {
        // An unknown id yields a null builder here, which ends in a NullPointerException.
        return (PageDataProvider<T>) get(pageProviderId).createProvider(pageProviderBundle);
    }

}
