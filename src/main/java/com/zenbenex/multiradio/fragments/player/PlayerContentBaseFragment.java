/*
 * Base content view for the player. It shows a title line, a logo and a volume bar, and keeps the
 * volume bar in step with an AppAudioHelper that is created on attach and unregistered on detach.
 * Volume set by the user goes out through onVolumeChange(float) to the helper. Volume events
 * coming back move the bar only when they are not flagged fromUser. Background logo changes are
 * not applied here; they are sent as local "set_logo" broadcasts carrying a drawable, file or url
 * extra.
 */
package com.zenbenex.multiradio.fragments.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbenex.multiradio.fragments.BaseFragment;
import com.zenbenex.multiradio.service.helpers.AppAudioHelper;
import com.zenbenex.radiostreaming.handlers.EqualizerInfo;
import com.zenbenex.radiostreaming.helper.AudioHelper;
import com.multiradio.R;

public class PlayerContentBaseFragment extends BaseFragment implements AudioHelper.AudioEventsListener {

    private ImageView logo;
    private TextView titleView;
    private SeekBar.OnSeekBarChangeListener volumeChangeListener = new PlayerVolumeSeekBarListener(this);
    private SeekBar volumeBar;
    private AppAudioHelper audioHelper;

    private void setLogoImage(ImageView logo, Drawable value) {
        // A new Handler is bound to the calling thread's looper, so the cross-fade runs on a later
        // pass of that thread's message loop instead of inside setLogo.
        new Handler().post(new CrossFadeRunnable(this, logo, value));
    }

    protected int getDefaultLogoRes() {
        return R.drawable.ic_default_cover_station;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The helper is created here so it already exists when onViewCreated calls
        // requestVolumeInfo; onDetach unregisters it.
        audioHelper = new AppAudioHelper(activity, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        audioHelper.unregister();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.title);
        // A null title takes the empty branch of setStreamTitle, which clears the text and hides
        // the view with GONE until a real title arrives.
        setStreamTitle(null);
        titleView.setText(null);
        titleView.setSelected(true);
        logo = (ImageView) view.findViewById(R.id.logo);
        logo.setImageDrawable(null);

        volumeBar = (SeekBar) view.findViewById(R.id.volume);
        volumeBar.setOnSeekBarChangeListener(volumeChangeListener);

        // Asks for the current volume so the bar can be placed from the helper's reply instead of
        // its layout default.
        audioHelper.requestVolumeInfo();
    }

    protected void onVolumeChange(float value) {
        audioHelper.sendMasterVolume(value);
    }

    /**
     * Each of the three setBackgroundLogo methods sends the same local action. Only the extra key
     * (drawable, file or url) tells a receiver in this process which source to load.
     */
    public void setBackgroundLogoByDrawableId(int resId) {
        Intent intent = new Intent("set_logo");
        intent.putExtra("drawable", resId);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public void setBackgroundLogoByMedia(String path) {
        Intent intent = new Intent("set_logo");
        intent.putExtra("file", path);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public void setBackgroundLogoByURL(String url) {
        Intent intent = new Intent("set_logo");
        intent.putExtra("url", url);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public void setLogo(Drawable value) {
        // Calls made while the fragment is not added, or before onViewCreated has found the logo
        // view, are ignored.
        if (isAdded()) {
            if (this.logo != null) {
                if (value != null) {
                    setLogoImage(logo, value);
                } else {
                    // A null drawable clears the logo to transparent at once instead of
                    // cross-fading.
                    this.logo.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                // The shadow background depends only on the resource flag and is applied whether
                // or not a drawable was given.
                if (getResources().getBoolean(R.bool.use_player_logo_background)) {
                    logo.setBackgroundResource(R.drawable.bg_light_shadow);
                }
            }
        }
    }

    protected void setStreamTitle(String title) {
        // Splits at the first " - ": the text before it becomes the name and the text after it the
        // author. For example, "A - B - C" gives name "A" and author "B - C". A title without the
        // separator is shown as a name with a null author.
        if (!TextUtils.isEmpty(title)) {
            String author = null;
            if (title.contains(" - ")) {
                author = title.substring(title.indexOf(" - ") + 3);
                title = title.substring(0, title.indexOf(" - "));
            }
            setStreamTitle(title, author);
        } else {
            // Reached only for a null or empty title, so the view is cleared and hidden.
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    public void setTitle(CharSequence title) {
        getActivity().setTitle(title);
    }

    @Override
    public void onVolumeChange(float value, boolean mute, boolean fromUser) {
        if (!fromUser) {
            // The value is a fraction scaled to the bar's maximum; for example, 0.5 with a max of
            // 100 gives progress 50. Events flagged fromUser leave the bar as it is.
            volumeBar.setProgress((int) (volumeBar.getMax() * value));
        }
    }

    protected void setStreamTitle(String name, String author) {
        // The view is hidden only when both name and author are empty.
        titleView.setVisibility((TextUtils.isEmpty(name) && TextUtils.isEmpty(author)) ? View.GONE : View.VISIBLE);
        if (author != null && !author.isEmpty()) {
            // Renders the name in bold, then an em dash on its own line, then the author.
            titleView.setText(Html.fromHtml("<b>" + name + "</b><br />\u2014<br />" + author));
        } else {
            titleView.setText(Html.fromHtml("<b>" + name + "</b>"));
        }
    }

    @Override
    public void onEqualizerInfo(EqualizerInfo info) {
    }

}
