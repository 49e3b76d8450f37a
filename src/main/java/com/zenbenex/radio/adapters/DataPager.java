/*
 * Loads list data page by page as the user scrolls. Each scroll event checks how far the visible
 * window plus a page of lookahead reaches. When that passes the loaded count and no load is
 * running, a background thread asks the PageLoadListener for the next page. Results are posted
 * back through a Handler, appended to the items list and announced to the DataPageAdapter and the
 * optional PageLoadingStateListener. A null page is retried, and the first empty page stops paging
 * until clear or resetLoader.
 */
package com.zenbenex.radio.adapters;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.AbsListView;

import com.zenbenex.radio.pageloading.PageLoadListener;

import java.util.ArrayList;
import java.util.List;

public class DataPager<T> implements AbsListView.OnScrollListener {

    /**
     * A null page is retried right away up to this many times, so one request makes at most four
     * load calls.
     */
    private static final int TRIALS_COUNT = 3;

    private DataPageAdapter<T> dataPageAdapter;
    private PageLoadListener<T> loadListener;
    private List<T> items;
    private int pageLimit;
    private PageLoadingStateListener pageLoadingStateListener;

    /**
     * Set when a request starts and cleared after its page is appended or given up, so only one
     * request runs at a time.
     */
    private boolean isLoading;
    /**
     * Created with the constructing thread's Looper, so the pager must be built on a thread that
     * has one, normally the UI thread; posted work runs there.
     */
    private Handler handler = new Handler();
    /**
     * Set once a page comes back empty; it blocks further requests until resetLoader or clear.
     */
    private boolean stopped = false;

    public DataPager(@NonNull DataPageAdapter<T> dataPageAdapter, @NonNull PageLoadListener<T> loadListener, @NonNull List<T> items, int pageLimit, @Nullable PageLoadingStateListener pageLoadingStateListener) {
        this.dataPageAdapter = dataPageAdapter;
        this.loadListener = loadListener;
        // The list reference is kept, and the list grows in place as pages arrive.
        this.items = items;
        this.pageLimit = pageLimit;
        this.pageLoadingStateListener = pageLoadingStateListener;
        // Items given up front are reported at once, as if a load had started and produced them.
        int count = getCount();
        if (count > 0 && pageLoadingStateListener != null) {
            pageLoadingStateListener.onStartLoading();
            pageLoadingStateListener.onItemCountChange(count);
        }
    }

    private int getCount() {
        return items.size();
    }


    public DataPager(DataPageAdapter<T> adapter, PageLoadListener<T> loadListener, int pageLimit, PageLoadingStateListener pageLoadingStateListener) {
        this(adapter, loadListener, new ArrayList<T>(), pageLimit, pageLoadingStateListener);
    }

    public PageLoadListener<T> getLoadListener() {
        return loadListener;
    }

    public void processScrolling(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 10, 8 visible and page limit 20 give 38. With 30 items loaded
        // this exceeds the count, so 20 items are requested from offset 30. The count comes from
        // items, not from totalItemCount.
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
     * Each call starts its own thread, so the listener's load runs off the calling thread and may
     * block.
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
                            // Appending on the handler thread keeps the items list and the adapter
                            // changes on one thread. A page from before a clear is dropped.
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
                // Retries happen at once. Example: trials 3, 2 and 1 log retries 1, 2 and 3 of 3.
                // At 0, isLoading is cleared without setting stopped, so a later scroll can try
                // again.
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
     * Runs on the loader thread; the listener hears the final count on the handler's thread.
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

    /**
     * After the adapter and the list are emptied, the flags are reset so processScrolling(0, 0, 0)
     * can request the first page at once. Its boundary is pageLimit against a count of 0, so this
     * happens whenever pageLimit is above 0.
     */
    public void clear() {
        dataPageAdapter.clear();
        items.clear();
        resetLoader();
        isLoading = false;
        processScrolling(0, 0, 0);
    }

    public void resetLoader() {
        stopped = false;
    }

    /**
     * Called on the handler's thread for loaded pages; it can also be called directly to add items
     * without a load.
     */
    public void append(List<T> dataList) {
        items.addAll(dataList);
        dataPageAdapter.onDataAppended(dataList);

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
     * Loading is driven only by onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Receives the same changes made to the pager's item list, so the view can mirror them.
     */
    public interface DataPageAdapter<T> {
        void clear();
        void onDataAppended(List<T> dataList);
    }
}
