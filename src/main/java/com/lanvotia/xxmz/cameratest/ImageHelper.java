/*
 * Handles the captured photo: reads its EXIF rotation, turns the bitmap upright, and writes it as
 * a JPEG at quality 90, including a copy reduced for upload. Errors while reading EXIF or writing
 * are printed, not thrown. Callers then get 0 or no file rather than an exception.
 */
package com.lanvotia.xxmz.cameratest;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

public class ImageHelper {

	/** The photo's EXIF orientation in degrees: 0, 90, 180 or 270. */
	public static int readPictureDegree(String path) {
		try {
			// A missing tag counts as normal. Mirrored and other orientation values fall through
			// to 0 as well.
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Rotates with filtering. createBitmap shifts the result back to start at 0,0, and a 90 or
		// 270 turn swaps width and height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Writes the bitmap to path as a JPEG. */
	public static void saveBitmap(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A copy at most 480 on its longer side, for the upload; makes the folder. */
	public static void saveSmallBitmap(Bitmap bitmap, String path) {
		new File(path).getParentFile().mkdirs();
		// The scale only shrinks. A 960x1280 photo gets 480/1280 = 0.375 and becomes 360x480,
		// while a 300x400 one keeps scale 1.
		float scale = Math.min(1f, 480f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// Math.max(1, ...) keeps a very thin picture at least one pixel wide or tall after
		// scaling.
		saveBitmap(Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true), path);
	}
}
