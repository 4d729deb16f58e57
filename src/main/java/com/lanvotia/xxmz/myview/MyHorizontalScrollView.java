/*
 * A scrolling strip filled from a ThumbnailAdapter. Each item view gets a click handler that
 * reports its index to the listener given by setOnItemClickListener.
 */
package com.lanvotia.xxmz.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip whose LinearLayout child (id_gallery) holds one view per adapter item.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
	private ItemClickListener mListener;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		mListener = listener;
	}

	/** Rebuilds the gallery's children from the adapter. */
	public void setAdapter(ThumbnailAdapter adapter) {
		// The layout must give this view a LinearLayout as its only child, or the cast fails.
		LinearLayout container = (LinearLayout) getChildAt(0);
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied into a final local so each handler keeps its own index.
			final int position = i;
			View view = adapter.getView(i, container);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set before or after
					// setAdapter.
					if (mListener != null) {
						mListener.onClick(v, position);
					}
				}
			});
			container.addView(view);
		}
	}
}
