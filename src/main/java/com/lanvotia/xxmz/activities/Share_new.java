/*
 * Shows the user's generated picture, cut to its top three quarters, with a caption picked by sex
 * and template index, and shares that picture through the WeChat SDK. onCreate registers the API
 * client and reads the picture path, template and sex from the img_info bundle. The two share
 * buttons build the same image request and differ only in its scene, chat or Moments. The back key
 * returns to the matching makeup screen, passing the same bundle on.
 */
package com.lanvotia.xxmz.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.xxmz.R;
import com.lanvotia.xxmz.myview.ThumbnailEncoder;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class Share_new extends Activity implements
		android.view.View.OnClickListener {


	/**
	 * The same id is used both to create the API client and to register the app.
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private ImageView img;
	private IWXAPI api;
	private Bundle bundle;
	private String made_pic;
	private Bitmap made_share;
	private int templete;
	private String sex;
	/**
	 * templete indexes into this array or the woman array, so it must be 0 to 2 for men and 0 to 4
	 * for women.
	 */
	private String[] man = { "这位兄台棱角分明，气势逼人，你别动，我去叫我哥",
			"楼上哪里来的如此温文尔雅的男子，竟与本喵争宠，我想静静", "小哥我看你阳光有活力，帅气程度直逼本喵啊！哼！" };
	private String[] woman = { "姑娘我看你气质袭人，交个朋友吧！", "来自星星的女孩，今晚炸鸡啤酒，约吗？",
			"好一个东方温婉女子，我很欣赏", "女王别低头，小心王冠会掉！", "憋说话，只管征服男神，做个安静的美女子" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 setContentView(R.layout.activity_share);
		 api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		 api.registerApp(APP_ID);
		bundle = getIntent().getBundleExtra("img_info");
		made_pic = bundle.getString("local_path_made");// Bitmap的路径
		templete = bundle.getInt("templete");
		sex = bundle.getString("sex");
		// The file is decoded at full size, then replaced by a cropped copy, and only that copy is
		// kept and shown.
		made_share = getPicture(made_pic);
		img = (ImageView) findViewById(R.id.two_pic);
		made_share = toConformBitmap(made_share);
		img.setImageBitmap(made_share);
		if ("woman".equals(sex)) {
			((TextView) findViewById(R.id.share_text)).setText(woman[templete]);
		} else {
			((TextView) findViewById(R.id.share_text)).setText(man[templete]);
		}
		findViewById(R.id.share_new_friends).setOnClickListener(this);
		findViewById(R.id.share_new_moments).setOnClickListener(this);
	}

	/**
	 * Decodes the file with inSampleSize 1, so at full resolution; on an exception the trace is
	 * printed and null is returned.
	 */
	public Bitmap getPicture(String imgPath) {
		BitmapFactory.Options options;
		Bitmap bitmap = null;
		try {

			options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			bitmap = BitmapFactory.decodeFile(imgPath, options);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return bitmap;

	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("img_info", bundle);
		switch (v.getId()) {
		case R.id.share_new_friends:
			// If the client is missing or too old, a toast has already been shown and nothing is
			// sent.
			if (!isWXAppInstalledAndSupported(Share_new.this, api)) {
				return;
			} else
				try {
					WXImageObject imgobj = new WXImageObject();
					// The full image goes by file path, while a separately decoded copy supplies
					// the thumbnail.
					imgobj.setImagePath(made_pic);
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgobj;
					Bitmap bmp = BitmapFactory.decodeFile(made_pic);
					// Scaled to exactly 100 by 100 pixels without keeping the aspect ratio; the
					// full decode is recycled right after, as only the thumbnail is needed.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = ThumbnailEncoder.bmpToByteArray(thumbBmp, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					// WXSceneSession sends to a chat; the Moments branch differs only by
					// WXSceneTimeline.
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		case R.id.share_new_moments:
			if (!isWXAppInstalledAndSupported(Share_new.this, api)) {
				return;
			} else
				try {
					WXImageObject imgobj = new WXImageObject();
					imgobj.setImagePath(made_pic);
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgobj;
					Bitmap bmp = BitmapFactory.decodeFile(made_pic);
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = ThumbnailEncoder.bmpToByteArray(thumbBmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;

		default:
			break;
		}
	}

	/**
	 * Appends the current time in milliseconds to the type, so "img" yields "img" followed by that
	 * number; a null type yields only the number.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private static final int THUMB_SIZE = 100;

	/**
	 * Makes a new ARGB_8888 bitmap of the same width and 75% of the height and draws the source at
	 * the origin, so the bottom quarter is cut off; for 800 by 1200 the result is 800 by 900. A
	 * null source returns null.
	 */
	public static Bitmap toConformBitmap(Bitmap bmp) {
		Bitmap bm = null;
		// 创建位图
		if (bmp != null) {
			int bgWidth = bmp.getWidth();
			int bgHeight = bmp.getHeight();
			System.out.println("bgHeight = " + bgHeight);
			bgHeight = (int) (bgHeight * 0.75);
			System.out.println("bgHeight = " + bgHeight);
			bm = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			canvas.drawBitmap(bmp, 0, 0, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}
		return bm;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the makeup screen for the stored sex, passing the same bundle on, and
		// finishes this screen; returning false ends handling of the key here.
		if (KeyEvent.KEYCODE_BACK == keyCode) {

			Intent intent = new Intent();
			intent.putExtra("img_info", bundle);
			if ("woman".equals(sex)) {
				intent.setClass(this, MeiZhuang_Woman.class);
			} else {
				intent.setClass(this, MeiZhuang_Man.class);
			}
			startActivity(intent);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		this.img = null;
		this.bundle = null;
		this.api = null;
		this.made_pic = null;
		// Only the cropped bitmap is recycled here; the thumbnail decodes in onClick are separate
		// objects.
		if (this.made_share != null) {
			this.made_share.recycle();
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Both checks must pass; otherwise a toast tells the user the client is not installed and
	 * false is returned.
	 */
	private static boolean isWXAppInstalledAndSupported(Context context,
			IWXAPI api) {
		Boolean isAppInstalled = api.isWXAppInstalled() && api.isWXAppSupportAPI();

		if (!isAppInstalled) {
			Toast.makeText(context, "微信客户端未安装，请确认", Toast.LENGTH_SHORT).show();
		}
		return isAppInstalled;
	}

}
