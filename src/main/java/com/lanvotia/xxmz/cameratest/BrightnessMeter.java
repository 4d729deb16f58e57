/*
 * Computes a bitmap's mean luminance once, in the constructor, from the Rec. 601 weights of each
 * pixel's red, green and blue.
 */
package com.lanvotia.xxmz.cameratest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The picture's mean luminance, 0 to 255.
 */
public class BrightnessMeter {
	private final int brightness;

	public BrightnessMeter(Context context, Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		double sum = 0;
		for (int pixel : pixels) {
			// For example, pure red adds 0.299 * 255 = 76.2 to the sum.
			sum += 0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel);
		}
		// The cast truncates, so a mean of 127.9 gives 127.
		brightness = (int) (sum / pixels.length);
	}

	public int getBrightness() {
		return brightness;
	}
}
