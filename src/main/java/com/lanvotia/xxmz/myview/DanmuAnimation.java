package com.lanvotia.xxmz.myview;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class DanmuAnimation {

	/** Moves a line at an even speed from fromX to toX in 10 seconds. */
	public static Animation createAnimation(Context context, int fromX, int toX) {
		Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
		animation.setDuration(10000);
		animation.setInterpolator(new LinearInterpolator());
		animation.setFillAfter(true);
		return animation;
	}
}
