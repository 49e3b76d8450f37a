/*
 * Saves and loads a single Bundle, with no tag, unlike Store.
 */
package com.zenbenex.radio.pageloading;

import android.os.Bundle;

public interface PageProviderBundleStore {

    void save(Bundle store);

    Bundle load();

}
