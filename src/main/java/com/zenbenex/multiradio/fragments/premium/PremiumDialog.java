/*
 * Shows a title-less dialog with a pager of five premium feature slides and close, one-month and
 * one-year buttons. onViewCreated fills the SlideView from buildPremiumSlides and gives each
 * button a small package listener class, which calls back into close, onMonthClick or onYearClick.
 * The two purchase callbacks go on to a PremiumClickListener that the host sets with
 * setPremiumClickListener. They do nothing when no listener has been set.
 */
package com.zenbenex.multiradio.fragments.premium;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zenbenex.multiradio.adapters.FragmentInfo;
import com.zenbenex.multiradio.adapters.FragmentPagerAdapter;
import com.zenbenex.multiradio.views.SlideView;
import com.multiradio.R;

import java.util.ArrayList;
import java.util.List;

public class PremiumDialog extends DialogFragment {

    /**
     * Optional host callback that stays null until setPremiumClickListener is called, which is why
     * both forwarding methods check for null.
     */
    private PremiumClickListener clickListener;

    /**
     * Builds the slide list in display order. Each entry pairs PremiumSlide with a key string and
     * an argument bundle of title, description, icon and background colour resource ids, which
     * PremiumSlide reads back in its onViewCreated.
     */
    private List<FragmentInfo> buildPremiumSlides () {
        List<FragmentInfo> fragments = new ArrayList<>();

        fragments.add(new FragmentInfo(PremiumSlide.class,
                "quality", PremiumSlide.bulidBundle(
                R.string.premium_high_quality,
                R.string.premium_high_quality_description,
                R.drawable.ic_premium_slide_quality,
                R.color.bg_premium_slide_quality),
                "quality")
        );

        fragments.add(new FragmentInfo(PremiumSlide.class,
                "record", PremiumSlide.bulidBundle(
                R.string.premium_recording,
                R.string.premium_recording_description,
                R.drawable.ic_premium_slide_record,
                R.color.bg_premium_slide_recording),
                "record")
        );

        fragments.add(new FragmentInfo(PremiumSlide.class,
                "my_channels", PremiumSlide.bulidBundle(
                R.string.premium_my_channels,
                R.string.premium_my_channels_description,
                R.drawable.ic_premium_slide_my_channels,
                R.color.bg_premium_slide_my_channels),
                "my_channels")
        );

        fragments.add(new FragmentInfo(PremiumSlide.class,
                "alarm", PremiumSlide.bulidBundle(
                R.string.premium_alarm,
                R.string.premium_alarm_description,
                R.drawable.ic_premium_slide_alarm,
                R.color.bg_premium_slide_alarm),
                "alarm")
        );

        fragments.add(new FragmentInfo(PremiumSlide.class,
                "adds", PremiumSlide.bulidBundle(
                R.string.premium_adds,
                R.string.premium_adds_description,
                R.drawable.ic_premium_slide_adds,
                R.color.bg_premium_slide_adds),
                "adds")
        );

        return fragments;
    }

    protected void close() {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested on the dialog window before its content is set,
        // so it is done here, before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.lay_premium_screen, container, false);


        return view;
    }

    protected void onMonthClick() {
        if(clickListener != null) {
            clickListener.onMonthClick();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SlideView slideView = (SlideView) view.findViewById(R.id.slideView);
        View closeView = view.findViewById(R.id.close);
        View oneMonthView = view.findViewById(R.id.one_month);
        View oneYearView = view.findViewById(R.id.one_year);

        // Uses the child fragment manager so the slide fragments are nested inside, and managed
        // with, this dialog fragment.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getActivity(),
                getChildFragmentManager());
        pagerAdapter.clear();
        pagerAdapter.addAllPages(buildPremiumSlides());
        slideView.setAdapter(pagerAdapter);

        // Each button gets its own listener instance holding this dialog, and that listener only
        // calls back into the methods of this class.
        closeView.setOnClickListener(new CloseClickListener(PremiumDialog.this));

        oneMonthView.setOnClickListener(new MonthClickListener(PremiumDialog.this));

        oneYearView.setOnClickListener(new YearClickListener(PremiumDialog.this));
    }

    protected void onYearClick() {
        if(clickListener != null) {
            clickListener.onYearClick();
        }
    }

    public interface PremiumClickListener {
        void onMonthClick();
        void onYearClick();
    }

    /**
     * Replaces any earlier listener, and passing null turns both purchase clicks into no-ops.
     */
    public void setPremiumClickListener(PremiumClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
