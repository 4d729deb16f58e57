/*
 * Runs on the thread that created it and turns the numeric codes sent by MeiZhuang_Man's workers
 * into UI changes. Code 1 shows the new bitmap and score, 2 and 5 show the spinner, 3 and 4 show a
 * centred toast, and 6 marks the recommended thumbnails. Codes 1, 3 and 6 also dismiss the
 * spinner. The activity is held by a weak reference, and messages are ignored once it is gone or
 * destroy() has nulled mImg.
 */
package com.lanvotia.xxmz.activities;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.xxmz.R;

import java.lang.ref.WeakReference;

class MyHandler extends Handler {
	
	WeakReference mActivity;
	
	MyHandler(MeiZhuang_Man activity) {
		mActivity = new WeakReference(activity);
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		MeiZhuang_Man theActivity = (MeiZhuang_Man)mActivity.get();
		if (theActivity == null || theActivity.mImg == null) {
			return;// destroy() has released the views
		}
		switch (msg.what) {
		// msg.what对应线程传过来的标志
		case 1:
			// The score is shown as a truncated percent, e.g. "0.75" as 75.
			theActivity.mImg.setImageBitmap(theActivity.bitmap);
			if (theActivity.eyeBrow_msg[0] != null) {
			float scoreFloat = Float.valueOf(theActivity.eyeBrow_msg[0]);
			int score = (int) (scoreFloat * 100);
			TextView text = (TextView) theActivity.findViewById(R.id.out_score);
			text.setText(score + "");

			}
		 theActivity.isMade = true;
		 theActivity.mypDialog.dismiss();
			break;

		case 2:
			theActivity.mypDialog.setMessage("请稍后……");
			theActivity.mypDialog.show();
			break;
		case 3:
			theActivity.toast = Toast.makeText(theActivity.getApplicationContext(), "Sorry!"
					+ " 网络不稳定,稍后再试一下吧!", Toast.LENGTH_SHORT);
			theActivity.toast.setGravity(Gravity.CENTER, 0, 0);
			theActivity.toast.show();
			theActivity.mypDialog.dismiss();
			break;

		case 4:
			// Unlike code 3, this one does not dismiss the spinner; the offline paths send it
			// without ever showing the spinner.
			theActivity.toast = Toast.makeText(theActivity.getApplicationContext(), "未连接互联网，请检查网络设置",
					Toast.LENGTH_SHORT);
			theActivity.toast.setGravity(Gravity.CENTER, 0, 0);
			theActivity.toast.show();
			break;

		case 5:
			theActivity.mypDialog.setMessage("请稍后");
			// 显示此dialog
			theActivity.mypDialog.show();
			break;

		case 6:
		// Puts the "best" badge on each recommended thumbnail whose index is between 0 and 4.
		for (int n = 0; n < theActivity.recommended_eyebrow_int.length; n++) {
			if (theActivity.recommended_eyebrow_int[n] < 5 && theActivity.recommended_eyebrow_int[n] >= 0) {
				System.out.println("recommended_eyebrow_int[" + n
						+ "] = " + theActivity.recommended_eyebrow_int[n]);
				ImageView iv = (ImageView) theActivity.best_eyebrow.getChildAt(
						theActivity.recommended_eyebrow_int[n]).findViewById(R.id.honor);

				iv.setImageResource(R.drawable.best);
			}
		}

			theActivity.mypDialog.dismiss();
			break;

		}
	}
	
}
