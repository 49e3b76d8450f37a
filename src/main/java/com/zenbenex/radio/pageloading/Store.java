/*
 * Tag-keyed container: put saves an object, and get retrieves it by tag.
 */
package com.zenbenex.radio.pageloading;

public interface Store<T> {

    void put(String tag, T object);

    T get(String tag);

}
