/*
 * Holds one view of type T, set at construction; subclasses supply the package-private cancel
 * operation.
 */
package com.zenbenex.radio.presenters;

import android.view.View;

public abstract class ViewDataListener<T extends View> {

    private T view;

    public ViewDataListener(T view) {
        this.view = view;
    }

    public T getView() {
        return view;
    }

    abstract void cancel();
}
