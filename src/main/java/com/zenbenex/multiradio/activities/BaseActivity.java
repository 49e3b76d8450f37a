/*
 * Base activity whose data and image providers are filled in by the application's dependency
 * component during onCreate.
 */
package com.zenbenex.multiradio.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.domain.DataProvider;
import com.zenbenex.multiradio.domain.ImageProvider;

import javax.inject.Inject;

public class BaseActivity extends AppCompatActivity {

    @Inject
    public DataProvider dataProvider;

    @Inject
    public ImageProvider imageProvider;

    public DataProvider getDataProvider() {
        return dataProvider;
    }

    public ImageProvider getImageProvider() {
        return imageProvider;
    }

    public void inject() {
        MultiRadioApp.getInstance().getComponent().inject(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs after super.onCreate, so subclasses can use the providers only once this
        // onCreate has returned; until then both fields are null.
        inject();
    }


}
