package com.zenbenex.multiradio.adapters.helpers;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

/**
 * Simple {@link android.widget.ImageView} which retains square shape, sized to a fraction of the available width.
 */
class SquareImageView extends AppCompatImageView {

    final AutomodeViewHelper automodeHelper;

    SquareImageView(AutomodeViewHelper helper, Context context) {
        super(context);
        automodeHelper = helper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the width spec is used; its mode and the height spec are ignored.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 1000 px gives a 230 x 230 px view; the cast truncates.
        width = (int)(width * 1.0f * 0.23f);
        setMeasuredDimension(width, width);
    }

}
