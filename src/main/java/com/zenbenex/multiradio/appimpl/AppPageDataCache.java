/*
 * Keeps channel lists per page provider in memory and remembers which page was shown last. Page
 * data is copied on both save and read, so changes to the caller's list and to the cached one
 * never affect each other. The last page is stored in two parts: the provider id and title go in
 * the private channel_list preferences, and the provider's Bundle goes in a BundleStore looked up
 * by that id and written under a null key.
 */
package com.zenbenex.multiradio.appimpl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zenbenex.radio.domain.DbChannel;
import com.zenbenex.radio.pageloading.BundleStore;
import com.zenbenex.radio.pageloading.PageDataCache;
import com.zenbenex.radio.pageloading.Store;
import com.zenbenex.radio.pageloading.baseimpl.PageInitData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppPageDataCache implements PageDataCache<DbChannel> {

    private Context context;
    private Store<? extends BundleStore> store;

    private Map<String, List<DbChannel>> pageDataMap = new HashMap<>();

    public AppPageDataCache(Context context, Store<? extends BundleStore> store) {
        this.context = context;
        this.store = store;
    }

    private void saveProviderId(String providerId) {
        // commit writes synchronously on the calling thread.
        getPreferences().edit().putString("page_provider_id", providerId).commit();
    }

    private void saveProviderTitle(String title) {
        getPreferences().edit().putString("page_provider_title", title).commit();
    }

    /**
     * Returns null for a provider that was never saved, otherwise a fresh copy of the stored list.
     */
    @Override
    public List<DbChannel> getPageData(String providerId){
        List<DbChannel> buffer = null;
        List<DbChannel> dataList = this.pageDataMap.get(providerId);
        if (dataList != null) {
            buffer = new ArrayList();
            buffer.addAll(dataList);
        }
        return buffer;
    }

    private String getProviderTitle() {
        return getPreferences().getString("page_provider_title", null);
    }
    
    @Override
    public PageInitData loadLastPageInitData() {
        String providerId = getProviderId();
        String title = getProviderTitle();
        PageInitDataImpl pageInitDataImpl = null;
        // If no BundleStore exists for the saved id, the result is null even when an id and title
        // were saved.
        BundleStore bundleStore = store.get(providerId);
        if (bundleStore != null) {
            Bundle bundle = bundleStore.get(null);
            pageInitDataImpl = new PageInitDataImpl(this, title, providerId, bundle);
        }
        return pageInitDataImpl;
    }

    @Override
    public void saveLastPageInitData(PageInitData pageInitData) {
        // A null argument clears both saved preferences. Otherwise the bundle is written only if
        // the store has an entry for the id, while the id and title are saved either way.
        if (pageInitData != null) {

            BundleStore bundleStore = store.get(pageInitData.getPageProviderId());
            if (bundleStore != null) {
                bundleStore.put(null, pageInitData.getPageProviderBundle());
            }
            saveProviderId(pageInitData.getPageProviderId());
            saveProviderTitle(pageInitData.getPageTitle());
        } else {
            saveProviderId(null);
            saveProviderTitle(null);
        }
    }

    @Override
    public void savePageData(String providerId, List<DbChannel> pageData) {
        List<DbChannel> buffer = new ArrayList();
        buffer.addAll(pageData);
        // The map lives only in this object, so page data is lost when the object is discarded,
        // unlike the last-page data kept in preferences.
        this.pageDataMap.put(providerId, buffer);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("channel_list", Context.MODE_PRIVATE);
    }

    private String getProviderId() {
        return getPreferences().getString("page_provider_id", null);
    }
}
