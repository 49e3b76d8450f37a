/*
 * Runnable that asks the fragment's media helper for the media list, and does nothing while the
 * helper is null.
 */
package com.zenbenex.multiradio.fragments.sectiontracks;

class MediaListRequester implements Runnable {
    final SectionTracksFragment fragment;


    MediaListRequester(SectionTracksFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void run() {
        if (fragment.mediaHelper != null) {
            fragment.mediaHelper.requestMediaList();
        }
    }
}
