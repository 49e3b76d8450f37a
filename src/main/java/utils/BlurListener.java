/*
 * Turns drawer open, close and slide events into BlurAndDimView updates. The blurred snapshot is
 * made lazily on the first positive slide and dropped on close, so each opening captures the
 * content as it is then. setDrawerLayout has to be called before the drawer first moves; until
 * then no snapshot is made and only the veil shows. The method names match DrawerLayout's listener
 * callbacks, but no interface is implemented here, so the caller forwards them.
 */
package utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drives a BlurAndDimView from the drawer events: when the drawer starts to open, the content
 * (the DrawerLayout's first child) is drawn small and blurred once; the blur and the dimming then
 * follow the slide offset, and closing drops the picture.
 */
public class BlurListener {

	/**
	 * The snapshot is one eighth of the content in each direction, for example 1080x1920 content
	 * gives a 135x240 bitmap, which keeps the blur cheap.
	 */
	private static final int DOWNSCALE = 8;
	/**
	 * Measured in downscaled pixels, so it spans about 4 * 8 = 32 pixels of the content.
	 */
	private static final int BLUR_RADIUS = 4;

	private final Activity activity;
	private final BlurAndDimView blurView;
	private DrawerLayout drawerLayout;

	public BlurListener(Activity activity, BlurAndDimView blurView) {
		this.activity = activity;
		this.blurView = blurView;
	}

	public void setDrawerLayout(DrawerLayout drawerLayout) {
		this.drawerLayout = drawerLayout;
	}

	public void onDrawerOpened(View drawerView) {
		// Opening counts as a slide to 1, which also makes the snapshot if no slide event made
		// one.
		onDrawerSlide(drawerView, 1);
	}

	public void onDrawerClosed(View drawerView) {
		// Dropping the bitmap makes the next opening take a fresh snapshot.
		blurView.setBlurBitmap(null);
		blurView.setAmount(0);
	}

	public void onDrawerSlide(View drawerView, float slideOffset) {
		// Only one snapshot per opening; if making one returns null, each later positive slide
		// tries again.
		if (slideOffset > 0 && blurView.getBlurBitmap() == null) {
			blurView.setBlurBitmap(createBlurBitmap());
		}
		blurView.setAmount(slideOffset);
	}

	/**
	 * Null before the drawer layout is set or laid out.
	 */
	private Bitmap createBlurBitmap() {
		if (drawerLayout == null) {
			return null;
		}
		// Taken as the main content because DrawerLayout expects its content view as the first
		// child.
		View content = drawerLayout.getChildAt(0);
		int width = content.getWidth() / DOWNSCALE;
		int height = content.getHeight() / DOWNSCALE;
		// Content narrower or shorter than 8 pixels, or not laid out yet, gives a zero size and no
		// snapshot.
		if (width == 0 || height == 0) {
			return null;
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Scaling the canvas lets the full-size views draw directly into the small bitmap.
		canvas.scale(1f / DOWNSCALE, 1f / DOWNSCALE);
		// The window background goes first, so parts of the content without a background of their
		// own are not blurred into transparency.
		Drawable background = activity.getWindow().getDecorView().getBackground();
		if (background != null) {
			background.draw(canvas);
		}
		content.draw(canvas);
		// The bitmap was just created and is mutable, so it is blurred in place with no copy.
		return FastBlur.doBlur(bitmap, BLUR_RADIUS, true);
	}
}
