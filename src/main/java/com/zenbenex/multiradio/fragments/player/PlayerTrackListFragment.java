/*
 * Shows the media list reported by AppMediaHelper in a paged list and marks the track that is
 * playing. onStart asks the helper for status, playback data and the list, and the answers come
 * back through the AppMediaEventListener callbacks. The first list received is stored in
 * mediaList, which TrackPageLoadListener hands to the adapter as its only page. Playback data
 * records the current track's creationTime and position and scrolls there, and each getView checks
 * the row whose item matches that time while the status is PLAY. Tapping a row stops it if it is
 * active and otherwise starts playback at that position.
 */
package com.zenbenex.multiradio.fragments.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenbenex.multiradio.adapters.helpers.PlayerListViewHelper;
import com.zenbenex.multiradio.service.helpers.AppMediaHelper;
import com.zenbenex.multiradio.service.helpers.AppMediaHelper.AppMediaEventListener;
import com.zenbenex.radio.adapters.PageLoadingStateListener;
import com.zenbenex.radio.adapters.PagedAdapter;
import com.zenbenex.radio.pageloading.PageLoadListener;
import com.zenbenex.radiostreaming.handlers.MediaData;
import com.zenbenex.radiostreaming.handlers.TrackPlayerHandler;
import com.zenbenex.radiostreaming.handlers.TrackPlayerHandler.MediaPlaybackData;
import com.zenbenex.radiostreaming.handlers.TrackPlayerHandler.MediaPlaybackStatus;
import com.multiradio.R;

import java.util.List;

public class PlayerTrackListFragment extends ListFragment implements
        AppMediaEventListener, PageLoadingStateListener {

    private PlayerPagedAdapter adapter;
    private AppMediaHelper mediaHelper;
    private TrackPlayerHandler.MediaPlaybackStatus playbackStatus;
    /**
     * -1 until playback data names a current track; rows are matched by this creationTime, not by
     * their position.
     */
    private long currentCreationTime = -1;
    private ListView listView;
    private PageLoadListener<MediaData> pageListener;
    List<MediaData> mediaList = null;
    /**
     * List index of the current track, kept so the list can scroll there again once items load; -1
     * means none yet.
     */
    private int currentPosition = -1;

    public PageLoadListener<MediaData> getPageListener() {
        return pageListener;
    }

    /**
     * A paused or stopped track is never active, so tapping it starts playback instead of stopping
     * it.
     */
    public boolean isMediaActive(MediaData data) {
        return data.creationTime == currentCreationTime
                && playbackStatus == TrackPlayerHandler.MediaPlaybackStatus.PLAYBACK_STATUS_PLAY;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mediaHelper = new AppMediaHelper(activity, this);
        pageListener = new TrackPageLoadListener(this);
        // Pages hold 10 items, and this fragment also receives the adapter's loading-state
        // callbacks.
        adapter = new PlayerPagedAdapter(getActivity(), pageListener, 10, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mediaHelper.unregister();
    }

    @Override
    public void onItemCountChange(int newItemCount) {
        // Playback data can arrive before any rows exist, and then scrollToItem ignores the
        // position; this retries once the adapter has items.
        if (newItemCount > 0 && currentPosition != -1) {
            scrollToItem(currentPosition);
        }
    }

    protected void onMediaItemClick(int position) {
        MediaData data = adapter.getItem(position);
        if (isMediaActive(data)) {
            mediaHelper.stopMediaPlayback();
        } else {
            mediaHelper.startMediaPlayback(position);
        }
    }

    @Override
    public void onMediaList(List<MediaData> mediaList) {
        // Only the first list is kept, and later lists are ignored for the life of this fragment.
        if (this.mediaList == null) {
            this.mediaList = mediaList;
            adapter.clear();
        }
    }

    @Override
    public void onMediaError(Exception e) {
    }

    @Override
    public void onMediaPosition(int mediaLength, int currentPosition) {
    }

    @Override
    public void onPlaybackData(MediaPlaybackData data) {
        MediaData media = data.currentMedia;
        // Without a current track the previous time and position stay, but the rows are still
        // redrawn.
        if (media != null) {
            currentCreationTime = media.creationTime;
            currentPosition = data.currentPosition;
            scrollToItem(currentPosition);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackStatus(MediaPlaybackStatus status) {
        playbackStatus = status;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        mediaHelper.requestMediaPlaybackStatus();
        mediaHelper.requestMediaPlaybackData();
        mediaHelper.requestMediaList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(adapter);
        listView = getListView();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        listView.setOnItemClickListener(new TrackItemClickListener(this));
        listView.setDivider(null);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    private void scrollToItem(int scrollToPosition) {
        if (adapter != null) {
            // Positions outside the loaded rows are skipped, e.g. position 12 while only 10 items
            // are loaded.
            if (scrollToPosition < adapter.getCount() && scrollToPosition >= 0) {
                listView.requestFocusFromTouch();
                listView.setSelection(scrollToPosition);
            }
        }
    }

    public class PlayerPagedAdapter extends PagedAdapter<MediaData> {

        public PlayerPagedAdapter(Context context,
                PageLoadListener<MediaData> dataLoader, int pageSize,
                PageLoadingStateListener listener) {
            super(context, dataLoader, pageSize, listener);
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MediaData item = getItem(position);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ListView listView = (ListView) parent;
            // Setting the checked state on every bind makes the single-choice list highlight only
            // the active track and clears the mark on rows that are no longer active.
            boolean checked = isMediaActive(item);
            listView.setItemChecked(position, checked);
            return PlayerListViewHelper.getMediaView(inflater,
                    R.layout.list_item_track_player, convertView, parent, item);
        }

    }

    @Override
    public void onStartLoading() {

    }

    @Override
    public void onStopLoading(int count) {

    }
}
