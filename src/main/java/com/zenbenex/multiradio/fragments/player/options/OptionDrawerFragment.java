/*
 * Adds the actions shared by the radio and track drawers: the equalizer, sharing, and web or
 * YouTube search for whatever getSearchString returns. Its audio helper is created in onAttach,
 * asked for equalizer info once the view exists, and unregistered in onDetach. The equalizer
 * option stays hidden until that info arrives non-null. Search options start hidden, and
 * subclasses reveal them with setSearchVisibility once they have usable metadata; the YouTube
 * option appears only when that app is installed. Clicks are matched against the four shared ids
 * here before falling back to the base class.
 */
package com.zenbenex.multiradio.fragments.player.options;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenbenex.multiradio.activities.SubActivity;
import com.zenbenex.multiradio.fragments.EqualizerFragment;
import com.zenbenex.multiradio.service.helpers.AppAudioHelper;
import com.zenbenex.radiostreaming.handlers.EqualizerInfo;
import com.zenbenex.radiostreaming.helper.AudioHelper;
import com.zenbenex.sharer.Sharer;
import com.multiradio.R;

public abstract class OptionDrawerFragment extends OptionBaseDrawerFragment implements AudioHelper.AudioEventsListener {
    private AppAudioHelper audioHelper;
    private View findOnYoutubeView;
    private View findInGoogleView;
    private View equalizerView;

    /**
     * The share text is the app name, the subject comes from the subclass, and the link slot
     * carries the current search string, which may be null.
     */
    private Sharer.ShareData createShareData() {
        String text = getResources().getString(R.string.app_name);
        String subject = getSubjectString();
        String link = getSearchString();

        return new Sharer.ShareData(text, subject, link);
    }

    protected abstract String getSubjectString();

    protected abstract String getSearchString();

    /**
     * Detected by package name and rechecked on every visibility change, not cached.
     */
    private boolean isYoutubeInstalled() {
        return Sharer.isPackageExisted(getActivity(), "com.google.android.youtube");

    }

    private void startEqualizer() {
        SubActivity.startSubActivity(getActivity(), EqualizerFragment.class.getName(), "equalizer", null, R.string.section_equalizer, R.drawable.ic_menu_equalizer);
    }

    private void searchWeb() {

        String query = getSearchString();

        // A null query means there is nothing to search yet, so the click is ignored; a failed
        // launch, such as no handler for the intent, is only logged.
        if (query != null) {
            try {
                Intent webIntent = new Intent(Intent.ACTION_WEB_SEARCH);
                webIntent.putExtra(SearchManager.QUERY, query);
                startActivity(webIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void shareApp() {

        String title = getResources().getString(R.string.action_share);
        Sharer.shareBroadcast(getActivity(), createShareData(), title);
    }

    private void searchYoutube() {

        String query = getSearchString();

        if (query != null) {
            try {

                Intent youtubeIntent = new Intent(Intent.ACTION_SEARCH);
                // Pinned to the YouTube package so the search resolves only to that app.
                youtubeIntent.setPackage("com.google.android.youtube");
                youtubeIntent.putExtra("query", query);
                youtubeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(youtubeIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        audioHelper = new AppAudioHelper(activity, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        audioHelper.unregister();
    }

    @Override
    public void onVolumeChange(float volume, boolean isMuted, boolean changingFromApp) {

    }

    @Override
    public void onEqualizerInfo(EqualizerInfo info) {
        // Null info means no equalizer is available, so the option is hidden.
        if (equalizerView != null) {
            equalizerView.setVisibility(info != null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean onOptionClick(int id) {
        if (id == R.id.equalizer) {
            startEqualizer();
            return true;
        }
        if (id == R.id.share) {
            shareApp();
            return true;
        }
        if (id == R.id.find_in_google) {
            searchWeb();
            return true;
        }
        if (id == R.id.find_on_youtube) {
            searchYoutube();
            return true;
        }

        return super.onOptionClick(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupOptionViewClick(view, R.id.equalizer);
        setupOptionViewClick(view, R.id.share);
        setupOptionViewClick(view, R.id.find_in_google);
        setupOptionViewClick(view, R.id.find_on_youtube);

        findOnYoutubeView = view.findViewById(R.id.find_on_youtube);
        findInGoogleView = view.findViewById(R.id.find_in_google);

        // Search options start hidden until a subclass has metadata to search for.
        setSearchVisibility(false);

        if (!isYoutubeInstalled() && findOnYoutubeView != null) {
            view.findViewById(R.id.find_on_youtube).setVisibility(View.GONE);
        }

        equalizerView = view.findViewById(R.id.equalizer);

        if (equalizerView != null) {
            equalizerView.setVisibility(View.GONE);
        }

        // Requested last, after equalizerView is found and hidden, so the reply can toggle it;
        // audioHelper already exists because onAttach runs before the view is created.
        audioHelper.requestEqualizerInfo();
    }

    protected void setSearchVisibility(boolean visible) {

        if (findOnYoutubeView != null) {
            // Shown only when requested and the app is installed; for example, visible=true
            // without the app still leaves it gone.
            findOnYoutubeView.setVisibility(isYoutubeInstalled() && visible ? View.VISIBLE : View.GONE);
        }

        if (findInGoogleView != null) {
            findInGoogleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
