/*
 * PagerAdapter that keeps an ordered list of FragmentInfo pages and shows each one as a fragment
 * in the pager container. instantiateItem and destroyItem attach, add or detach fragments in one
 * shared transaction opened on demand. finishUpdate commits that transaction, allowing state loss,
 * and executes it at once. setPrimaryItem tracks the visible fragment and reports changes to an
 * optional listener. Pages are not kept across saved state, since saveState returns null and
 * restoreState does nothing.
 */
package com.zenbenex.multiradio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Opened lazily by instantiateItem or destroyItem and shared until finishUpdate commits it and
     * resets it to null.
     */
    private FragmentTransaction currentTransaction = null;
    private Fragment primaryFragment = null;
    private List<FragmentInfo> fragmentInfos = new ArrayList<>();
    private Context context;
    OnApplyFragmentListener applyFragmentListener;

    public FragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
        super();
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    private void dispatchFragmentApply(Fragment fragment) {
        OnApplyFragmentListener listener = applyFragmentListener;
        if (listener != null)
            listener.onFragmentApply(fragment);
    }

    private void dispatchFragmentInstance(Fragment fragment) {
        OnApplyFragmentListener listener = applyFragmentListener;
        if (listener != null)
            listener.onInstance(fragment);
    }

    public void addAllPages(List<FragmentInfo> pages) {
        for (FragmentInfo page : pages)
            addPage(page);
    }

    public void addPage(Class<?> clss, String tag, Bundle args) {
        addPage(clss, tag, args, null);
    }

    public void addPage(Class<?> clss, String tag, Bundle args, String title) {
        addPage(new FragmentInfo(clss, tag, args, title));
    }

    private static String buildFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    public void addPage(FragmentInfo info) {
        // Picks up a fragment already registered under this tag, if there is one, before the page
        // is listed.
        info.fragment = fragmentManager.findFragmentByTag(info.tag);
        fragmentInfos.add(info);
        notifyDataSetChanged();
    }

    public void clear() {
        fragmentInfos.clear();
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null)
            currentTransaction = fragmentManager.beginTransaction();
        // Detach keeps the fragment in the manager. A later instantiateItem with the same tag then
        // finds it and attaches it again instead of creating a new one.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // Executing pending transactions right away gives the added or attached fragments
            // their views before the pager matches views to items.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public int getCount() {
        return fragmentInfos.size();
    }

    /**
     * Every item is looked up again after a change, so new pages get their own fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public Fragment getItem(FragmentInfo info) {
        // Always creates a new instance from the class name and args, and records it on the info,
        // replacing any earlier fragment.
        info.fragment = Fragment.instantiate(context, info.clss.getName(), info.args);
        return info.fragment;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentInfos.get(position).title;
    }

    public Fragment getPrimaryItem() {
        return primaryFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null)
            currentTransaction = fragmentManager.beginTransaction();
        FragmentInfo info = fragmentInfos.get(position);
        long id = getItemId(position);
        String tag =
                info.tag == null ? buildFragmentTag(container.getId(), id) : info.tag;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            fragment = getItem(info);
            currentTransaction.add(container.getId(), fragment, tag);
        }
        // Fragments other than the current primary start with menu and user-visible hint off.
        // setPrimaryItem later turns them on for the chosen one.
        if (fragment != primaryFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        dispatchFragmentInstance(fragment);
        return fragment;
    }

    public void upadteOptionMenu(int position) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An item matches a view only if that view is its fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public void setOnApplyFragmentListener(OnApplyFragmentListener listener) {
        applyFragmentListener = listener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Only a change of primary fragment updates the flags and notifies the listener, so
        // repeated calls for the same page do nothing.
        if (fragment != primaryFragment) {
            if (primaryFragment != null) {
                primaryFragment.setMenuVisibility(false);
                primaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primaryFragment = fragment;
            dispatchFragmentApply(fragment);
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    /**
     * onFragmentApply fires when a fragment becomes primary. onInstance fires for each fragment
     * instantiateItem returns, whether attached again or newly added.
     */
    public interface OnApplyFragmentListener {
        void onFragmentApply(Fragment fragment);

        void onInstance(Fragment instance);
    }

}
