/*
 * Shows pages in a ViewPager with a row of indicator buttons and advances the pages automatically.
 * Setting an adapter builds one indicator per page. With more than one page, it posts
 * SlideViewAutoScroller on the shared handler after 2000 ms, and that runnable posts itself again
 * until the view is detached. A touch on the pager sets isTouched, which the scroller checks
 * before each advance.
 */
package com.zenbenex.multiradio.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zenbenex.multiradio.adapters.FragmentInfo;
import com.zenbenex.multiradio.adapters.FragmentPagerAdapter;
import com.multiradio.R;

import java.util.List;

@SuppressWarnings({"unused", "rawtypes", "unchecked"})
public class SlideView extends FrameLayout {

    public interface OnImageClickListener {
        public void onImageClick(int index);
    }

    // Shared with SlideViewAutoScroller, which posts this same runnable back onto this handler.
    Handler handler = new Handler();
    Runnable slideRunnable = new SlideViewAutoScroller(SlideView.this);
    // Set by SlideViewTouchListener; while it is true, the scroller skips advancing but keeps
    // rescheduling.
    protected boolean isTouched;
    ViewPager viewPager;
    private SlideIndicatorGroup indicatorGroup;
    private FragmentPagerAdapter adapter;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View container = LayoutInflater.from(context).inflate(R.layout.lay_slide_container, this);

        viewPager = (ViewPager) container.findViewById(R.id.viewPager);
        viewPager.setOnTouchListener(new SlideViewTouchListener(SlideView.this));
        viewPager.setOnPageChangeListener(new SlideViewPageChangeListener(this));

        indicatorGroup = (SlideIndicatorGroup) container.findViewById(R.id.indicatorGroup);
    }

    // Needs a FragmentPagerAdapter set earlier through setAdapter, because adapter is only
    // assigned there.
    public void addSlides(List<FragmentInfo> fragments) {
        adapter.addAllPages(fragments);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-posting scroller, which would otherwise keep running after the view
        // leaves the window.
        handler.removeCallbacks(slideRunnable);
    }

    protected void onSlideSelected(int index) {
        selectIndicator(index);
    }

    public void setAdapter(PagerAdapter pagerAdapter) {
        viewPager.setAdapter(pagerAdapter);
        if (pagerAdapter instanceof FragmentPagerAdapter)
            adapter = (FragmentPagerAdapter) pagerAdapter;
        // The indicators are rebuilt for the new page count, with the first one checked.
        indicatorGroup.setupImageIndicators(pagerAdapter.getCount(), 0);
        if (viewPager.getAdapter().getCount() > 1) {
            viewPager.setCurrentItem(0);
            // Removing before posting keeps a single pending scroll even when setAdapter is called
            // more than once.
            handler.removeCallbacks(slideRunnable);
            handler.postDelayed(slideRunnable, 2000);
        }
    }

    // Indicator ids equal page positions, so the position checks the matching button.
    void selectIndicator(int position) {
        indicatorGroup.checkInicator(position);
    }

}
