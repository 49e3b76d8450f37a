/*
 * Alarm section screen with a toolbar, handed to a ToolBarHandler activity, and a tabbed pager
 * holding an alarm clock page and an off-timer page. It also passes activity results on to its
 * child fragments. That is how AlarmClockFragment, whose setChannel starts the channel picker with
 * its parent fragment, gets the picked station back.
 */
package com.zenbenex.multiradio.fragments.sectionalarm;

import android.content.Intent;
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
import com.zenbenex.multiradio.android.common.logger.Log;
import com.multiradio.R;

import java.util.ArrayList;
import java.util.List;

public class SectionAlarmFragment extends Fragment {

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
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Page order sets tab order, with the alarm clock at position 0 and the off timer at
        // position 1, both titled from string resources.
        adapter.addFragment(new AlarmClockFragment(), getString(R.string.section_alarm_clock));
        adapter.addFragment(new TimerFragment(), getString(R.string.section_off_timer));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs every incoming result intent at error level, null included, before forwarding it.
        Log.e("onActivityResult", "" + data);
        callOnActivityResultOnChildFragments(this, requestCode, resultCode, data);
    }

    /**
     * Calls onActivityResult with the same arguments on each child fragment that is non-null and
     * neither detached nor being removed, and AlarmClockFragment then picks out request code 1. A
     * null child manager or a null fragment list makes it return without doing anything.
     */
    public static void callOnActivityResultOnChildFragments(Fragment fragment, int requestCode, int resultCode, Intent data) {
        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
        if (childFragmentManager != null) {
            List<Fragment> fragments = childFragmentManager.getFragments();
            if (fragments == null) {
                return;
            }
            for (Fragment f : fragments) {
                // The child list can hold null slots, so those are skipped along with fragments
                // that are detached or being removed.
                if (f == null || f.isDetached() || f.isRemoving()) {
                    continue;
                }
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Uses the same parallel fragment and title lists as the adapter in AlarmChannelsFragment, and
     * addFragment keeps the two aligned by index.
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
