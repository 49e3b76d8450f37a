/*
 * Robolectric shadow that remembers the last data source handed to the retriever and answers
 * getEmbeddedPicture from Records.pictures under that key, with all other metadata left to the
 * parent shadow.
 */
package com.zenbenex.multiradio;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric's retriever shadow with the one thing it lacks: the embedded picture of the data
 * source, as registered by {@link Records}.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowRecordRetriever extends ShadowMediaMetadataRetriever {

    private DataSource source;

    @Override
    public void setDataSource(DataSource dataSource) {
        super.setDataSource(dataSource);
        // Replaced on every new source, so the picture always follows the latest one.
        source = dataSource;
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        // Null when no source was set or no cover was registered for it, as for a file without a
        // picture.
        return source == null ? null : Records.pictures.get(source);
    }
}
