/*
 * An ArrayAdapter that fills itself page by page as its list scrolls, keeping items in the
 * adapter's own storage. Scroll events compare the visible window plus a page of lookahead with
 * the current count. When more is needed and no load is running, a background thread calls the
 * PageLoadListener. Pages are posted back through a Handler and appended with a single change
 * notification. Null pages are retried, and an empty page stops paging until clear or resetLoader.
 */
package com.zenbenex.radio.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.zenbenex.radio.pageloading.PageLoadListener;

import java.util.ArrayList;
import java.util.List;

public class PagedAdapter<T> extends ArrayAdapter<T> implements AbsListView.OnScrollListener {

    private static final int TRIALS_COUNT = 3;

    private PageLoadListener<T> loadListener;
    private int pageLimit;
    private PageLoadingStateListener pageLoadingStateListener;

    /**
     * volatile because the loader thread writes these flags while scroll callbacks read them on
     * the UI thread.
     */
    private volatile boolean isLoading;
    /**
     * Bound to the Looper of the thread constructing the adapter; appends and the stop report run
     * there.
     */
    private Handler handler = new Handler();
    private volatile boolean stopped = false;

    public PagedAdapter(Context context, PageLoadListener<T> loadListener, List<T> items, int pageLimit, @Nullable PageLoadingStateListener pageLoadingStateListener) {
        // items becomes the ArrayAdapter's backing list, so getCount and add work on it directly.
        super(context, 0, items);

        this.loadListener = loadListener;
        this.pageLimit = pageLimit;
        this.pageLoadingStateListener = pageLoadingStateListener;
        // Preloaded items are reported at once, as a started load with this count.
        int count = getCount();
        if (count > 0 && pageLoadingStateListener != null) {
            pageLoadingStateListener.onStartLoading();
            pageLoadingStateListener.onItemCountChange(count);
        }
    }

    public PagedAdapter(Context context, PageLoadListener<T> loadListener, int pageLimit, PageLoadingStateListener pageLoadingStateListener) {
        this(context, loadListener, new ArrayList<T>(), pageLimit, pageLoadingStateListener);
    }

    public PageLoadListener<T> getLoadListener() {
        return loadListener;
    }

    public void processScrolling(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 0, 12 visible and page limit 25 give 37. With 0 items that passes
        // the count, so onStartLoading fires and 25 items are requested from offset 0.
        int loadPageBoundary = firstVisibleItem + visibleItemCount + pageLimit;
        int count = getCount();
        if (loadPageBoundary > count && !isLoading && !stopped) {
            isLoading = true;
            if (pageLoadingStateListener != null && count == 0) {
                pageLoadingStateListener.onStartLoading();
            }
            requestData(pageLimit, count);
        }
    }

    /**
     * One new thread per request; load is called off the UI thread and may block.
     */
    public void requestData(final int limit, final int offset) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadData(limit, offset);
            }
        });
        thread.start();
    }

    private void loadData(final int limit, final int offset) {
        loadData(limit, offset, TRIALS_COUNT);
    }

    private void loadData(final int limit, final int offset, int trials) {
        if (loadListener != null) {
            Log.i("PagedAdapter", "start loading " + limit + " " + offset);
            final List<T> dataList = loadListener.load(limit, offset);
            if (dataList != null) {
                if (dataList.size() != 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the handler thread because the adapter's list must change on
                            // the UI thread. A page from before a clear no longer fits and is dropped.
                            if (offset == getCount())
                                append(dataList);
                            isLoading = false;
                        }
                    });
                } else {
                    stopLoading();
                }
            } else {
                Log.e("PagedAdapter", "dataList is null");
                // Up to three immediate retries follow the first null. Once they run out, only
                // isLoading is cleared, so the next scroll past the boundary tries again.
                if (trials > 0) {
                    int trial = TRIALS_COUNT - trials + 1;
                    Log.e("PagedAdapter", "retrying " + trial + " of " + TRIALS_COUNT);
                    loadData(limit, offset, --trials);
                } else {
                    Log.e("PagedAdapter", "stop loading");
                    isLoading = false;
                }
            }
        }
    }

    /**
     * Runs on the loader thread; the final count is read and reported on the handler's thread.
     */
    private void stopLoading() {
        stopped = true;
        isLoading = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pageLoadingStateListener != null) {
                    int count = getCount();
                    pageLoadingStateListener.onStopLoading(count);
                }
            }
        });
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void clear() {
        // super.clear empties the items. With the flags reset, processScrolling(0, 0, 0) then
        // requests the first page whenever pageLimit is above 0.
        super.clear();
        resetLoader();
        isLoading = false;
        processScrolling(0, 0, 0);
    }

    public void resetLoader() {
        stopped = false;
    }

    public void append(List<T> dataList) {
        // Turning notification off makes each add silent, so a page of any size causes one
        // notifyDataSetChanged instead of one per item.
        setNotifyOnChange(false);
        for (T line : dataList) {
            add(line);
        }
        setNotifyOnChange(true);
        notifyDataSetChanged();

        // The listener gets the count after the whole page is in.
        if (pageLoadingStateListener != null) {
            int count = getCount();
            pageLoadingStateListener.onItemCountChange(count);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        processScrolling(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Only onScroll drives loading.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
