/*
 * Hosts a ViewPager whose pages come from a FragmentPagerAdapter and links it to a
 * SlidingTabLayout that shows one tab per page. onViewCreated creates and wires the pager, adapter
 * and tab strip, and the other accessors and setPages read those fields, so they need the view to
 * have been created first. setPages replaces the whole page list and resets the selection to the
 * first page.
 */
package com.zenbenex.multiradio.android.slidingtabsbasic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbenex.multiradio.adapters.FragmentInfo;
import com.zenbenex.multiradio.adapters.FragmentPagerAdapter;
import com.zenbenex.multiradio.android.common.view.SlidingTabLayout;
import com.multiradio.R;

import java.util.List;

public class SlidingTabsBasicFragment extends Fragment {

    /**
     * Protected so a subclass can supply another tab layout; that layout must contain a view with
     * id R.id.title, since the id is passed with it to setCustomTabView.
     */
    protected int getTabLayout() {
        return R.layout.tab_indicator_hor;
    }

    private FragmentPagerAdapter pagerAdapter;

    private ViewPager viewPager;

    private SlidingTabLayout slidingTabLayout;

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /**
     * Unlike the other getters, this one checks for a null adapter, so it returns null when called
     * before onViewCreated.
     */
    public Fragment getCurrentPageFragment() {
        Fragment res = null;
        if (pagerAdapter != null) {
            res = pagerAdapter.getPrimaryItem();
        }
        return res;
    }

    public CharSequence getCurrentTabTitle() {
        return pagerAdapter.getPageTitle(getCurrentPage());
    }

    public SlidingTabLayout getSlidingTabLayout() {
        return slidingTabLayout;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sample, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        pagerAdapter = new FragmentPagerAdapter(getActivity(), getChildFragmentManager());
        // The adapter is attached before the tab layout is given the pager, so the pager already
        // has its adapter when the tabs are linked to it.
        viewPager.setAdapter(pagerAdapter);

        slidingTabLayout = (SlidingTabLayout)view.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setCustomTabView(getTabLayout(), R.id.title);
        slidingTabLayout.setOnPageChangeListener(pageChangeListener);

        int indicatorColor = getActivity().getResources().getColor(R.color.app_color);
        slidingTabLayout.setCustomTabColorizer(new IndicatorColorizer(this, indicatorColor));
    }

    public void setCurrentPage(int currentItem) {
        viewPager.setCurrentItem(currentItem);
    }

    public void setPages(List<FragmentInfo> pages) {
        // Clearing before adding makes the new list replace the old pages rather than extend them;
        // the adapter is notified before refreshTabs so the tab refresh runs after the adapter
        // reports its new contents.
        pagerAdapter.clear();
        pagerAdapter.addAllPages(pages);
        pagerAdapter.notifyDataSetChanged();
        slidingTabLayout.refreshTabs();

        viewPager.setCurrentItem(0);
    }

    /**
     * Every callback is empty, so page changes trigger no action here.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
