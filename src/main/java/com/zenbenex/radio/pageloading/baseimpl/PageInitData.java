/*
 * Names a page provider by its id, with a page title and the Bundle that PageManager passes to
 * that provider's builder.
 */
package com.zenbenex.radio.pageloading.baseimpl;

import android.os.Bundle;

public interface PageInitData {

    public static final String PAGE_PROVIDER_ID = "page_provider_id";
    public static final String PAGE_PROVIDER_TITLE = "page_provider_title";
    public static final String PAGE_PROVIDER_BUNDLE = "page_provider_bundle";

    String getPageProviderId();
    String getPageTitle();
    Bundle getPageProviderBundle();

}
