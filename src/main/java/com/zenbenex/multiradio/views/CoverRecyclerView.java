/*
 * A RecyclerView form of the cover-flow effect. Each child is rotated about the Y axis with a
 * Camera, scaled and darkened by its offset from the horizontal center, and drawn so the middle
 * visible child comes last. The constructors enable static transformations and custom drawing
 * order, so the framework calls both overrides; the center is cached in onSizeChanged. The layout
 * manager must be a LinearLayoutManager and every child an ImageView.
 */
package com.zenbenex.multiradio.views;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class CoverRecyclerView extends RecyclerView {

    public static final float IMAGE_SCALE = 0.23f;
    /**
     * Center of the content area, cached in onSizeChanged and compared with each child's center.
     */
    private int centerX;

    /**
     * Shared by all children; applyTransformation saves and restores it around each use.
     */
    private Camera camera = new Camera();
    private int drawnChildCount;
    private int maxRotationAngle = 30;

    public CoverRecyclerView(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
        setChildrenDrawingOrderEnabled(true);
    }

    public CoverRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
        setChildrenDrawingOrderEnabled(true);
    }

    public CoverRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
        setChildrenDrawingOrderEnabled(true);
    }

    private static int getChildCenter(View child) {
        return child.getLeft() + child.getWidth() / 2;
    }

    private int getCenterOfCoverflow() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    public float getImageScale() {
        return (getWidth() * IMAGE_SCALE * 1F) / getHeight();
    }

    public int getMaxRotationAngle() {
        return maxRotationAngle;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (i == 0) {
            drawnChildCount = 0;
        }
        // Half the span of visible adapter positions: first 3 and last 7 give 4, then 2.
        int selectedPosition = ((LinearLayoutManager)getLayoutManager()).findLastVisibleItemPosition() - ((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition() ;
        // The compound assignment truncates back to int, so a span of 5 also gives 2.
        selectedPosition *= 0.5;
        // Same ordering scheme as in CoverFlow: the left side in order, the right side from the
        // far end inward, and the middle child last.
        if (i == childCount - 1) {
            return selectedPosition;
        }
        else if (i >= selectedPosition) {
            drawnChildCount++;
            int result = childCount - drawnChildCount;
            if (result <= 0) result = 0;
            return result;
        }
        else {
            return i;
        }
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {

        int childCenter = getChildCenter(child);
        int childWidth = child.getWidth();

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        // Center of the screen == current selected view
        if (childCenter == centerX) {
            applyTransformation((ImageView) child, t, 0);
        }
        // Not current view
        else {
            // Offset in child widths, positive for children left of the center.
            int rotationAngle = (centerX - childCenter);

            float rotationFloat = rotationAngle / (float) childWidth;
            applyTransformation((ImageView) child, t, rotationFloat);
        }
        return true;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerX = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setMaxRotationAngle(int maxRotationAngle) {
        this.maxRotationAngle = maxRotationAngle;
    }

    private void applyTransformation(ImageView child, Transformation t, float rotationFloat) {
        camera.save();
        Matrix imageMatrix = t.getMatrix();
        // The pivot is half the layout-param size, which is the image center only when the params
        // hold explicit pixel sizes rather than MATCH_PARENT or WRAP_CONTENT.
        int imageHeight = child.getLayoutParams().height;
        int imageWidth = child.getLayoutParams().width;
        float rotation = maxRotationAngle * rotationFloat;

        // Clamps to the maximum angle: an offset of 1.5 at 30 degrees gives 45, limited to 30, and
        // -2 gives -30.
        if (Math.abs(rotation) > maxRotationAngle) {
            rotation = (rotation < 0) ? -maxRotationAngle : maxRotationAngle;
        }

        float absFloat = Math.abs(rotationFloat);

        float scaleFloat = getImageScale();

        int fullGrade = 255;
        int total = 228;
        float scaleRate = 0.6f;
        float scaleBy = 0.4f;

        float colorTint = absFloat * total * scaleRate;
        colorTint = (colorTint > total) ? total : colorTint;
        int tintGrade = fullGrade - (int)colorTint;
        // A new filter is set on every transformation pass.
        child.setColorFilter(Color.rgb(tintGrade, tintGrade, tintGrade), PorterDuff.Mode.MULTIPLY);

        camera.rotateY(rotation);

        // Overwrites t's matrix with the camera rotation, so the scale and translations below
        // build on it.
        camera.getMatrix(imageMatrix);
        imageMatrix.postScale((float) (1.f / scaleFloat / Math.exp(absFloat * scaleBy)),(float) (1.f / scaleFloat / Math.exp(absFloat * scaleBy)));

        int centerX = imageWidth / 2;
        int centerY = imageHeight / 2;
        imageMatrix.preTranslate(-centerX, -centerY);
        imageMatrix.postTranslate(centerX, centerY);

        // Restoring undoes rotateY, so rotations don't build up from one child to the next.
        camera.restore();
    }
}
