/*
 * Shows the made picture from local_path_made. It also shows a whole-percent score from
 * eyeBrow_msg[0] and one labelled line for each of eyeBrow_msg[1..8].
 */
package com.lanvotia.xxmz.activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.xxmz.R;

/**
 * The advice screen: the made picture, its score and the analysis in eyeBrow_msg.
 */
public class MeiZhuang_Second extends Activity {
	/** Labels of eyeBrow_msg[1..8], as named above MeiZhuang_Choose.save_file. */
	private static final String[] LABELS = { "面型", "脸部特征", "眼角类型", "眼型", "眉毛高度",
			"眉毛厚度", "眉毛角度", "眉毛间距" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meizhuang_second);
		Bundle bundle = getIntent().getBundleExtra("img_info");
		String[] msg = bundle.getStringArray("eyeBrow_msg");
		((ImageView) findViewById(R.id.second_pic)).setImageBitmap(
				BitmapFactory.decodeFile(bundle.getString("local_path_made")));
		// The score arrives as a fraction: "0.876" becomes 87.6 and is cut to 87. A null first
		// entry leaves the score view as the layout set it.
		if (msg[0] != null) {
			((TextView) findViewById(R.id.second_score)).setText(
					(int) (Float.valueOf(msg[0]) * 100) + "");
		}
		StringBuilder analysis = new StringBuilder();
		// eyeBrow_msg must hold at least nine entries, since label i reads msg[i + 1]. A null
		// entry prints as the word null.
		for (int i = 0; i < LABELS.length; i++) {
			analysis.append(LABELS[i]).append("：").append(msg[i + 1]).append("\n");
		}
		((TextView) findViewById(R.id.second_msg)).setText(analysis);
	}
}
