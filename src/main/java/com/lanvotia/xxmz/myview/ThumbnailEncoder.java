package com.lanvotia.xxmz.myview;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ThumbnailEncoder {

	/** The picture as PNG bytes; recycles it when asked. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
