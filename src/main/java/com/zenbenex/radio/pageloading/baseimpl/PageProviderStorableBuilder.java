/*
 * Joins a provider builder with a tag-keyed Bundle store, so each builder kept by PageManager can
 * also hold Bundles by tag.
 */
package com.zenbenex.radio.pageloading.baseimpl;

import com.zenbenex.radio.pageloading.BundleStore;
import com.zenbenex.radio.pageloading.PageDataProvider;
import com.zenbenex.radio.pageloading.PageProviderBuilder;

public interface PageProviderStorableBuilder<T extends PageDataProvider<?>>
        extends PageProviderBuilder<T>, BundleStore {
}
