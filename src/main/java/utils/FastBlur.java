/*
 * Blurs a bitmap in pure Java with a sliding-window box filter. doBlur copies the pixels into an
 * int array and, each round, runs blurRows twice: once on the rows into a transposed array, then
 * on that array back, which blurs the columns. The result is then written back into the bitmap.
 */
package utils;

import android.graphics.Bitmap;

/**
 * Pure-Java blur: two rounds of a box blur across rows and then columns, which comes close to a
 * Gaussian blur of the given radius.
 */
public class FastBlur {

	/**
	 * Two rounds give four box passes, two per direction.
	 */
	private static final int ROUNDS = 2;

	/**
	 * With canReuseInBitmap a mutable src is blurred in place and returned; otherwise a blurred
	 * copy is returned. Needs two int arrays of the bitmap's size, so it may throw
	 * OutOfMemoryError.
	 */
	public static Bitmap doBlur(Bitmap src, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap && src.isMutable()) {
			bitmap = src;
		} else {
			// The copy is forced to ARGB_8888 and mutable, so the channel unpacking below and
			// setPixels both work on it.
			bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (radius < 1) {
			// A radius below 1 returns unblurred, but still the copy when src could not be reused.
			return bitmap;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Both arrays hold w * h ints; a 135x240 bitmap needs 32400 each.
		int[] pixels = new int[w * h];
		int[] transposed = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

		for (int round = 0; round < ROUNDS; round++) {
			// Each pass writes its result transposed, so the second pass blurs the columns and
			// puts the pixels back in their place.
			blurRows(pixels, transposed, w, h, radius);
			blurRows(transposed, pixels, h, w, radius);
		}

		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel of a row with radius neighbours on each side, repeating the edge pixels
	 * past the ends. Row y of in (w wide) becomes column y of out (h wide).
	 */
	private static void blurRows(int[] in, int[] out, int w, int h, int radius) {
		// Window width; radius 4 averages 9 pixels.
		int div = radius * 2 + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, r = 0, g = 0, b = 0;
			// Primes the window for x = 0 with clamped indices: for radius 2 it sums p0 three
			// times, then p1 and p2.
			for (int i = -radius; i <= radius; i++) {
				int p = in[row + Math.min(Math.max(i, 0), w - 1)];
				// The unsigned shift keeps alpha in 0 to 255; the other channels are masked after
				// the signed shift.
				a += p >>> 24;
				r += (p >> 16) & 0xFF;
				g += (p >> 8) & 0xFF;
				b += p & 0xFF;
			}
			for (int x = 0; x < w; x++) {
				// Each channel is summed on its own, so a sum never goes past div * 255; integer
				// division drops the remainder.
				out[x * h + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				// Slides the window one pixel: the next pixel comes in, the first one goes out.
				int entering = in[row + Math.min(x + radius + 1, w - 1)];
				// Turns the window for x into the one for x + 1: with radius 2 and x = 0, p3 comes
				// in and p0 goes out, giving p0, p0, p1, p2, p3.
				int leaving = in[row + Math.max(x - radius, 0)];
				a += (entering >>> 24) - (leaving >>> 24);
				r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
				g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
				b += (entering & 0xFF) - (leaving & 0xFF);
			}
		}
	}
}
