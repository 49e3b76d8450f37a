package com.zenbenex.radio.pageloading;

import android.os.Bundle;

/**
 * Объект доступа к хранилищу Bundle объектов
 */
public interface BundleStore extends Store<Bundle> {

}
