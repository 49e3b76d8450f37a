/*
 * Full-size overlay that draws a stretched blurred bitmap and a black veil whose strength both
 * follow one amount; BlurListener supplies the bitmap and the amount as the drawer moves.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Covers the content with a blurred picture of it and a dark veil, both as strong as the amount
 * (0 to 1). At 0 it is invisible.
 */
public class BlurAndDimView extends View {

	/**
	 * Alpha of the veil at full amount; DrawerLayout's own scrim is 0x99000000.
	 */
	private static final int MAX_DIM_ALPHA = 0x99;

	/**
	 * FILTER_BITMAP_FLAG smooths the stretching of the small bitmap up to the view's size.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect bounds = new Rect();
	/**
	 * Null until a bitmap is set; while null only the veil is drawn.
	 */
	private Bitmap blurBitmap;
	private float amount;

	public BlurAndDimView(Context context) {
		super(context);
		setVisibility(INVISIBLE);
	}

	public Bitmap getBlurBitmap() {
		return blurBitmap;
	}

	public void setBlurBitmap(Bitmap blurBitmap) {
		this.blurBitmap = blurBitmap;
		invalidate();
	}

	public void setAmount(float amount) {
		this.amount = amount;
		// Hiding the view at amount 0 keeps it from drawing anything over the content.
		setVisibility(amount > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// At amount 0.5 the bitmap is drawn with alpha (int) 127.5 = 127.
		if (blurBitmap != null) {
			// The small blurred bitmap is stretched over the whole view.
			paint.setAlpha((int) (255 * amount));
			bounds.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(blurBitmap, null, bounds, paint);
		}
		// The veil alpha scales the same way: amount 0.5 gives (int) (0x99 * 0.5) = 76.
		canvas.drawColor(Color.argb((int) (MAX_DIM_ALPHA * amount), 0, 0, 0));
	}
}
