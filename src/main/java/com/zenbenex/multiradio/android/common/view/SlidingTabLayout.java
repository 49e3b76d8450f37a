/*
 * Builds one tab view per ViewPager page inside a TabStrip and keeps tabs and pager in step both
 * ways. A tap goes through TabClickListener to setCurrentItem. InternalPageChangeListener handles
 * the pager's scroll, select and state events: it moves the strip's indicator, scrolls this view
 * toward the tab and marks the selected tab. It then forwards each event to the caller's listener.
 * Call setCustomTabView before setViewPager for the custom layout to be used. refreshTabs must run
 * again whenever the adapter's pages change.
 */
package com.zenbenex.multiradio.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontal strip of tabs bound to a ViewPager: one tab per page, titled with the page title.
 * The selected tab is underlined in the colorizer's indicator color, with dividers in its divider
 * color. Tapping a tab selects its page, and the pager's page events are passed on to the listener
 * set with setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator and divider colors for the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width when the tabs need less than the view offers.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        // A HorizontalScrollView holds a single child, so tabs are added to the strip, never to
        // this view.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Tabs are inflated from this layout, and the page title goes into its text view. Applies to
     * tabs built afterwards, by setViewPager or refreshTabs.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // onDraw reads the colorizer on every pass, so invalidate repaints with the new colors at
        // once.
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // A null pager registers nothing, and refreshTabs then leaves the strip empty.
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalPageChangeListener());
        }
        refreshTabs();
    }

    /**
     * Rebuilds the tabs from the pager's current pages.
     */
    public void refreshTabs() {
        // Old tabs go first, so a missing pager or adapter leaves no tabs at all.
        tabStrip.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            // A layout id of 0 means no custom layout was set, so a default TextView is built
            // instead.
            if (tabViewLayoutId != 0) {
                tabView = inflater.inflate(tabViewLayoutId, tabStrip, false);
                titleView = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                titleView = createDefaultTabView(getContext());
                tabView = titleView;
            }
            // The custom layout may lack the text view; the tab then has no title but still
            // selects its page.
            if (titleView != null) {
                titleView.setText(adapter.getPageTitle(i));
            }
            // Each listener captures its own index i, and rebuilding the tabs rebuilds the
            // listeners with them.
            tabView.setOnClickListener(new TabClickListener(i));
            tabStrip.addView(tabView);
        }
        int current = viewPager.getCurrentItem();
        // Places the indicator on the pager's current page with no sliding offset, then marks that
        // tab selected.
        tabStrip.onPageChanged(current, 0f);
        selectTab(current);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Brings the current page's tab back into view whenever the view is attached.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // 16 dp in pixels; at density 2.0 this gives 32 px of padding on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Exactly one tab ends up selected, or none when position matches no tab.
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int position, int positionOffset) {
        // getChildAt returns null for an index outside the children, so a missing tab leaves the
        // scroll as it is.
        View selectedChild = tabStrip.getChildAt(position);
        if (selectedChild != null) {
            // Aligns the tab's left edge with this view's left edge, plus the pixels the pager has
            // slid toward the next page; scrollTo clamps to the content.
            scrollTo(selectedChild.getLeft() + positionOffset, 0);
        }
    }

    private class TabClickListener implements View.OnClickListener {
        final int position;

        TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only moves the pager; the strip updates from the pager's callbacks, not here.
            viewPager.setCurrentItem(position);
        }
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * The last state the pager reported; it starts at 0, which is SCROLL_STATE_IDLE.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions with no tab, for example before refreshTabs has built them, skip the
            // strip, but the caller is still told.
            if (position < tabStrip.getChildCount()) {
                tabStrip.onPageChanged(position, positionOffset);
                View selectedTab = tabStrip.getChildAt(position);
                // A pager halfway past a 200 px tab (offset 0.5) scrolls 100 px beyond that tab's
                // left edge.
                scrollToTab(position, (int) (positionOffset * selectedTab.getWidth()));
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already moves the indicator; only a change
            // made with no scrolling needs it placed here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            selectTab(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row of tab views. It draws the indicator under the selected tab, sliding with the pager,
     * and the dividers between tabs.
     */
    private static class TabStrip extends LinearLayout {
        private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
        private static final int DEFAULT_DIVIDER_COLOR = 0x20000000;

        private final Paint paint = new Paint();
        private final int indicatorThickness;
        private final int dividerThickness;
        TabColorizer colorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default because it draws nothing of its own; without
            // this line the indicator and dividers would never show.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            indicatorThickness = (int) (3 * density);
            // At least 1 px, so dividers stay visible at densities below 1.
            dividerThickness = Math.max(1, (int) density);
        }

        void onPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();

            // Without a tab at selectedPosition no indicator is drawn, only the dividers.
            if (childCount > 0 && selectedPosition < childCount) {
                View selectedTab = getChildAt(selectedPosition);
                int left = selectedTab.getLeft();
                int right = selectedTab.getRight();
                int color = colorizer != null ? colorizer.getIndicatorColor(selectedPosition)
                        : DEFAULT_INDICATOR_COLOR;

                // Blends toward the next tab while the pager sits between pages; the last tab has
                // no next tab to blend toward.
                if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                    View nextTab = getChildAt(selectedPosition + 1);
                    // With offset 0.25, a current left of 0 and a next left of 200, this gives
                    // 0.25*200 + 0.75*0 = 50.
                    left = (int) (selectionOffset * nextTab.getLeft() + (1f - selectionOffset) * left);
                    right = (int) (selectionOffset * nextTab.getRight() + (1f - selectionOffset) * right);
                }

                paint.setColor(color);
                // A bar indicatorThickness high, along the strip's bottom edge.
                canvas.drawRect(left, height - indicatorThickness, right, height, paint);
            }

            // Dividers are half the strip's height and centred: a height of 48 gives 24 px tall,
            // starting at 12.
            int dividerHeight = height / 2;
            int top = (height - dividerHeight) / 2;
            // One divider at the right edge of every tab except the last.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(colorizer != null ? colorizer.getDividerColor(i) : DEFAULT_DIVIDER_COLOR);
                canvas.drawRect(child.getRight(), top, child.getRight() + dividerThickness,
                        top + dividerHeight, paint);
            }
        }
    }
}
