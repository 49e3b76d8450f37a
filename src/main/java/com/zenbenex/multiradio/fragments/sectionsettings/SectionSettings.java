/*
 * Static settings screen that only inflates the fmt_settings layout, without attaching it to the
 * container, and adds no behaviour of its own.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.multiradio.R;

public class SectionSettings extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_settings, container, false);
    }
}
