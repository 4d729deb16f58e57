/*
 * Loops a raw GIF resource. Each draw shows the frame for the time elapsed since setMovieResource,
 * scaled to fill the view.
 */
package com.lanvotia.xxmz.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a raw GIF resource with android.graphics.Movie; draws nothing when it can't be decoded.
 */
public class GifView extends View {
	private Movie mMovie;
	private long mStart;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMovieResource(int id) {
		mMovie = Movie.decodeStream(getResources().openRawResource(id));
		mStart = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null || mMovie.width() == 0) {
			return;
		}
		// Some GIFs report zero duration; 1000 ms is used instead, so the modulo never divides by
		// zero.
		int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
		mMovie.setTime((int) ((SystemClock.uptimeMillis() - mStart) % duration));
		// Width and height scale separately, so the picture's aspect ratio is not kept.
		canvas.scale((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		mMovie.draw(canvas, 0, 0);
		// Asks for another draw at once, so the view animates frame after frame while shown.
		invalidate();
	}
}
