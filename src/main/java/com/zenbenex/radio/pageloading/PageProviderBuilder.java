package com.zenbenex.radio.pageloading;

import android.os.Bundle;

/**
 * Билдер провайдера данных, состоящих из страниц
 * @param <T> тип провайдера
 */
public interface PageProviderBuilder<T extends PageDataProvider<?>> {

    /**
     * Builds a provider from its init Bundle; PageManager passes the stored provider Bundle here.
     */
    T createProvider(Bundle init);

}
