/*
 * Plain serializable record of one track-list file, with a display string that joins author and
 * track.
 */
package com.zenbenex.radiostreaming.handlers;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One file of the track list. creationTime identifies the playing track.
 */
public class MediaData implements Serializable {

    private static final String SEPARATOR = " - ";

    public String path;
    public String track;
    public String author;
    public String source;
    public long durationMs;
    public long creationTime;
    public boolean hasCover;

    public MediaData(String path, String track, String author, String source, long durationMs, long creationTime, boolean hasCover) {
        this.path = path;
        this.track = track;
        this.author = author;
        this.source = source;
        this.durationMs = durationMs;
        this.creationTime = creationTime;
        this.hasCover = hasCover;
    }

    /**
     * "Author - Track"; a missing part is left out with its separator.
     */
    public String getAuthorTrackString() {
        // Author null or empty returns track as it is, even when track is itself null or empty;
        // author "A" with track "" gives "A".
        if (TextUtils.isEmpty(author)) {
            return track;
        }
        if (TextUtils.isEmpty(track)) {
            return author;
        }
        // Author "A" and track "B" give "A - B".
        return author + SEPARATOR + track;
    }
}
