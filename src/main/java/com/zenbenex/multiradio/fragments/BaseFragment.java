/*
 * A fragment base that fills its data and image provider fields from the application's component
 * in onCreate, so subclasses can use both from that point on.
 */
package com.zenbenex.multiradio.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.domain.DataProvider;
import com.zenbenex.multiradio.domain.ImageProvider;

import javax.inject.Inject;

/**
 * Fragment whose providers are field-injected, the twin of BaseActivity. Both fields stay null
 * until onCreate has run.
 */
public class BaseFragment extends Fragment {

    @Inject
    public DataProvider dataProvider;

    @Inject
    public ImageProvider imageProvider;

    public ImageProvider getImageProvider() {
        return imageProvider;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and needs MultiRadioApp.getInstance() to return an instance
        // whose component is already built.
        MultiRadioApp.getInstance().getComponent().inject(this);
    }
}
