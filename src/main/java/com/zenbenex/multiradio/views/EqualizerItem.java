/*
 * Wraps an inflated title and seek bar in one frame view, taking the title text and the thumb
 * drawable from standard android XML attributes. Calls for progress, max, listener, thumb and tag
 * all go straight to the inner seek bar, so callers can treat the whole item as that bar.
 */
package com.zenbenex.multiradio.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewDebug;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.multiradio.R;

public class EqualizerItem extends FrameLayout {

	private TextView titleView;
	private SeekBar seekBar;

	public EqualizerItem(Context context) {
		this(context, null);
	}

	public EqualizerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater lf = LayoutInflater.from(context);
		// Inflating with this view as root attaches the layout's views under this frame, so the
		// lookups on the returned view find them.
		View container = lf.inflate(R.layout.equalizer_item, this);
		titleView = (TextView) container.findViewById(R.id.title);
		seekBar = (SeekBar) container.findViewById(R.id.seekBar);

		if (attrs != null) {
			int textResId = 0;

			// The text attribute may be a resource reference or a literal: the reference id stays
			// 0 for a literal, and the raw value is kept as the fallback title.
			textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
			String titleText = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");

			int drawableResId = 0;
			drawableResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "thumb", 0);

			if (drawableResId != 0) {
				Drawable d = context.getResources().getDrawable(drawableResId);
				seekBar.setThumb(d);
			}

			// A resolved string resource overrides the raw attribute value.
			if (textResId != 0) {
				titleText = context.getResources().getString(textResId);

			}
			// With no text at all, the title keeps its layout space but is hidden; setTitle makes
			// it visible again.
			if (titleText != null) {
				titleView.setText(titleText);
			} else {
				titleView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public int getMaxProgress() {
		return seekBar.getMax();
	}

	public int getProgress() {
		return seekBar.getProgress();
	}

	/**
	 * Tags live on the seek bar rather than on this frame, so code that gets the seek bar in a
	 * change callback can read the tag set through this item.
	 */
	@Override
	@ViewDebug.ExportedProperty
	public Object getTag() {
		return seekBar.getTag();
	}

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		seekBar.setOnSeekBarChangeListener(listener);
	}

	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}

	@Override
	public void setTag(Object tag) {
		seekBar.setTag(tag);
	}

	public void setThumb(Drawable thumb) {
		seekBar.setThumb(thumb);
	}

	public void setTitle(CharSequence title) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}

	@Override
	public Object getTag(int key) {
		return seekBar.getTag(key);
	}

	@Override
	public void setTag(int key, Object tag) {
		seekBar.setTag(key, tag);
	}
}
