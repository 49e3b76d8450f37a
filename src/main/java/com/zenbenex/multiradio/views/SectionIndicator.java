/*
 * Builds a checkable section row from an inflated title and icon, filled from the standard android
 * text, src and checked XML attributes. A click goes through SectionIndicatorClickListener to
 * toggle, which only checks the row, so unchecking comes from outside code such as SectionGroup.
 * Each real change of state refreshes the drawable state, adding state_checked, and notifies two
 * listeners: one for general callers and a separate widget listener that SectionGroup installs.
 */
package com.zenbenex.multiradio.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.multiradio.R;

public class SectionIndicator extends FrameLayout implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SectionIndicator indicator, boolean isChecked);
    }

    /**
     * Merged into the drawable state while checked, so selector drawables can show the checked
     * look.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private boolean checked;

    private OnCheckedChangeListener widgetListener;

    private OnCheckedChangeListener checkedListener;

    public SectionIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        View container = LayoutInflater.from(context).inflate(R.layout.list_item_section, this);
        TextView titleView = (TextView) container.findViewById(R.id.title);
        ImageView iconView = (ImageView) container.findViewById(R.id.icon);

        int textResId = 0;
        int drawableResId = 0;

        // attrs is read directly, so this constructor needs a non-null attribute set.
        drawableResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
        String titleText = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        boolean checked = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false);
        if (titleView != null) {
            // A text resource reference takes priority over the literal text value.
            if (textResId != 0) {
                titleView.setText(textResId);
            } else {
                titleView.setText(titleText);
            }
        }
        if (iconView != null && drawableResId != 0) {
            Drawable d = context.getResources().getDrawable(drawableResId);
            iconView.setImageDrawable(d);
        }

        setLongClickable(true);
        setClickable(true);
        setFocusable(true);
        setOnClickListener(new SectionIndicatorClickListener(this));
        // Both listeners are still unset at this point, so the initial checked state is applied
        // without reporting it.
        setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot so that state_checked can be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same state again does nothing and notifies no one.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            if (checkedListener != null) {
                checkedListener.onCheckedChanged(this, this.checked);
            }
            if (widgetListener != null) {
                widgetListener.onCheckedChanged(this, this.checked);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    public void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        widgetListener = listener;
    }

    @Override
    public void toggle() {
        // Only moves from unchecked to checked, so a second click on a checked indicator leaves it
        // checked.
        if (!isChecked()) {
            setChecked(true);
        }
    }
}
