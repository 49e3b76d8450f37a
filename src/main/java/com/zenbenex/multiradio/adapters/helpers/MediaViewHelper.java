/*
 * View holder for a recorded media row. It finds the row's views once and stores itself as the
 * row's tag. getMediaView then binds track, author, source, playing state and cover art on every
 * call. Cover art comes from the shared bitmap cache in BaseViewHelper, with the layout's original
 * logo drawable as the fallback.
 */
package com.zenbenex.multiradio.adapters.helpers;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenex.radiostreaming.handlers.MediaData;
import com.multiradio.R;

public class MediaViewHelper extends BaseViewHelper {
    ImageView logo;
    Drawable defaultLogo;
    ImageView favorite;
    View pause;
    TextView title;
    TextView description;
    TextView secondaryDescription;
    LinearLayout tools;

    public MediaViewHelper(View convertView) {
        logo = (ImageView) convertView.findViewById(R.id.logo);
        // The layout's initial drawable is kept so that a row without usable art can be reset to
        // it.
        defaultLogo = logo.getDrawable();
        favorite = (ImageView) convertView.findViewById(R.id.favorite);
        pause = convertView.findViewById(R.id.pause);
        title = (TextView) convertView.findViewById(R.id.title);
        description = (TextView) convertView.findViewById(R.id.description);
        secondaryDescription = (TextView) convertView.findViewById(R.id.description2);
        tools = (LinearLayout) convertView.findViewById(R.id.tools);
    }

    public static View getMediaView(LayoutInflater inflater, int layoutId, View convertView, ViewGroup parent, MediaData mediaData,
                                    boolean playing, boolean animate, View.OnClickListener pauseListener) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            MediaViewHelper helper = new MediaViewHelper(convertView);
            convertView.setTag(helper);

            // The pause listener is attached only when the row is inflated. It can tell the item
            // by the MediaData tag set on every bind.
            helper.pause.setOnClickListener(pauseListener);
        }

        MediaViewHelper helper = (MediaViewHelper) convertView.getTag();

        // animate true gives a zero-length transition, and false gives
        // ChannelViewHelper.ANIMATION_DURATION, which is 200 ms.
        helper.setAnimationDuration(animate ? 0 : ChannelViewHelper.ANIMATION_DURATION);

        helper.pause.setTag(mediaData);
        helper.title.setText(mediaData.track);
        helper.secondaryDescription.setText(mediaData.source);
        helper.description.setText(mediaData.author);
        helper.pause.setSelected(playing);

        // The default logo is restored when there is no cover or decoding fails, so a recycled row
        // does not keep the previous track's art.
        if (mediaData.hasCover) {
            Bitmap bitmap = getMediaBitmap(mediaData);
            if (bitmap != null) {
                helper.logo.setImageBitmap(bitmap);
                return convertView;
            }
        }
        helper.logo.setImageDrawable(helper.defaultLogo);

        return convertView;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setAnimationDuration(long duration) {
        // Older versions, and a tools layout without a LayoutTransition, leave the duration
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            LayoutTransition t = tools.getLayoutTransition();
            if (t != null) {
                t.setDuration(duration);
            }
        }
    }
}
