/*
 * Registry interface that maps tags to builders of page data providers.
 */
package com.zenbenex.radio.pageloading;

public interface PageProviderBuilderStore extends Store<PageProviderBuilder<? extends PageDataProvider<?>>> {

}
