/*
 * Shows recorded tracks in a list where the user can play, stop and delete them, and opens the
 * full player screen. On start it creates an AppMediaHelper, which reports playback status,
 * playback data and the media list back through the listener callbacks. onMediaList refills the
 * shared mediaList, which the adapter and TrackPageLoader both read. A row counts as active when
 * its creationTime matches the current media and the status is play, and each change to either
 * value redraws the rows. Deleting a track removes its file and its adapter entry, and an empty
 * list shows the empty text.
 */
package com.zenbenex.multiradio.fragments.sectiontracks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenbenex.multiradio.activities.SubActivity;
import com.zenbenex.multiradio.adapters.helpers.MediaViewHelper;
import com.zenbenex.multiradio.fragments.ExpandableFragment;
import com.zenbenex.multiradio.fragments.Utils;
import com.zenbenex.multiradio.fragments.player.container.PlayerTracksContainerFragment;
import com.zenbenex.multiradio.service.helpers.AppMediaHelper;
import com.zenbenex.radio.adapters.PageLoadingStateListener;
import com.zenbenex.radio.adapters.PagedAdapter;
import com.zenbenex.radio.pageloading.PageLoadListener;
import com.zenbenex.radiostreaming.handlers.MediaData;
import com.zenbenex.radiostreaming.handlers.TrackPlayerHandler;
import com.multiradio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SectionTracksFragment extends ExpandableFragment implements AppMediaHelper.AppMediaEventListener, PageLoadingStateListener {
    /**
     * Created in setupList over mediaList and null until the list view is built, which is why most
     * callers check it.
     */
    MediaListAdapter adapter;
    /**
     * A new helper is created in each onStart and unregistered in onStop.
     */
    AppMediaHelper   mediaHelper;
    private ListView listView;

    private TrackPlayerHandler.MediaPlaybackStatus playbackStatus;

    /**
     * Passed to the adapter when it is created and returned by TrackPageLoader for page zero.
     * onMediaList refills this object in place instead of replacing it.
     */
    List<MediaData> mediaList = new ArrayList<MediaData>();

    private View.OnClickListener mediaClickListener = new MediaTagClickListener(this);
    /**
     * Stays -1 until playback data arrives with a current media.
     */
    private long activeCreationTime;


    public SectionTracksFragment() {
        activeCreationTime = -1;
    }


    @Override
    protected AbsListView createMainListView(Context context) {
        ListView listView = new ListView(context);
        setupList(listView);
        return listView;
    }

    /**
     * Any status other than PLAYBACK_STATUS_PLAY makes every row inactive, even the current media.
     */
    public boolean isMediaActive(MediaData data) {
        return data.creationTime == activeCreationTime && playbackStatus == TrackPlayerHandler.MediaPlaybackStatus.PLAYBACK_STATUS_PLAY;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        // Only delete is handled here, and it uses info.id as the adapter position. Other items go
        // to the superclass.
        switch (menuItem.getItemId()) {
            case R.id.item_delete:
                removeItem(info.id);
                if(adapter.getCount() == 0){
                    ensureListView();
                }
                return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.contextual_menu, menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.section_tracks, menu);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void onExpandMenuClick() {
        // Opens the full track player as a SubActivity hosting PlayerTracksContainerFragment, with
        // the player section title and the tracks icon.
        SubActivity.startSubActivity(getActivity(), PlayerTracksContainerFragment.class.getName(), "track_player", null,
                R.string.section_player, R.drawable.ic_menu_tracks);
    }

    @Override
    public void onItemCountChange(int itemCount) {
        // The expand action is offered only while the list has at least one item.
        setExpandable(itemCount > 0);

    }

    protected void onListItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The row id is cast to int and used as the adapter position.
        playMedia(adapter.getItem((int) id));
    }

    /**
     * Acts as a toggle: clicking the item that is playing stops playback, and clicking any other
     * item starts playback at its adapter position.
     */
    protected void onMediaClick(MediaData mediaData) {
        if (adapter != null) {
            int pos = adapter.getPosition(mediaData);
            if (isMediaActive(mediaData)) {
                mediaHelper.stopMediaPlayback();
            } else {
                mediaHelper.startMediaPlayback(pos);
            }
        }
    }

    @Override
    public void onMediaError(Exception ex) {
    }

    @Override
    public void onMediaList(List<MediaData> list) {
        mediaList.clear();
        mediaList.addAll(list);
        adapter.notifyDataSetChanged();
        // Reuses the loading-finished path, so expandability and the empty text follow the new
        // size.
        onStopLoading(list.size());
    }

    @Override
    public void onMediaPosition(int duration, int position) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.expand:
                onExpandMenuClick();
                return true;
        }
        // Unhandled items return false and are not passed to the superclass.
        return false;
    }

    @Override
    public void onPlaybackData(TrackPlayerHandler.MediaPlaybackData playbackData) {
        // When no current media is reported, the last creationTime is kept, so the previous track
        // can still show as active.
        if (playbackData.currentMedia != null) {
            activeCreationTime = playbackData.currentMedia.creationTime;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlaybackStatus(TrackPlayerHandler.MediaPlaybackStatus status) {
        // Rows are redrawn because the active mark depends on this status.
        this.playbackStatus = status;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mediaHelper = new AppMediaHelper(getContext(), this);
        // The replies arrive through onPlaybackStatus and onPlaybackData, which set playbackStatus
        // and activeCreationTime.
        mediaHelper.requestMediaPlaybackStatus();
        mediaHelper.requestMediaPlaybackData();
        // The list request runs 200 ms later on the UI thread. listView must already be set by
        // setupList.
        listView.postDelayed(new MediaListRequester(this), 200);
    }

    @Override
    public void onStartLoading() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // The helper is null if the fragment stops before it has ever started.
        if (mediaHelper != null) {
            mediaHelper.unregister();
        }
    }

    @Override
    public void onStopLoading(int count) {
        setExpandable(count > 0);
        // A count of zero also shows the empty-list text.
        if(count == 0){
            ensureListView();
        }
    }

    protected void removeMedia(MediaData data) {
        // If the item is the one playing, playback is stopped first, using the same test as
        // isMediaActive but going through the static helper call with the context.
        if (activeCreationTime == data.creationTime && playbackStatus == TrackPlayerHandler.MediaPlaybackStatus.PLAYBACK_STATUS_PLAY) {
            AppMediaHelper.stopMediaPlayback(getContext());
        }
        // The adapter entry is removed only when the file existed and was deleted. A missing file
        // or a failed delete leaves the row in the list.
        File file = new File(data.path);
        if (file.exists()) {
            if (file.delete()) {
                if (adapter != null) {
                    adapter.remove(data);
                    updateExpandable();
                }
            }
        }
    }


    /**
     * Called from createMainListView. It stores the view that onStart's delayed request and
     * setListAdapter rely on.
     */
    protected void setupList(ListView listView) {
        this.listView = listView;

        listView.setOnItemClickListener(new TrackItemClickListener(this));

        Utils.setupRemoveContextAction(this, listView, new RemoveTracksListener(this));
        listView.setDivider(null);

        if (adapter != null) {
            setListAdapter(adapter);
        }

        // Each call builds and attaches a new adapter over mediaList, which replaces any adapter
        // attached just above.
        createAdapter(mediaList);
    }

    private void createAdapter(List<MediaData> list) {
        // Page size is 10. TrackPageLoader returns all of mediaList for the first page, so the
        // whole list arrives at once.
        adapter = new MediaListAdapter(getActivity(), createPageLoadListener(), list, 10, this);
        setListAdapter(adapter);
    }

    private void updateExpandable() {
        setExpandable(mediaList.size() > 0);
    }


    private PageLoadListener<MediaData> createPageLoadListener() {
        return new TrackPageLoader(this);
    }

    private void setListAdapter(MediaListAdapter adapter) {
        listView.setAdapter(adapter);
    }


    /**
     * Does nothing while the fragment has no view. Otherwise it shows the list area with the
     * empty-list label, and is called whenever the count reaches zero.
     */
    void ensureListView() {
        if(getView() != null){
            setListShown(true);
            setEmptyText(getResources().getString(R.string.label_record_list_is_empty));
        }
    }


    private void removeItem(long id) {
        if (adapter != null) {
            removeMedia(adapter.getItem((int) id));
        }
    }

    /**
     * Unlike onMediaClick, this never stops the active item, and it always opens the player screen
     * afterwards, even when there is no adapter.
     */
    private void playMedia(MediaData mediaData) {
        if (adapter != null) {
            int pos = adapter.getPosition(mediaData);
            if(!isMediaActive(mediaData)) {
                mediaHelper.startMediaPlayback(pos);
            }
        }
        onExpandMenuClick();
    }

    /**
     * Always false, and passed as the scrolling flag for every row that MediaViewHelper builds.
     */
    public boolean isScrolling(){
        return false;
    }


    /**
     * Paged adapter whose rows are built by MediaViewHelper, using the fragment's shared click
     * listener for the row control and an active flag taken from isMediaActive.
     */
    public class MediaListAdapter extends PagedAdapter<MediaData> {
        public MediaListAdapter(Context context, PageLoadListener<MediaData> mediaPageLoadListener, int pageSize, PageLoadingStateListener loadingStateListener) {
            super(context, mediaPageLoadListener, pageSize, loadingStateListener);
        }

        public MediaListAdapter(Context context, PageLoadListener<MediaData> mediaPageLoadListener, List<MediaData> data, int pageSize, PageLoadingStateListener loadingStateListener) {
            super(context, mediaPageLoadListener, data, pageSize, loadingStateListener);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            MediaData data = getItem(position);
            boolean active = SectionTracksFragment.this.isMediaActive(data);
            boolean isScrolling = SectionTracksFragment.this.isScrolling();
            return MediaViewHelper.getMediaView(inflater, R.layout.list_item_track, convertView, parent, data, active, isScrolling, mediaClickListener);
        }
    }
}
