package com.zenbenex.multiradio.adapters.helpers;

import android.view.View;

/**
 * Holds the target view for outside access
 */
public abstract class ViewDataListener<T extends View> {

    /**
     * Set once in the constructor; there is no setter.
     */
    private T view;

    public ViewDataListener (T ownerView){
        view = ownerView;
    }

    public T getView(){
        return view;
    }

}
