/*
 * Builds a radio-group row with one indicator button per slide. Each button's id is its position,
 * so checking an index selects that slide's indicator.
 */
package com.zenbenex.multiradio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.multiradio.R;

@SuppressWarnings("unused")
public class SlideIndicatorGroup extends RadioGroup {

	public SlideIndicatorGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void checkInicator(int index) {
		this.check(index);
	}

	public void setupImageIndicators(int itemsCount, int selected) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.removeAllViews();
		for (int i = 0; i < itemsCount; i++) {
			// Inflating with this group as root attaches the new button and returns the group
			// itself, so after i earlier passes child i is the button just added.
			RadioGroup group = (RadioGroup) inflater.inflate(R.layout.image_indicator, this);

			RadioButton indicator = (RadioButton) group.getChildAt(i);
			indicator.setId(i);
		}
		// RadioGroup.check takes a view id, and here each id equals the index.
		check(selected);
	}
}
