package com.zenbenex.radio.pageloading;

import java.util.List;

/**
 * Интерфейс загрузчика данных, состоящих из страниц
 * @param <T> тип данных
 */


public interface PageLoadListener<T> {

    /**
     * Загрузить порцию данных
     * @param offset индекс загруженных данных (смещение от начала списка)
     * @param count количество данных для загрузки
     * @return загруженные данные
     */
    public List<T> load(int count, int offset);

}
