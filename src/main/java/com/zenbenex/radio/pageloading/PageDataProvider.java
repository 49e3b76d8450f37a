package com.zenbenex.radio.pageloading;

/**
 * Провайдер данных, состоящих из страниц (предоставляет загрузку страниц)
 * @param <T> Тип данных
 */
public interface PageDataProvider<T> extends PageLoadListener<T> {

    /**
     * Получить тэг (уникальное имя) списка, за загрузку которого отвечает провайдер
     * @return тэг списка
     */
    public String getListTag();

}
