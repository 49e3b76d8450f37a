/*
 * Abstract base fragment that pairs a TabHost with a ViewPager, so picking a tab and swiping a
 * page stay in step. onViewCreated builds both from the subclass's layout ids, calls
 * onTabsInserting so the subclass can add tabs and pages, then restores the saved tab index. A tab
 * change calls onTabChanged, which moves the pager; a page change calls onPageSelected, which
 * moves the tab, hides the keyboard and clears the child back stack. Tab and page indices match
 * only when tabs and pages are added in the same order.
 */
package com.zenbenex.multiradio.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zenbenex.multiradio.adapters.FragmentPagerAdapter;

@SuppressWarnings("deprecation")
public abstract class TabbedFragment extends Fragment implements ViewPager.OnPageChangeListener,
        TabHost.OnTabChangeListener {

    /**
     * pagerAdapter, tabHost and viewPager stay null until onViewCreated, so methods that use them
     * without a null check fail if called earlier.
     */
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Written only in onViewCreated; the live tab index is always read back from tabHost.
     */
    private int selectedTab;
    private TabContentFactory tabContentFactory;
    private TabHost tabHost;
    private ViewPager viewPager;

    /**
     * Tabs show no content of their own because pages live in the ViewPager. Each tab therefore
     * gets an empty View with zero minimum size.
     */
    class TabContentFactory implements TabHost.TabContentFactory {
        private final Context context;

        public TabContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            final View view = new View(context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    /**
     * Every tab shares the empty content factory. After each add, the strip is hidden with one tab
     * and shown from two on: a count of 1 gives GONE, 2 gives VISIBLE.
     */
    private void addTabSpec(final TabHost.TabSpec tabSpec) {
        tabSpec.setContent(tabContentFactory);
        tabHost.addTab(tabSpec);
        setTabWidgetVisibility(tabHost.getTabWidget().getTabCount() > 1 ? View.VISIBLE : View.GONE);
    }

    private void initTabHost(final View mainView) {
        tabContentFactory = new TabContentFactory(getActivity());

        tabHost = (TabHost) mainView.findViewById(android.R.id.tabhost);
        // setup is required before adding tabs when a TabHost is found by id rather than hosted by
        // a TabActivity.
        tabHost.setup();
        tabHost.setOnTabChangedListener(this);
        final TabWidget tabWidget = tabHost.getTabWidget();
        tabWidget.setStripEnabled(false);
        tabWidget.setDividerDrawable(null);
    }

    private void initViewPager(final View mainView) {
        viewPager = (ViewPager) mainView.findViewById(getViewPagerResId());
        // Pages are child fragments of this fragment, so they are managed through
        // getChildFragmentManager.
        pagerAdapter = new FragmentPagerAdapter(getActivity(), getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Inflates the indicator with no parent, so its root has no layout params. In that case it
     * gets match-parent params with weight 1, so tabs share the strip equally. The icon and title
     * views are found by platform ids and each is hidden when its value is null. The title
     * TextView is stored as the view's tag.
     */
    protected View createTabLayout(final int tabLayoutResId, final String title, final Drawable icon) {
        ImageView imageView;
        TextView textView;
        View view;

        view = LayoutInflater.from(getActivity()).inflate(tabLayoutResId, null);

        if (view.getLayoutParams() == null) {
            final LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            layoutParams.setMargins(0, 0, 0, 0);
            view.setLayoutParams(layoutParams);
        }

        imageView = (ImageView) view.findViewById(android.R.id.icon);
        textView = (TextView) view.findViewById(android.R.id.title);
        view.setTag(textView);

        if (textView != null) {
            // The text is set even when title is null, clearing any text from the layout before
            // the view is hidden.
            textView.setText(title);
            if (title != null) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }

        if (imageView != null) {
            if (icon != null) {
                imageView.setImageDrawable(icon);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Returns null before the tab host exists; the index is passed to TabWidget without a range
     * check.
     */
    public View getChildTabViewAt(int index) {
        if (tabHost != null) {
            return tabHost.getTabWidget().getChildTabViewAt(index);
        }
        return null;
    }

    /**
     * The window token comes from the activity's focused view; with nothing focused, no call is
     * made.
     */
    private void hideKeyboard() {
        final InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            // Hide the keyboard
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Goes through TabHost, so when the index differs from the current tab, onTabChanged fires and
     * the pager follows.
     */
    public void setCurrentTab(int index) {
        tabHost.setCurrentTab(index);
    }

    /**
     * Only moves the tab widget's highlight. TabHost's current tab is left alone and onTabChanged
     * does not fire, so the pager stays put.
     */
    public void setCurrentTabSilently(int index) {
        tabHost.getTabWidget().setCurrentTab(index);
    }

    /**
     * Needs pagerAdapter, so it must be called after onViewCreated.
     */
    public void setOnApplyFragmentListener(FragmentPagerAdapter.OnApplyFragmentListener listener) {
        pagerAdapter.setOnApplyFragmentListener(listener);
    }

    public void setTabWidgetVisibility(final int visibility) {
        tabHost.getTabWidget().setVisibility(visibility);
    }

    /**
     * Adds an indicator with no pager page, then disables the last tab view, which is the one just
     * added, so tapping it does nothing. Because no page is added, any tab added after it is
     * offset by one from its page.
     */
    public void addDisabledTab(String tabname, Drawable icon) {
        addTabSpec(tabHost.newTabSpec("Tab" + tabHost.getTabWidget().getTabCount())
                .setIndicator(createTabLayout(tabname, icon)));

        if (tabHost != null) {
            final TabWidget widget = tabHost.getTabWidget();
            widget.getChildTabViewAt(widget.getTabCount() - 1).setEnabled(false);
        }
    }

    /**
     * Adds the tab and its page together, so tab index equals page index as long as every tab is
     * added this way. The other overloads pass a null icon and/or null args.
     */
    public void addFragmentTab(String tabname, Drawable icon,
                               Class<?> fragmentClass, String title, Bundle args) {
        addTab(tabname, icon);
        addPage(fragmentClass, title, args);
    }

    public void addFragmentTab(String tabname, Drawable icon, Class<?> fragmentClass, String title) {
        addFragmentTab(tabname, icon, fragmentClass, title, null);
    }

    public void addFragmentTab(String tabname, Class<?> fragmentClass, String title, Bundle args) {
        addFragmentTab(tabname, null, fragmentClass, title, args);
    }

    public void addFragmentTab(String tabname, Class<?> fragmentClass, String title) {
        addFragmentTab(tabname, null, fragmentClass, title, null);
    }

    /**
     * Works on the FragmentTabHost passed in, not on this class's tabHost or pager, and gives the
     * fragment null arguments.
     */
    protected void addNewTab(FragmentTabHost tabHost, String tabTag, View view,
                             Class<?> fragmentClass) {
        tabHost.addTab(tabHost.newTabSpec(tabTag)
                .setIndicator(view), fragmentClass, null);
    }

    public void addPage(Class<?> fragmentClass, String title, Bundle args) {
        pagerAdapter.addPage(fragmentClass, title, args);
    }

    /**
     * Each tag is "Tab" plus the count before adding: the first tab is "Tab0", the second "Tab1".
     * onTabChanged ignores tags.
     */
    public void addTab(String title, Drawable icon) {
        addTabSpec(tabHost.newTabSpec("Tab" + tabHost.getTabWidget().getTabCount())
                .setIndicator(createTabLayout(title, icon)));
    }

    protected View createTabLayout(final String title, final Drawable icon) {
        return createTabLayout(getTabLayoutResId(), title, icon);
    }

    protected abstract int getMainLayoutResId();

    protected abstract int getTabLayoutResId();

    /**
     * Returns null before the pager adapter exists; otherwise it returns whatever the adapter
     * reports as its primary item.
     */
    public Fragment getCurrentPage() {
        return pagerAdapter != null ? pagerAdapter.getPrimaryItem() : null;
    }

    public int getCurrentTab() {
        return tabHost.getCurrentTab();
    }

    protected abstract int getViewPagerResId();

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getMainLayoutResId(), container, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Runs after a swipe. Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every
     * child back stack entry, discarding screens opened inside the previous page.
     */
    @Override
    public void onPageSelected(int position) {
        setCurrentTab(position);
        hideKeyboard();
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Stores the tab index under "tab_id", which onViewCreated reads back. Nothing is saved if the
     * view was never created.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabHost != null) {
            outState.putInt("tab_id", tabHost.getCurrentTab());
        }
    }

    /**
     * Ignores tabId and reads the index from the tab host, so tab tags need not encode position.
     */
    @Override
    public void onTabChanged(String tabId) {
        viewPager.setCurrentItem(getCurrentTab());
    }

    protected abstract void onTabsInserting();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTabHost(view);
        initViewPager(view);

        // Runs after both the tab host and the pager exist, so subclass calls to addTab and
        // addPage here work.
        onTabsInserting();

        selectedTab = 0;
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("tab_id", 0);
        }
        // Example: a saved tab_id of 2 selects the third tab, and onTabChanged moves the pager to
        // page 2. With no saved state, the first tab is used.
        tabHost.setCurrentTab(selectedTab);
    }
}
