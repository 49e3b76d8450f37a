/*
 * Screen with a toolbar, a view pager and tabs from the fmt_alarm_section layout. onViewCreated
 * hands the toolbar to the activity when it implements ToolBarHandler, gives the pager a new
 * adapter on the child fragment manager, and then links the tab layout to the pager.
 * SELECTED_STATION names the intent extra that AlarmClockFragment reads the chosen station from.
 */
package com.zenbenex.multiradio.fragments.sectionalarm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbenex.multiradio.activities.ToolBarHandler;
import com.multiradio.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class AlarmChannelsFragment extends Fragment {

    /**
     * AlarmClockFragment.onActivityResult reads the chosen station from this key as a serialized
     * StationInfoData.
     */
    public static final String SELECTED_STATION = "selected_station";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_alarm_section, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        if(getActivity() instanceof ToolBarHandler) {
            ((ToolBarHandler) getActivity()).setToolbar(toolbar);
        }

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        setupPager(viewPager);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // This must come after setAdapter, because setupWithViewPager builds its tabs from the
        // adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists. Adding through addFragment keeps index i
     * of each list pointing to the same page.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
