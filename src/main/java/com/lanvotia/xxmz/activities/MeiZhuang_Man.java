/*
 * Shows a made-up version of a photo, lets the user pick one of three eyebrow shapes from a
 * thumbnail strip, and adjust colour, colour depth and thickness, with hold-to-compare buttons for
 * the outline and the original photo. Input arrives in the "img_info" Bundle, which is updated and
 * passed on to every activity started from here. Each preview runs EyebrowApi.fetchEyebrowResult
 * on a new thread, downloads images with down_Done and, for shape picks, caches the result image,
 * outline and text fields per shape index on external storage. Worker threads touch the UI only by
 * sending numeric codes to MyHandler, which reads this activity's bitmap, eyeBrow_msg, mImg and
 * mypDialog fields. Panel edits stay in the temp_ fields until ok copies them into the committed
 * ones, and destroy() must run before finish because it recycles bitmaps and nulls most fields.
 */
package com.lanvotia.xxmz.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.xxmz.R;
import com.lanvotia.xxmz.cameratest.EyebrowApi;
import com.lanvotia.xxmz.myview.ItemClickListener;
import com.lanvotia.xxmz.myview.MyHorizontalScrollView;
import com.lanvotia.xxmz.myview.ThumbnailAdapter;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeiZhuang_Man extends Activity implements View.OnClickListener {
	/**
	 * Local path of the original photo, from "local_path"; img_name is its last path segment.
	 */
	private String img_path;
	private Intent get_path;
	private String img_name;
	private String server_path = null;
	/**
	 * Path of the image that save and the next activities treat as the finished result; set in
	 * onCreate, replaced by down_Done and by the save case.
	 */
	private String after_make_up;
	ViewGroup best_eyebrow;
	Bundle imgInfo;
	/**
	 * For each recommended id, its index in recommended_eyebrowNum, or -1 when the id is not in
	 * that list; e.g. {"NW001","NP001"} becomes {1,2}.
	 */
	int[] recommended_eyebrow_int;
	Toast toast;
	ImageView mImg;
	/**
	 * Index of the selected shape; it also picks the cache files eyebrowN, eyebrow_outlineN and
	 * eyeFileN.txt.
	 */
	int templete = 0;
	/**
	 * Current result image; worker threads assign it through down_Done and MyHandler shows it on
	 * message 1.
	 */
	Bitmap bitmap = null;
	/**
	 * Temporary image shown only while a compare button is held, recycled on release.
	 */
	Bitmap bit_bg = null;
	Handler handler = new MyHandler(this);
	TextView chosen_shape;
	MyHorizontalScrollView mHorizontalScrollView;
	ThumbnailAdapter mAdapter;

	/**
	 * The three drawable lists, recommended_eyebrowNum and shape are parallel by index. mDatas
	 * goes to the adapter; one entry is swapped for its mDatas_click version to draw the
	 * selection, then restored from mDatas_original so the list is plain again between clicks.
	 */
	List mDatas = new ArrayList<Integer>(Arrays.asList(R.drawable.preview_m1,
			R.drawable.preview_m2, R.drawable.preview_m3));
	List mDatas_original = new ArrayList<Integer>(Arrays.asList(
			R.drawable.preview_m1, R.drawable.preview_m2,
			R.drawable.preview_m3));
	List mDatas_click = new ArrayList<Integer>(Arrays.asList(
			R.drawable.preview_m1_c, R.drawable.preview_m2_c,
			R.drawable.preview_m3_c));
	private List Array_id = new ArrayList();

	ArrayList recommended_eyebrowNum = new ArrayList<String>(Arrays.asList(
			"NJ001", "NW001", "NP001"));
	String shape[] = { "俊朗剑眉", "阳光弯眉", "时尚平眉" };
	/**
	 * Index 0 holds the score as a fraction string and 1 to 8 hold the face and brow fields in the
	 * order the JSON keys are read; onCreate replaces this array with the one passed in.
	 */
	String eyeBrow_msg[] = new String[10];
	ProgressDialog mypDialog;
	private InputStreamReader in;

	private String[] recommend_id;

	/**
	 * The committed parameters below are the ones sent when a shape is picked and when cross
	 * redraws.
	 */
	String sessionID;
	String eyeBrowColor = "black";
	String colorDegree = "0.7";
	String eyeBrowThick = "M";
	String eyebrow_ID = "NJ001";
	private String after_score = "0.85";
	/**
	 * Pending panel values, previewed by temp_changeThick; ok copies them into the committed
	 * fields, while cross leaves them as they are and redraws with the committed ones.
	 */
	String temp_eyeBrowColor = "black";
	String temp_colorDegree = "0.7";
	String temp_eyeBrowThick = "M";
	/**
	 * Set true when down_Done decodes a download and when MyHandler shows a result.
	 */
	Boolean isMade = false;
	private Boolean compare = true;
	Bundle bundle = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
		setContentView(R.layout.a_choose_main);

		// The intent must carry "img_info" with server_path, recommend_eyebrow, sessionID,
		// local_path and eyeBrow_msg; recommend_eyebrow needs at least one entry because index 0
		// is read below.
		get_path = getIntent();// 获取上一页传递来的数据
		imgInfo = get_path.getBundleExtra("img_info");
		server_path = imgInfo.getString("server_path");
		recommend_id = imgInfo.getStringArray("recommend_eyebrow");
		sessionID = imgInfo.getString("sessionID");
		img_path = imgInfo.getString("local_path");
		eyeBrow_msg = imgInfo.getStringArray("eyeBrow_msg");

		recommended_eyebrow_int = new int[recommend_id.length];

		// indexOf gives -1 for an id outside the three known ones, and each later use of these
		// indexes checks for that.
		for (int n = 0; n < recommended_eyebrow_int.length; n++) {
			recommended_eyebrow_int[n] = recommended_eyebrowNum
					.indexOf(recommend_id[n]);
		}
		// The first recommended shape is the one ShowPicture drew, so previews start from it.
		eyebrow_ID = recommend_id[0];

		// lastIndexOf returns -1 when there is no slash, so the whole path is kept;
		// "/sdcard/a/p.jpg" gives "p.jpg".
		img_name = img_path.substring(img_path.lastIndexOf("/") + 1);

		// Stored in imgInfo right away so later activities get a result path even before any new
		// preview is fetched.
		after_make_up = Environment.getExternalStorageDirectory().getPath()
				+ "/DownLoadImage/" + "eyebrow_fir";
		imgInfo.putString("local_path_made", after_make_up);
		// getPicture returns null when the file is missing or cannot be decoded, which leaves the
		// view empty.
		bitmap = getPicture(after_make_up);// 从本地SDcard中获取化妆完成后的图片

		mImg = (ImageView) super.findViewById(R.id.id_content);
		choose_eyebrow = super.findViewById(R.id.choose_eyebrow);
		color = super.findViewById(R.id.adjust_color_layout);
		grey = (ImageButton) super.findViewById(R.id.change_grey);
		brown = (ImageButton) super.findViewById(R.id.change_brown);
		thicknessLargeButton = (ImageButton) super
				.findViewById(R.id.thickness_l);
		thicknessMediumButton = (ImageButton) super
				.findViewById(R.id.thickness_m);
		thicknessSmallButton = (ImageButton) super.findViewById(R.id.thickness_s);
		text = (TextView) findViewById(R.id.out_score);
		chosen_shape = (TextView) findViewById(R.id.chosen_shape);
		chosen_thick = (TextView) findViewById(R.id.chosen_thick);
		chosen_color = (TextView) findViewById(R.id.chosen_color);
		score_panel = findViewById(R.id.score_panel);
		grey.setOnClickListener(this);
		brown.setOnClickListener(this);
		horizontal = super.findViewById(R.id.id_horizontalScrollView);
		// Drawable alpha runs from 0 to 255, so 50 makes the strip's background mostly
		// transparent.
		horizontal.getBackground().setAlpha(50);
		mImg.setImageBitmap(bitmap);

		// Messages 2 and 5 show this spinner and 1, 3 and 6 dismiss it; it cannot be cancelled, so
		// the user waits for the worker to report back.
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置进度条的形式为圆形转动的进度条
		mypDialog.setTitle("");
		// 设置进度条的标题
		mypDialog.setMessage(" ");
		// 设置要显示的信息
		mypDialog.setIndeterminate(false);
		// 设置进度条是否为不明确
		mypDialog.setCancelable(false);
		// 设置进度条是否可以按退回键取消
		mypDialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = mypDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.alpha = 0.7f; // 透明度
		lp.dimAmount = 0.8f;// 黑暗度
		dialogWindow.setAttributes(lp);

		mHorizontalScrollView = (MyHorizontalScrollView) horizontal;
		// Highlights the first recommended shape as selected; it is restored to the plain drawable
		// after setAdapter at the end of onCreate. An unknown first id highlights none.
		if (recommended_eyebrow_int[0] >= 0)
			mDatas.set(recommended_eyebrow_int[0], mDatas_click
					.get(recommended_eyebrow_int[0]));
		mAdapter = new ThumbnailAdapter(this, mDatas);
		if (eyeBrow_msg[0] != null) {
			// The score is truncated to a whole percent, e.g. "0.75" shows as 75.
			float scoreFloat = Float.valueOf(eyeBrow_msg[0]);
			int score = (int) (scoreFloat * 100);

			text.setText(score + "");
		}
		best_eyebrow = (ViewGroup) findViewById(R.id.id_gallery);
		if (recommended_eyebrow_int[0] >= 0)
			chosen_shape.setText(shape[recommended_eyebrow_int[0]]);
		// These labels match the defaults eyeBrowThick "M" and eyeBrowColor "black".
		chosen_thick.setText("中" + "(" + "M" + ")");
		chosen_color.setText("深灰");
		score_panel.setBackgroundResource(R.drawable.eyebrow_score_m);

		mHorizontalScrollView.setOnItemClickListener(new ItemClickListener() {

			@Override
			public void onClick(View view, int position) {
				// The click position indexes shape, recommended_eyebrowNum and the cache file
				// names alike.
				templete = position;

				chosen_shape.setText(shape[templete]);

				File eyeBrow_msg_f = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/XingXingFile/" + "eyeFile" + templete + ".txt");

				// Cache hit: the shape was fetched earlier with the current committed parameters,
				// so its nine text lines and saved image are reused without a network call.
				// readLine yields null once the file runs out of lines.
				if (eyeBrow_msg_f.exists() == true) {
					eyebrow_ID = (String) recommended_eyebrowNum.get(templete);
					try {
						InputStreamReader in = new InputStreamReader(
								new FileInputStream(eyeBrow_msg_f), "UTF-8");
						BufferedReader bufferedReader = new BufferedReader(in);
						// 逐行替换
						eyeBrow_msg[0] = bufferedReader.readLine();
						eyeBrow_msg[1] = bufferedReader.readLine();
						eyeBrow_msg[2] = bufferedReader.readLine();
						eyeBrow_msg[3] = bufferedReader.readLine();
						eyeBrow_msg[4] = bufferedReader.readLine();
						eyeBrow_msg[5] = bufferedReader.readLine();
						eyeBrow_msg[6] = bufferedReader.readLine();
						eyeBrow_msg[7] = bufferedReader.readLine();
						eyeBrow_msg[8] = bufferedReader.readLine();

						in.close();
						if (eyeBrow_msg[0] != null) {
							float scoreFloat = Float.valueOf(eyeBrow_msg[0]);
							int score = (int) (scoreFloat * 100);
							TextView text = (TextView) findViewById(R.id.out_score);

							text.setText(score + "");

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					bitmap = getPicture(Environment.getExternalStorageDirectory()
							.getPath() + "/DownLoadImage/" + "eyebrow" + templete);

					mImg.setImageBitmap(bitmap);

				} else {
					// Cache miss: message 2 shows the spinner, and a worker fetches with the
					// committed thickness, depth and colour, fills eyeBrow_msg, downloads and
					// caches both images and the text, then sends 1; any exception sends 3
					// instead.
					if (isOpenNetwork() == true) {

						// 创建消息
						Message msg = handler.obtainMessage();
						// 将已经处理的数据放入Message中
						msg.what = 2;
						// 发送消息
						handler.sendMessage(msg);
						new Thread() {

							@Override
							public void run() {
								try {
									// eyebrow_ID changes only here and in the cache-hit branch, so
									// a failed fetch still leaves the new id selected.
									eyebrow_ID = (String) recommended_eyebrowNum
											.get(templete);
									System.out.println("eyebrow_ID = "
											+ eyebrow_ID);
									String drawEyebrow_result = EyebrowApi
											.fetchEyebrowResult(eyebrow_ID,
													eyeBrowThick, colorDegree,
													eyeBrowColor, sessionID);
									JSONObject jsonObject;
									jsonObject = (JSONObject) new JSONTokener(
											drawEyebrow_result).nextValue();
									eyeBrow_msg[0] = jsonObject
											.getString("scoreAfter");
									eyeBrow_msg[1] = jsonObject
											.getString("faceType");
									eyeBrow_msg[2] = jsonObject
											.getString("faceFeature");
									eyeBrow_msg[3] = jsonObject
											.getString("canthusType");
									eyeBrow_msg[4] = jsonObject
											.getString("eyeType");
									eyeBrow_msg[5] = jsonObject
											.getString("browHeight");
									eyeBrow_msg[6] = jsonObject
											.getString("browThickness");
									eyeBrow_msg[7] = jsonObject
											.getString("browAngle");
									eyeBrow_msg[8] = jsonObject
											.getString("browDistance");
									// The first character of the returned relative path is dropped
									// before it is appended to the base address; a value like
									// "./r.png" becomes base + "/r.png".
									String outline_path = "http://makeup.example/Mus-development"
											+ jsonObject.getString("boutlineURL")
													.substring(1);
									String result_path = "http://makeup.example/Mus-development"
											+ jsonObject.getString("resultURL")
													.substring(1);
									// The outline is downloaded first and the result second, so
									// bitmap ends as the result image that message 1 shows. Each
									// down_Done call also writes a copy under img_name and points
									// after_make_up at it.
									bitmap = down_Done(outline_path);
									save_pic(bitmap, "eyebrow_outline"
											+ templete);
									bitmap = down_Done(result_path);
									save_pic(bitmap, "eyebrow" + templete);
									// Written after both images, so an existing text file is what
									// the cache-hit check above takes to mean the images are
									// there.
									save_file(eyeBrow_msg, templete);
									// 创建消息
									Message msg = handler.obtainMessage();
									// 将已经处理的数据放入Message中
									msg.what = 1;
									// 发送消息
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
									// 创建消息
									Message msg = handler.obtainMessage();
									// 将已经处理的数据放入Message中
									msg.what = 3;
									// 发送消息
									handler.sendMessage(msg);
								}

							}

						}.start();
					} else {
						// 创建消息
						Message msg = handler.obtainMessage();
						// 将已经处理的数据放入Message中
						msg.what = 4;
						// 发送消息
						handler.sendMessage(msg);
					}
				}

				// Highlight the clicked thumbnail, rebuild the strip with it, then put the plain
				// drawable back in the list so the next click starts from the plain set.
				mDatas.set(position, mDatas_click.get(position));
				mAdapter.setData(mDatas);
				mHorizontalScrollView.setAdapter(mAdapter);
				mDatas.set(position, mDatas_original.get(position));

				// The "best" badges are set again after every setAdapter call, as in onCreate;
				// only indexes 0 to 4 are used, so -1 entries are skipped.
				for (int n = 0; n < recommended_eyebrow_int.length; n++) {
					if (recommended_eyebrow_int[n] < 5
							&& recommended_eyebrow_int[n] >= 0) {
						ImageView iv = (ImageView) best_eyebrow.getChildAt(
								recommended_eyebrow_int[n]).findViewById(
								R.id.honor);

						iv.setImageResource(R.drawable.best);
					}
				}
			}

		});

		SeekBar seekbar;
		seekbar = (SeekBar) this.findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The bar's value is offset by 40 and scaled to a fraction: progress 30 gives 70 /
				// 100 = 0.7, the default depth, and progress 0 gives 0.4.
				float progress = seekBar.getProgress() + 40;
				progress = progress / 100;
				System.out.println("滑动点：" + progress);
				temp_colorDegree = progress + "";
				System.out.println("temp_colorDegree = " + temp_colorDegree);

				// Runs only when the drag ends, so one request is sent per adjustment instead of
				// one per step.
				temp_changeThick();

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		super.findViewById(R.id.adjust_color).setOnClickListener(this);
		super.findViewById(R.id.back_to_camera).setOnClickListener(this);
		super.findViewById(R.id.go_foward).setOnClickListener(this);
		super.findViewById(R.id.thickness).setOnClickListener(this);
		super.findViewById(R.id.thickness_s).setOnClickListener(this);
		super.findViewById(R.id.thickness_m).setOnClickListener(this);
		super.findViewById(R.id.thickness_l).setOnClickListener(this);
		super.findViewById(R.id.cross).setOnClickListener(this);
		super.findViewById(R.id.ok).setOnClickListener(this);
		super.findViewById(R.id.save).setOnClickListener(this);
		super.findViewById(R.id.advice).setOnClickListener(this);// 美妆底部处理

		// While held, shows the saved outline for the selected shape; on release the current
		// result returns and the temporary bitmap is freed.
		super.findViewById(R.id.eyebrow_line).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if (arg1.getAction() == MotionEvent.ACTION_DOWN) {// 按下事件,响应事件
							bit_bg = getPicture(Environment
									.getExternalStorageDirectory().getPath()
									+ "/DownLoadImage/" + "eyebrow_outline"
									+ templete);
							mImg.setImageBitmap(bit_bg);

						} else if (arg1.getAction() == MotionEvent.ACTION_UP) {// 弹起事件,响应事件
							mImg.setImageBitmap(bitmap);
							// 轮廓图不存在时 bit_bg 为 null
							if (bit_bg != null) {
								bit_bg.recycle();
							}
							bit_bg = null;

						}
						return false;
					}

				});// 轮廓对比，点击按钮处理

		super.findViewById(R.id.compare).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if (arg1.getAction() == MotionEvent.ACTION_DOWN) {// 按下事件,响应事件
							// While held, shows the original photo from "local_path".
							bit_bg = getPicture(imgInfo.getString("local_path"));

							findViewById(R.id.compare).setBackgroundResource(
									R.drawable.compare_c);
							mImg.setImageBitmap(bit_bg);

						} else if (arg1.getAction() == MotionEvent.ACTION_UP) {// 弹起事件,响应事件
							findViewById(R.id.compare).setBackgroundResource(
									R.drawable.compare);
							mImg.setImageBitmap(bitmap);
							bit_bg.recycle();
							bit_bg = null;

						}
						return false;
					}

				});// 原图对比，点击按钮处理

		// The strip is built with the first recommended shape highlighted; that entry goes back to
		// plain below, after the badges are set.
		mHorizontalScrollView.setAdapter(mAdapter);

		for (int n = 0; n < recommended_eyebrow_int.length; n++) {
			if (recommended_eyebrow_int[n] < 5 && recommended_eyebrow_int[n] >= 0) {
				ImageView iv = (ImageView) best_eyebrow.getChildAt(
						recommended_eyebrow_int[n]).findViewById(R.id.honor);

				iv.setImageResource(R.drawable.best);
			}
		}// 推荐眉形标记处理

		if (recommended_eyebrow_int[0] >= 0)
			mDatas.set(recommended_eyebrow_int[0],
					mDatas_original.get(recommended_eyebrow_int[0]));
	}

	@Override
	public void onClick(View v) {

		// Any click resets the compare button's pressed look.
		findViewById(R.id.compare).setBackgroundResource(R.drawable.compare);
		switch (v.getId()) {

		// Commits the pending values; no request is needed because the last preview already used
		// them.
		case R.id.ok:
			super.findViewById(R.id.choose_eyebrow).setVisibility(View.VISIBLE);
			super.findViewById(R.id.cross_ok).setVisibility(View.GONE);
			super.findViewById(R.id.panel_thickness).setVisibility(
					View.GONE);
			super.findViewById(R.id.adjust_color_layout).setVisibility(
					View.GONE);
			super.findViewById(R.id.panel_preview_eyebrow).setVisibility(
					View.VISIBLE);
			super.findViewById(R.id.thickness).setBackgroundResource(
					R.drawable.thickness);
			super.findViewById(R.id.adjust_color).setBackgroundResource(
					R.drawable.adjust);

			eyeBrowColor = temp_eyeBrowColor;
			colorDegree = temp_colorDegree;
			eyeBrowThick = temp_eyeBrowThick;
			break;

		// Closes the panel and redraws with the committed values. The worker sends message 1 even
		// after an exception, so the view then shows whatever bitmap already holds.
		case R.id.cross:

			super.findViewById(R.id.choose_eyebrow).setVisibility(View.VISIBLE);
			super.findViewById(R.id.cross_ok).setVisibility(View.GONE);
			super.findViewById(R.id.panel_thickness).setVisibility(
					View.GONE);
			super.findViewById(R.id.adjust_color_layout).setVisibility(
					View.GONE);
			super.findViewById(R.id.panel_preview_eyebrow).setVisibility(
					View.VISIBLE);
			super.findViewById(R.id.thickness).setBackgroundResource(
					R.drawable.thickness);
			super.findViewById(R.id.adjust_color).setBackgroundResource(
					R.drawable.adjust);

			if (isOpenNetwork() == true) {

				// 创建消息
				Message msg = handler.obtainMessage();
				// 将已经处理的数据放入Message中
				msg.what = 2;
				// 发送消息
				handler.sendMessage(msg);

				new Thread() {
					@Override
					public void run() {
						try {

							String drawEyebrow_result = EyebrowApi
									.fetchEyebrowResult(eyebrow_ID, eyeBrowThick,
											colorDegree, eyeBrowColor,
											sessionID);

							JSONObject jsonObject;
							jsonObject = (JSONObject) new JSONTokener(
									drawEyebrow_result).nextValue();
							String result_path = "http://makeup.example/Mus-development"
									+ jsonObject.getString("resultURL")
											.substring(1);
							bitmap = down_Done(result_path);

						} catch (Exception e) {
							e.printStackTrace();
						}
						// 创建消息
						Message msg = handler.obtainMessage();
						// 将已经处理的数据放入Message中
						msg.what = 1;
						// 发送消息
						handler.sendMessage(msg);
					}
				}.start();

			} else {

				// 创建消息
				Message msg = handler.obtainMessage();
				// 将已经处理的数据放入Message中
				msg.what = 4;
				// 发送消息
				handler.sendMessage(msg);
			}

			break;

		// Opening this panel deletes the cached images and text for indexes 0 to 4, so the next
		// shape pick misses the cache and fetches with the parameters that are current then.
		case R.id.thickness:
			super.findViewById(R.id.choose_eyebrow)
					.setVisibility(View.GONE);
			super.findViewById(R.id.adjust_color_layout).setVisibility(
					View.GONE);
			super.findViewById(R.id.adjust_color).setBackgroundResource(
					R.drawable.adjust);
			super.findViewById(R.id.thickness).setBackgroundResource(
					R.drawable.thickness_c);
			super.findViewById(R.id.panel_thickness)
					.setVisibility(View.VISIBLE);
			super.findViewById(R.id.cross_ok).setVisibility(View.VISIBLE);
			super.findViewById(R.id.panel_preview_eyebrow).setVisibility(
					View.GONE);

			for (int n = 0; n < 5; n++) {
				File eyeBrow_f = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/DownLoadImage/" + "eyebrow" + n);

				File eyeBrow_msg_f = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/XingXingFile/" + "eyeFile" + n + ".txt");

				if (eyeBrow_f.exists() == true) {
					eyeBrow_f.delete();
				}

				if (eyeBrow_msg_f.exists() == true) {
					eyeBrow_msg_f.delete();
				}
			}

			break;

		// Same cache clearing as the thickness panel, for the same reason.
		case R.id.adjust_color:
			super.findViewById(R.id.panel_thickness).setVisibility(
					View.GONE);
			super.findViewById(R.id.thickness).setBackgroundResource(
					R.drawable.thickness);
			super.findViewById(R.id.adjust_color).setBackgroundResource(
					R.drawable.adjust_c);
			super.findViewById(R.id.cross_ok).setVisibility(View.VISIBLE);
			super.findViewById(R.id.panel_preview_eyebrow).setVisibility(
					View.GONE);
			super.findViewById(R.id.adjust_color_layout).setVisibility(
					View.VISIBLE);
			super.findViewById(R.id.choose_eyebrow)
					.setVisibility(View.GONE);

			for (int n = 0; n < 5; n++) {
				File eyeBrow_f = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/DownLoadImage/" + "eyebrow" + n);

				File eyeBrow_msg_f = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/XingXingFile/" + "eyeFile" + n + ".txt");

				if (eyeBrow_f.exists() == true) {
					eyeBrow_f.delete();
				}

				if (eyeBrow_msg_f.exists() == true) {
					eyeBrow_msg_f.delete();
				}
			}

			break;

		// Each colour or thickness button sets one pending value, previews at once and swaps the
		// button images so only the chosen one shows its selected drawable.
		case R.id.change_grey:

			temp_eyeBrowColor = "black";
			chosen_color.setText("深灰");
			temp_changeThick();
			grey.setImageResource(R.drawable.grey_c);
			brown.setImageResource(R.drawable.brown);
			break;

		case R.id.change_brown:
			temp_eyeBrowColor = "brown1";
			chosen_color.setText("棕色");
			temp_changeThick();
			grey.setImageResource(R.drawable.grey);
			brown.setImageResource(R.drawable.brown_c);
			break;

		case R.id.thickness_s:
			temp_eyeBrowThick = "S";
			chosen_thick.setText("细" + "(" + "S" + ")");
			temp_changeThick();
			thicknessSmallButton.setImageResource(R.drawable.thickness_sc);
			thicknessMediumButton.setImageResource(R.drawable.thickness_m);
			thicknessLargeButton.setImageResource(R.drawable.thickness_l);
			break;

		case R.id.thickness_m:
			temp_eyeBrowThick = "M";
			chosen_thick.setText("中" + "(" + "M" + ")");
			temp_changeThick();
			thicknessSmallButton.setImageResource(R.drawable.thickness_s);
			thicknessMediumButton.setImageResource(R.drawable.thickness_mc);
			thicknessLargeButton.setImageResource(R.drawable.thickness_l);
			break;

		case R.id.thickness_l:
			temp_eyeBrowThick = "L";
			chosen_thick.setText("粗" + "(" + "L" + ")");
			temp_changeThick();
			thicknessSmallButton.setImageResource(R.drawable.thickness_s);
			thicknessMediumButton.setImageResource(R.drawable.thickness_m);
			thicknessLargeButton.setImageResource(R.drawable.thickness_lc);
			break;

		// destroy() runs before finish so the bitmaps are recycled and queued handler messages are
		// dropped.
		case R.id.back_to_camera:
			Intent intent_to_camera = new Intent();
			intent_to_camera.setClass(MeiZhuang_Man.this, First_Page.class);
			intent_to_camera.putExtra("img_info", imgInfo);
			startActivity(intent_to_camera);
			destroy();
			finish();
			break;

		// Passes the committed thickness, shape id, index and score fields; the colour and colour
		// depth are not included.
		case R.id.advice:
			imgInfo.putString("local_path", img_path);
			imgInfo.putString("server_path", server_path);
			imgInfo.putString("local_path_made", after_make_up);
			imgInfo.putString("after_score", eyeBrow_msg[0]);
			imgInfo.putString("eyeBrowThick", eyeBrowThick);
			imgInfo.putString("eyebrow_ID", eyebrow_ID);
			imgInfo.putInt("eyebrow_position", templete);
			imgInfo.putStringArray("eyeBrow_msg", eyeBrow_msg);
			Intent advice_intent = new Intent();
			advice_intent.putExtra("img_info", imgInfo);
			advice_intent.setClass(MeiZhuang_Man.this, MeiZhuang_Second.class);
			startActivity(advice_intent);
			break;

		case R.id.go_foward:
			Intent concat_intent = new Intent();// 应用内数据传递
			concat_intent.putExtra("img_info", imgInfo);// 应用内数据传递
			concat_intent.setClass(MeiZhuang_Man.this, Purchase.class);// 应用内数据传递
			startActivity(concat_intent);// 应用内数据传递
			break;

		// If the current shape has a cache text file, its saved image becomes the result;
		// otherwise after_make_up keeps its last value.
		case R.id.save:// 把化妆完成的图片保存到sd卡指定位置，
			File Eyebrow_select = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ "/XingXingFile/"
					+ "eyeFile"
					+ templete
					+ ".txt");

			if (Eyebrow_select.exists() == true) {
				after_make_up = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/DownLoadImage/"
						+ "eyebrow"
						+ templete;
			}
			// The media scan broadcast and insertImage make the file visible in the gallery;
			// insertImage throws FileNotFoundException when the path does not exist.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://" + after_make_up)));// 更新sdcard数据库

			try {
				MediaStore.Images.Media.insertImage(this.getContentResolver(),
						after_make_up, after_make_up, null);// sdcard更新后插入到相册
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			imgInfo.putString("local_path", img_path);
			imgInfo.putString("server_path", server_path);
			imgInfo.putString("local_path_made", after_make_up);
			imgInfo.putString("after_score", eyeBrow_msg[0]);
			imgInfo.putInt("templete", templete);
			Intent share_intent = new Intent();// 应用内数据传递
			share_intent.putExtra("img_info", imgInfo);// 应用内数据传递
			share_intent.setClass(MeiZhuang_Man.this, Share_new.class);// 应用内数据传递
			startActivity(share_intent);// 应用内数据传递
			break;

		}

	}

	/**
	 * 
	 * 给后台发送化妆请求
	 * 
	 * @param server_path
	 *            照片在服务器上的地址
	 * @param templete
	 *            模板序号
	 * @param Eyebrow_select
	 *            化妆参数
	 */
	public String make_up(String server_path, int templete,
			String Eyebrow_select) {

		System.out.println("要化的照片在服务器上存的地址=" + server_path);
		// The query joins picid, a tplid looked up by index in Array_id and opt, then
		// translateToUrl escapes spaces before the request.
		String address = "http://www.makeup.example/szdr/makeup.php?picid="
				+ server_path + "&tplid=" + Array_id.get(templete)
				+ "&opt=";

		String out;
		try {
			out = address + Eyebrow_select;
			address = translateToUrl(out);
			System.out.println("完整的化妆请求=" + address);
			URL url = new URL(address);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();

			in = new InputStreamReader(urlConn.getInputStream());
			BufferedReader reader = new BufferedReader(in);
			String result = "";
			String res = "";
			// Lines are joined without their line breaks, so a two-line body "a" and "b" comes
			// back as "ab"; any exception returns null.
			while ((res = reader.readLine()) != null)
				result += res;

			in.close();
			String re = urlConn.getResponseMessage();
			urlConn.disconnect();

			System.out.println("重要的返回值re=" + re);
			System.out.println("重要的第二个返回值result=" + result);
			return result;
		} catch (Exception e) {
			System.out.println("err: " + e);
		}

		return null;

	}// 网络化妆功能

	/**
	 * 从服务器获取完成化妆的图片对象
	 * 
	 * @param pathUrl
	 *            图片的地址
	 * @return 下载到的图片，失败时为 null
	 */

	public Bitmap down_Done(String pathUrl) {
		Bitmap bitmap = null;
		try {
			System.out.println("下载已经化妆完成的图片的路径：" + pathUrl);
			URL url = new URL(pathUrl);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setDoInput(true);
			urlConn.connect();

			// Only the exact response message "Not Found" is treated as a missing image; it sends
			// message 3 and returns null, while an IOException returns null without any message.
			String judge = urlConn.getResponseMessage();

			System.out.println("化妆完成之后的图片返回值：" + judge);
			System.out.println("返回值等于Not Found?:"
					+ judge.equals("Not Found"));
			if (judge.equals("Not Found") == false) {

				InputStream is = urlConn.getInputStream();

				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				isMade = true;

				String img_name = this.img_name;
				// The downloaded picture is also saved under the photo's own file name and becomes
				// the result path used by save and the next activities.
				after_make_up = Environment.getExternalStorageDirectory()
						.getPath() + "/DownLoadImage/" + img_name;
				save_pic(bitmap, img_name);// after_make_up names the picture just downloaded

			} else {

				// 创建消息
				Message msg = handler.obtainMessage();
				// 将已经处理的数据放入Message中
				msg.what = 3;
				// 发送消息
				handler.sendMessage(msg);

				urlConn.disconnect();

			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	/*
	 * 编码转换 @param url
	 */
	public String translateToUrl(String url) {
		// Only spaces are escaped, each to %20; "a b" becomes "a%20b" and every other character is
		// copied unchanged.
		char[] c = url.toCharArray();
		int length = c.length;
		System.out.println(length);
		String out = "";
		for (int i = 0; i < length; i++) {
			if (" ".equals(c[i] + ""))
				out += "%20";
			else
				out += c[i];
		}
		return out;
	}

	// 封装从本机得到图片的方法
	public Bitmap getPicture(String spath_to_picture) {

		try {
			Bitmap bitmap_fir = null;
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution; decodeFile returns null when the file
			// is missing or not an image.
			bmpFactoryOptions.inSampleSize = 1;
			bitmap_fir = BitmapFactory.decodeFile(spath_to_picture,
					bmpFactoryOptions);
			return bitmap_fir;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	final boolean isOpenNetwork() { // 调用系统设置判断网络
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as offline.
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	/**
	 * Fetches with the committed parameters and fills eyeBrow_msg without downloading images;
	 * message 5 shows the spinner and message 6 marks the recommended thumbnails and dismisses it.
	 */
	public void down_Templete() {

		new Thread() {

			@Override
			public void run() {
				try {

					// 创建消息
					Message msg = handler.obtainMessage();
					// 将已经处理的数据放入Message中
					msg.what = 5;
					// 发送消息
					handler.sendMessage(msg);

					String drawEyebrow_result = EyebrowApi.fetchEyebrowResult(
							eyebrow_ID, eyeBrowThick, colorDegree,
							eyeBrowColor, sessionID);
					System.out.println("drawEyebrow_result=" + drawEyebrow_result);

					JSONObject jsonObject;
					jsonObject = (JSONObject) new JSONTokener(
							drawEyebrow_result).nextValue();
					eyeBrow_msg[0] = jsonObject.getString("scoreAfter");
					eyeBrow_msg[1] = jsonObject.getString("faceType");
					eyeBrow_msg[2] = jsonObject.getString("faceFeature");
					eyeBrow_msg[3] = jsonObject.getString("canthusType");
					eyeBrow_msg[4] = jsonObject.getString("eyeType");
					eyeBrow_msg[5] = jsonObject.getString("browHeight");
					eyeBrow_msg[6] = jsonObject.getString("browThickness");
					eyeBrow_msg[7] = jsonObject.getString("browAngle");
					eyeBrow_msg[8] = jsonObject.getString("browDistance");

					// 创建消息
					Message msg1 = handler.obtainMessage();
					// 将已经处理的数据放入Message中
					msg1.what = 6;
					// 发送消息
					handler.sendMessage(msg1);

				} catch (Exception e) {
					System.out.println("down_template,err: " + e);
				}

			}

		}.start();

	}

	/**
	 * 把下载好的图片放到手机sd卡的固定位置
	 * 
	 * @param pro_img
	 *            从服务器端获取到的图片
	 * @param spic_name
	 *            图片存放的名字
	 */

	public void save_pic(Bitmap pro_img, String spic_name) {
		// The file is overwritten if it exists; mkdir creates only the last directory level, and
		// the PNG quality value has no effect because PNG is lossless.
		String path_Done = Environment.getExternalStorageDirectory().getPath()
				+ "/DownLoadImage/" + spic_name;
		try {
			File dirFile = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/DownLoadImage/");
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}
			FileOutputStream fos_test = new FileOutputStream(path_Done);// 获取文件流
			BufferedOutputStream bos_test = new BufferedOutputStream(fos_test);
			pro_img.compress(Bitmap.CompressFormat.PNG, 100, bos_test);
			bos_test.flush();
			bos_test.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 将模板数据写入文件
	 * 
	 * @param eyeBrow_msg
	 *            模板数据字符串数组
	 * @param templete
	 *            文件名序号
	 */

	public void save_file(String[] eyeBrow_msg, int templete) {
		try {
			File dirFile = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/XingXingFile");
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}
			File file_test_v = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ "/XingXingFile/" + "eyeFile" + templete + ".txt");

			OutputStreamWriter osw_f = new OutputStreamWriter(
					new FileOutputStream(file_test_v), "UTF-8");
			BufferedWriter bw_f = new BufferedWriter(osw_f);

			// Each entry becomes one line, and a null entry is written as the text "null"; the
			// cache-hit branch reads the first nine lines back in the same order.
			for (int i = 0; i < eyeBrow_msg.length; i++) {
				bw_f.write(eyeBrow_msg[i] + "\n");
			}
			bw_f.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void destroy() {
		if (bitmap != null && !bitmap.isRecycled())

		{

			mImg.setImageBitmap(null);// the view may still draw before the activity goes
			bitmap.recycle();

		}

		if (bit_bg != null && !bit_bg.isRecycled())

		{

			bit_bg.recycle();

		}

		// Every field below is nulled, so nothing on this activity may be used after destroy().
		recommended_eyebrow_int = null;
		mHorizontalScrollView = null;
		mAdapter = null;
		in = null;
		mImg = null;
		bitmap = null;
		bit_bg = null;
		// A preview thread may still send a message; MyHandler drops it once mImg is null.
		handler.removeCallbacksAndMessages(null);
		mDatas = null;
		mDatas_original = null;
		mDatas_click = null;
		Array_id = null;
		recommended_eyebrowNum = null;
		eyeBrow_msg = null;
		recommend_id = null;
		mypDialog = null;
		get_path = null;
		toast = null;
		isMade = null;
		compare = null;
		imgInfo = null;
		choose_eyebrow = null;
		color = null;
		horizontal = null;
		grey = null;
		brown = null;
		best_eyebrow = null;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the Back key; it returns to CameraMain, while the back button in the
		// layout goes to First_Page.
		if (4 == keyCode) {// 返回键
			Intent again_intent = new Intent();// 应用内数据传递
			again_intent.putExtra("img_info",imgInfo);// 应用内数据传递
			again_intent.setClass(MeiZhuang_Man.this, CameraMain.class);// 应用内数据传递
			startActivity(again_intent);// 应用内数据传递
			destroy();
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Previews with all three pending values instead of the committed ones; like cross, it sends
	 * message 1 even when the fetch or download fails.
	 */
	public void temp_changeThick() {
		if (isOpenNetwork() == true) {
			// 创建消息
			Message msg = handler.obtainMessage();
			// 将已经处理的数据放入Message中
			msg.what = 2;
			// 发送消息
			handler.sendMessage(msg);

			new Thread() {
				@Override
				public void run() {

					try {

						String drawEyebrow_result = EyebrowApi.fetchEyebrowResult(
								eyebrow_ID, temp_eyeBrowThick, temp_colorDegree,
								temp_eyeBrowColor, sessionID);

						JSONObject jsonObject;
						jsonObject = (JSONObject) new JSONTokener(
								drawEyebrow_result).nextValue();
						String result_path = "http://makeup.example/Mus-development"
								+ jsonObject.getString("resultURL").substring(
										1);
						bitmap = down_Done(result_path);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 创建消息
					Message msg1 = handler.obtainMessage();
					// 将已经处理的数据放入Message中
					msg1.what = 1;
					// 发送消息
					handler.sendMessage(msg1);
				}
			}.start();
		} else {

			// 创建消息
			Message msg = handler.obtainMessage();
			// 将已经处理的数据放入Message中
			msg.what = 4;
			// 发送消息
			handler.sendMessage(msg);
		}
	}

	/**
	 * View references looked up in onCreate; color and horizontal hold the layouts named beside
	 * them.
	 */
	private ImageButton thicknessLargeButton;
	private ImageButton thicknessMediumButton;
	private ImageButton thicknessSmallButton;
	private TextView text;
	private View choose_eyebrow;
	private View score_panel;
	private TextView chosen_thick;
	private TextView chosen_color;
	private View color;// adjust_color_layout
	private View horizontal;// id_horizontalScrollView
	private ImageButton grey;// change_grey
	private ImageButton brown;// change_brown

}
