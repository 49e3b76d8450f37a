/*
 * Coordinates SectionIndicator children in a vertical linear layout so that checking one unchecks
 * the previously checked one, in the manner of a radio group. Indicators are wired up as they are
 * added: a pass-through hierarchy listener installs the group's shared check listener on each
 * indicator and then forwards the event to any listener the caller set. When an indicator becomes
 * checked, the group unchecks the old one, records the new id and reports it to its
 * OnCheckedChangeListener. The ignoreCheckChange flag mutes the callbacks caused by the group's
 * own setChecked calls.
 */
package com.zenbenex.multiradio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SectionGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(SectionGroup group, int checkedId);
    }

    /**
     * The value -1 means no indicator is checked; check and clearCheck use the same sentinel.
     */
    private int checkedId = -1;
    private OnCheckedChangeListener checkedListener;

    private HierarchyChangePassThrough hierarchyListener;

    private SectionIndicator.OnCheckedChangeListener indicatorCheckedListener;

    /**
     * This is true only while the group itself changes an indicator, so IndicatorCheckedListener
     * does not treat that change as a new user selection.
     */
    private boolean ignoreCheckChange = false;

    public SectionGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
        initChildListeners();
    }

    public SectionGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        initChildListeners();
    }

    /**
     * Records the id and notifies the listener even when the id has not changed; check filters out
     * that case itself.
     */
    private void setCheckedId(int id) {
        checkedId = id;
        if (null != checkedListener) {
            checkedListener.onCheckedChanged(this, checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // An indicator that is already checked when it is added, for example from XML, becomes the
        // selection. Any earlier checked child is unchecked with callbacks muted, because the new
        // child is not yet attached.
        if (child instanceof SectionIndicator) {
            SectionIndicator indicator = (SectionIndicator) child;
            if (indicator.isChecked()) {
                ignoreCheckChange = true;
                if (checkedId != -1) {
                    setIndicatorChecked(checkedId, false);
                }
                ignoreCheckChange = false;
                setCheckedId(indicator.getId());
            }
        }

        super.addView(child, index, params);
    }

    public void check(int id) {
        // Re-checking the current id does nothing, but -1 always passes through, so clearCheck
        // still reports to the listener.
        if (id != -1 && (id == checkedId)) {
            return;
        }

        // The old indicator is unchecked before the new one is checked, and the id is recorded
        // last.
        if (checkedId != -1) {
            setIndicatorChecked(checkedId, false);
        }

        if (id != -1) {
            setIndicatorChecked(id, true);
        }

        setCheckedId(id);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only SectionGroup.LayoutParams count as valid child parameters.
        return p instanceof SectionGroup.LayoutParams;
    }

    public void clearCheck() {
        check(-1);
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // After inflation, the id picked up while children were added is applied again to its
        // indicator with callbacks muted, and then reported to the listener.
        if (checkedId != -1) {
            ignoreCheckChange = true;
            setIndicatorChecked(checkedId, true);
            ignoreCheckChange = false;
            setCheckedId(checkedId);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // The group's own hierarchy listener stays installed; a caller's listener is stored as its
        // delegate and is called after the group's handling.
        hierarchyListener.delegate = listener;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Defaults to wrap content in both directions.
        return new SectionGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new SectionGroup.LayoutParams(getContext(), attrs);
    }

    /**
     * Runs from every constructor, before any child is added, because the hierarchy listener is
     * what connects each indicator to the group.
     */
    private void initChildListeners() {
        indicatorCheckedListener = new IndicatorCheckedListener();
        hierarchyListener = new HierarchyChangePassThrough();
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    private void setIndicatorChecked(int id, boolean checked) {
        // findViewById searches this group and its descendants; an id that matches nothing, or
        // matches a view that is not an indicator, is ignored.
        View indicatorChild = findViewById(id);

        if ((null != indicatorChild) && (indicatorChild instanceof SectionIndicator)) {
            ((SectionIndicator) indicatorChild).setChecked(checked);
        }
    }

    private class HierarchyChangePassThrough implements ViewGroup.OnHierarchyChangeListener {

        private ViewGroup.OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            if ((parent == SectionGroup.this) && (child instanceof SectionIndicator)) {
                int id = child.getId();

                // An indicator without an id gets its hash code as its id, since the group tracks
                // the selection by id.
                if (id == -1) {
                    id = child.hashCode();
                    child.setId(id);
                }

                ((SectionIndicator) child).setOnCheckedChangeWidgetListener(indicatorCheckedListener);
            }

            if (null != delegate) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // Clearing the widget listener detaches a removed indicator from the group's selection
            // handling.
            if ((parent == SectionGroup.this) && (child instanceof SectionIndicator)) {
                ((SectionIndicator) child).setOnCheckedChangeWidgetListener(null);
            }

            if (null != delegate) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    private class IndicatorCheckedListener implements SectionIndicator.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(SectionIndicator indicator, boolean isChecked) {
            // Skips changes the group made itself.
            if (ignoreCheckChange) {
                return;
            }

            // The previous indicator is unchecked with callbacks muted, so only the id of the
            // indicator that fired is recorded.
            ignoreCheckChange = true;
            if (checkedId != -1) {
                setIndicatorChecked(checkedId, false);
            }
            ignoreCheckChange = false;

            int id = indicator.getId();
            setCheckedId(id);
        }
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(int w, int h, float initWeight) {
            super(w, h, initWeight);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            if (a.hasValue(widthAttr)) {
                this.width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                this.width = LayoutParams.WRAP_CONTENT;
            }
            if (a.hasValue(heightAttr)) {
                this.height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                this.height = LayoutParams.WRAP_CONTENT;
            }
        }

    }
}
