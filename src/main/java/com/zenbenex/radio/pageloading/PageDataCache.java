package com.zenbenex.radio.pageloading;

import com.zenbenex.radio.pageloading.baseimpl.PageInitData;

import java.util.List;

/**
 * Кэш для хранения страниц данных
 * @param <T> тип данных
 */
public interface PageDataCache<T> {

    /**
     * Сохранить страницу данных
     * @param tag - тэг (уникальное имя) списка, для которого сохраняется страница
     * @param data - данные страницы
     */
    public void savePageData(String tag, List<T> data);

    /**
     * Загрузить страницу данных
     * @param tag - тэг (уникальное имя) списка, для которого загружается страница
     * @return данные страницы
     */
    public List<T> getPageData(String tag);

    /**
     * Сохранить данные инициализации последней страницы данных
     * @param data - данные инициализации последней страницы данных
     */
    public void saveLastPageInitData(PageInitData data);

    /**
     * Загрузить данные инициализации последней страницы данных
     * @return данные инициализации последней страницы данных
     */
    public PageInitData loadLastPageInitData();

}
