/*
 * Serializable description of one pager page: its fragment class, tag, arguments and title, plus
 * the fragment instance last found or created for it.
 */
package com.zenbenex.multiradio.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;

public class FragmentInfo implements Serializable {
    public final String tag;
    public Class<?> clss;
    /**
     * args is transient, so it comes back null after deserialization.
     */
    public transient Bundle args;
    public Fragment fragment;
    public String title;

    public FragmentInfo(Class<?> clss, String tag, Bundle args, String title) {
        this.tag = tag;
        this.clss = clss;
        this.args = args;
        this.title = title;
    }
}
