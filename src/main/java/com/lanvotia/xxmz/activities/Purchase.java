/*
 * Shows a full-screen purchase page: onCreate loads the first animated course image, then a
 * background thread waits 100 ms and posts an empty message whose handler loads the other two
 * animations and five background images. The back button closes the page. The buy button opens the
 * externalLink string from the launching intent's img_info bundle in whatever app handles a view
 * intent.
 */
package com.lanvotia.xxmz.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanvotia.xxmz.R;
import com.lanvotia.xxmz.myview.GifView;

import java.lang.ref.WeakReference;

public class Purchase extends Activity implements View.OnClickListener {
	ImageView purchase4;
	ImageView purchase5;
	ImageView purchase6;
	ImageView purchase7;
	ImageView purchase8;
	private Bundle bundle;
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there; it
	 * reaches the activity only through a weak reference.
	 */
	Handler handler = new MyHandler(this);
	GifView gif2;
	GifView gif3;
	private GifView gif1;
	private String externalLink;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.purchase);
		// The launching intent must carry an img_info bundle with an externalLink entry; it is
		// read once here and used only by the buy button.
		bundle = getIntent().getBundleExtra("img_info");
		externalLink = bundle.getString("externalLink");

		purchase4 = (ImageView) findViewById(R.id.purchase4);
		purchase5 = (ImageView) findViewById(R.id.purchase5);
		purchase6 = (ImageView) findViewById(R.id.purchase6);
		purchase7 = (ImageView) findViewById(R.id.purchase7);
		purchase8 = (ImageView) findViewById(R.id.purchase8);

		gif1 = (GifView) findViewById(R.id.gif1);
		gif1.setMovieResource(R.raw.course_01);
		// The remaining images are set only after this delay and the message it sends, not during
		// onCreate.
		new Thread() {

			@Override
			public void run() {
				try {
					Thread.sleep(100);
					System.out.println("应该没有关系啊");
					Message msg = new Message();
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
		findViewById(R.id.purchase_back).setOnClickListener(this);
		findViewById(R.id.purchase_buy).setOnClickListener(this);
	}

	static class MyHandler extends Handler {
		WeakReference mActivity;

		MyHandler(Purchase activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Purchase theActivity = (Purchase) mActivity.get();

			// This runs on the main thread, so the views can be looked up and changed directly
			// here.
			theActivity.gif2 = (GifView) theActivity.findViewById(R.id.gif2);
			theActivity.gif2.setMovieResource(R.raw.course_02);
			theActivity.gif3 = (GifView) theActivity.findViewById(R.id.gif3);
			theActivity.gif3.setMovieResource(R.raw.course_03);
			theActivity.purchase4.setBackgroundResource(R.drawable.purchase4);
			theActivity.purchase5.setBackgroundResource(R.drawable.purchase5);
			theActivity.purchase6.setBackgroundResource(R.drawable.purchase6);
			theActivity.purchase7.setBackgroundResource(R.drawable.purchase7);
			theActivity.purchase8.setBackgroundResource(R.drawable.purchase8);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.purchase_back:
			finish();
			onDestroy();
			break;
		case R.id.purchase_buy:
			// Whatever text externalLink holds is parsed as a URI and handed to the system to
			// open.
			Uri uri = Uri.parse(externalLink);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		}
	}

}
