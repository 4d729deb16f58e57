/*
 * Screen-size helpers. dpToPx rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5,
 * then 5.
 */
package com.lanvotia.xxmz.myview;

import android.content.Context;

public class DisplayUtil {

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
