/*
 * Keeps the service's list of recorded media, built from the stored playlist file paths. The list
 * comes from RecordsUtils, is sorted in place by the saved sort type, defaulting to addition time,
 * and each update caches it, hands it to the service as a set-playlist command and broadcasts it.
 * A request action rebroadcasts the cached list, and a rescan action rebuilds it from the stored
 * paths. The constructor reads the section title before its first rescan because every update
 * passes that title along.
 */
package com.zenbenex.multiradio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zenbenex.radiostreaming.handlers.MediaData;
import com.zenbenex.radiostreaming.handlers.ServiceHandler;
import com.zenbenex.radiostreaming.service.MultiService;
import com.zenbenex.radiostreaming.utils.PlayListSorter;
import com.zenbenex.radiostreaming.utils.RecordsUtils;
import com.multiradio.R;

import java.io.Serializable;
import java.util.List;

public class MediaListHandler implements ServiceHandler {
    public static final String FIELD_MEDIA_LIST = "com.zenbenex.radiostreaming.FIELD_MEDIA_LIST";
    /**
     * Actions are package-relative suffixes; senders put the package name in front, as
     * broadcastMediaList and the service's rescan request do.
     */
    public static final String ACTION_REQUEST_MEDIA_LIST =
            ".ACTION_REQUEST_MEDIA_LIST";
    public static final String ACTION_RESCAN_MEDIA_LIST =
            ".ACTION_RESCAN_MEDIA_LIST";
    public static final String EVENT_MEDIA_LIST = ".EVENT_MEDIA_LIST";

    Handler handler = new Handler();
    private Service service;

    private List<MediaData> mediaList;

    /**
     * Nothing is sent until a list has been built, so a request before that, or after a failed
     * build, stays unanswered.
     */
    private void broadcastCurrentList() {
        if (mediaList != null) {
            broadcastMediaList(mediaList);
        }
    }

    private void sendPlaylistCommand(List<MediaData> mediaList, String sectionTitle) {
        Intent intent = new Intent();
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYLIST", (Serializable) mediaList);
        intent.putExtra("com.zenbenex.radiostreaming.FIELD_MEDIA_PLAYLIST_NAME", sectionTitle);
        intent.setAction(
                service.getPackageName() + ".ACTION_MEDIA_SET_PLAYLIST"
        );
        // Calls the service's onStartCommand directly with zero flags and start id, so the command
        // runs within this call instead of being queued through startService.
        service.onStartCommand(intent, 0, 0);
    }

    @Override
    public void handleMessage(Intent intent) {
        String action = MultiService.filterActionByPackage(intent.getAction(), service);
        // Any other action falls through the switch and is ignored.
        switch (action) {
            case ACTION_REQUEST_MEDIA_LIST:
                broadcastCurrentList();
                break;
            case ACTION_RESCAN_MEDIA_LIST:
                onRescanRequested(intent);
                break;
        }
    }

    public List<MediaData> loadPlaylist() {
        String[] playlistFiles = MediaPlaylistSettings.loadPlaylistFiles(service);
        return buildPlaylist(service, playlistFiles);
    }

    @Override
    public void onSendBroadcast(Intent intent) {}

    @Override
    public void release() {}

    public void rescanPlaylist() {
        // Rereads the stored file paths each time, so paths saved through setPlaylist are picked
        // up.
        updatePlaylist(loadPlaylist(), sectionTitle);
    }

    public void setPlaylist(Context context, String[] files) {
        // A null array is ignored completely; nothing is saved, rebuilt or broadcast.
        if (files != null) {
            MediaPlaylistSettings.savePlaylistFiles(context, files);
            updatePlaylist(buildPlaylist(context, files), sectionTitle);
        }
    }
    private String sectionTitle;

    public MediaListHandler(Service service) {
        this.service = service;
        // Must be set before rescanPlaylist, which sends this title with the first playlist.
        sectionTitle = service.getString(R.string.section_tracks);
        rescanPlaylist();
    }

    private void onRescanRequested(Intent intent) {
        rescanPlaylist();
    }

    private void broadcastMediaList(List<MediaData> mediaList) {
        Intent intent = new Intent();
        intent.setAction(service.getPackageName() + EVENT_MEDIA_LIST);
        intent.putExtra(FIELD_MEDIA_LIST, (Serializable) mediaList);
        service.sendBroadcast(intent);
    }

    /**
     * Returns null when no paths are given or RecordsUtils yields no list; otherwise the returned
     * list is the one sorted in place.
     */
    private static List<MediaData> buildPlaylist(Context context, String[] files) {
        if (files != null) {
            List<MediaData> records = RecordsUtils.getRecordsList(files);
            if (records != null) {
                int sortingType = MediaPlaylistSettings.loadPlaylistSortingType(
                        context,
                        PlayListSorter.SORT_BY_ADDITION_TIME
                );
                PlayListSorter.sortPlayList(records, sortingType, null);
                return records;
            }
        }
        return null;
    }

    /**
     * A null list is also cached, sent and broadcast here, unlike broadcastCurrentList, which
     * skips null.
     */
    private void updatePlaylist(List<MediaData> mediaList, String sectionTitle) {
        this.mediaList = mediaList;
        sendPlaylistCommand(mediaList, sectionTitle);
        broadcastMediaList(mediaList);
    }
}
