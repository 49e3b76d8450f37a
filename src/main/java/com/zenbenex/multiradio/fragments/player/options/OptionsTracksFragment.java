/*
 * Builds the track player's options drawer using only the shared actions. A media helper is
 * created and asked for playback data on each onStart, and it is unregistered in onStop. Each
 * playback update that has a current media item sets the search string to its author-and-track
 * text and the share subject to its source. It then shows the search options when that text is
 * usable.
 */
package com.zenbenex.multiradio.fragments.player.options;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.radiostreaming.handlers.TrackPlayerHandler;
import com.zenbenex.radiostreaming.helper.MediaHelper;
import com.multiradio.R;

public class OptionsTracksFragment extends OptionDrawerFragment implements MediaHelper.MediaEventListener {

    /**
     * Both stay null until the first playback update with a current item.
     */
    private String searchString;
    private String subjectString;

    private MediaHelper mediaHelper;

    @Override
    protected String getSearchString() {
        return searchString;
    }

    @Override
    protected String getSubjectString() {
        return subjectString;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_options_tracks_drawer, container, false);
    }

    @Override
    protected boolean onOptionClick(int id) {
        return super.onOptionClick(id);
    }

    @Override
    public void onPlaybackData(TrackPlayerHandler.MediaPlaybackData mediaPlaybackData) {

        // Without a current item, the previous strings and search visibility are kept.
        if (mediaPlaybackData.currentMedia != null) {
            searchString = mediaPlaybackData.currentMedia.getAuthorTrackString();
            subjectString = mediaPlaybackData.currentMedia.source;
            // Example: an empty string or one containing "#" keeps search hidden; any other text
            // shows it.
            setSearchVisibility(!TextUtils.isEmpty(searchString) && !searchString.contains("#"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recreated on each start because onStop unregisters the previous one.
        mediaHelper = new MediaHelper(getContext(), MultiRadioService.class, this);
        mediaHelper.requestMediaPlaybackData();

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mediaHelper != null) {
            mediaHelper.unregister();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPlaybackStatus(TrackPlayerHandler.MediaPlaybackStatus mediaPlaybackStatus) {

    }

    @Override
    public void onMediaError(Exception e) {

    }

    @Override
    public void onMediaPosition(int duration, int position) {

    }
}
