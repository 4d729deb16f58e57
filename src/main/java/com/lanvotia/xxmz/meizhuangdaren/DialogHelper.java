/*
 * Builds a loading dialog in code, with no layout resource: a horizontal LinearLayout holding a
 * spinner and then the message.
 */
package com.lanvotia.xxmz.meizhuangdaren;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DialogHelper {

	/** A dialog with a spinner and the message beside it. */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(30, 30, 30, 30);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(msg);
		layout.addView(text);
		Dialog dialog = new Dialog(context);
		// Back and outside touches can't close it, so the caller must dismiss it.
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		return dialog;
	}
}
