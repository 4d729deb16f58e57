/*
 * A callback that reports a clicked view together with its index in the strip.
 */
package com.lanvotia.xxmz.myview;

import android.view.View;

public interface ItemClickListener {
	void onClick(View view, int position);
}
