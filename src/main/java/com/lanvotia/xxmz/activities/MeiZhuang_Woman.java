/*
 * Shows a made-up face photo and lets the user try five eyebrow shapes, a thickness and a colour
 * on it. A gallery click first looks for a cached result on external storage (eyebrow<n> image
 * plus eyeFile<n>.txt text). With no cache it calls EyebrowApi on a worker thread, downloads the
 * result and outline images, caches them and posts message 1 to MyHandler, which repaints mImg and
 * the score on the UI thread. Thickness, colour and seek bar changes preview with the temp_
 * parameters, and only the ok button copies them into the committed ones. Every screen change
 * passes the shared imgInfo bundle on, and a tap on the score panel starts a thread that floats
 * comment texts over the picture.
 */
package com.lanvotia.xxmz.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.xxmz.R;
import com.lanvotia.xxmz.cameratest.EyebrowApi;
import com.lanvotia.xxmz.myview.DanmuAnimation;
import com.lanvotia.xxmz.myview.DanmuBean;
import com.lanvotia.xxmz.myview.DisplayUtil;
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
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MeiZhuang_Woman extends Activity implements OnClickListener {
	TextView text;
	TextView chosen_shape;
	private TextView chosen_thick;
	private TextView chosen_color;
	MyHorizontalScrollView mHorizontalScrollView;
	ThumbnailAdapter mAdapter;
	/**
	 * Gallery position of each recommended ID, taken from recommended_eyebrowNum.indexOf, so an ID
	 * that is not one of the five known ones becomes -1.
	 */
	int[] recommended_eyebrow_int;
	ImageView mImg;
	/**
	 * Index (0 to 4) of the selected gallery shape; it also numbers the cache files eyebrow<n>,
	 * eyebrow_outline<n> and eyeFile<n>.txt.
	 */
	int templete = 0;
	/**
	 * Picture currently shown in mImg; worker threads replace it through down_Done, and the touch
	 * previews put it back when the finger lifts.
	 */
	Bitmap bitmap = null;
	/**
	 * Picture shown only while the compare or outline view is held; it is recycled and cleared on
	 * release.
	 */
	Bitmap bit_bg = null;
	Handler handler = new MyHandler(this);
	/**
	 * Drawable IDs handed to the adapter. One entry is swapped for its pressed drawable from
	 * mDatas_click just before setAdapter and put back from mDatas_original right after, so
	 * between calls the list holds the plain IDs.
	 */
	List mDatas = new ArrayList<>(Arrays.asList(R.drawable.preview1, R.drawable.preview2, R.drawable.preview3,
			R.drawable.preview4, R.drawable.preview5));
	List mDatas_original = new ArrayList<>(Arrays.asList(R.drawable.preview1, R.drawable.preview2, R.drawable.preview3,
			R.drawable.preview4, R.drawable.preview5));
	List mDatas_click = new ArrayList<>(Arrays.asList(R.drawable.preview1_c, R.drawable.preview2_c,
			R.drawable.preview3_c, R.drawable.preview4_c, R.drawable.preview5_c));

	private String after_make_up;
	private int linesCount;
	private Intent get_path;// 获取到的图片，属性数据
	private String img_path;
	private String img_name;
	private List Array_id = new ArrayList();
	/**
	 * The five shape IDs in gallery order; index i here matches shape[i], mDatas[i] and the cache
	 * file number i.
	 */
	ArrayList recommended_eyebrowNum = new ArrayList<>(Arrays.asList("B004", "P003", "W001", "T002", "T004"));
	Toast toast;
	private String[] recommend_id;
	ProgressDialog mypDialog;

	// 获取bundle要传递数据
	Bundle imgInfo;
	ViewGroup best_eyebrow;
	/**
	 * Slot 0 holds the after-make-up score as a fraction string (e.g. "0.85", shown as 85); slots
	 * 1 to 8 hold faceType, faceFeature, canthusType, eyeType, browHeight, browThickness,
	 * browAngle and browDistance in that order.
	 */
	String[] eyeBrow_msg = new String[10];
	String[] shape = { "知性标准眉", "韩式平眉", "温婉弯眉", "女王挑眉", "桃花弯挑眉" };
	private View choose_eyebrow;// 选择眉毛
	private View color;// 调浓淡
	private View horizontal;// 画廊
	private InputStreamReader in;
	private ImageButton grey;
	private ImageButton brown;
	private String server_path = null;
	private String after_score = "0.85";

	/**
	 * Committed request parameters, used by the gallery fetch, the cross button and down_Templete.
	 */
	String eyeBrowColor = "brown1";
	String colorDegree = "0.7";
	String eyeBrowThick = "M";
	String eyebrow_ID = "B004";
	String sessionID;
	/**
	 * Preview parameters changed by the colour buttons, thickness buttons and seek bar; the ok
	 * case copies them into the committed fields above.
	 */
	String temp_eyeBrowColor = "brown1";
	String temp_colorDegree = "0.7";
	String temp_eyeBrowThick = "M";

	Boolean isMade = false;
	/**
	 * Set before leaving for another screen; CreateTanmuThread checks it before posting each
	 * comment, so no further comments are posted after that.
	 */
	Boolean stop = false;

	private ImageButton thicknessLButton;
	private ImageButton thicknessMButton;
	private ImageButton thicknessSButton;
	/**
	 * Zero until getRandomTopMargin first measures the comment container, after which the measured
	 * height is kept.
	 */
	private int validHeightSpace;

	/**
	 * Top margins in use by comments still in flight; a margin is added when chosen and removed
	 * when that comment's animation ends.
	 */
	Set existMarginValues = new HashSet();

	RelativeLayout containerVG;

	DanmuBean danmuBean;
	Bundle bundle = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除title bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 窗口全屏
		setContentView(R.layout.a_choose_main);
		/*************************************************************************
		 * 接收传过来的Bundle数据
		 *************************************************************************/
		get_path = this.getIntent();
		// The caller must supply an img_info bundle with a non-empty recommend_eyebrow array,
		// since index 0 of it is read below.
		imgInfo = get_path.getBundleExtra("img_info");
		server_path = imgInfo.getString("server_path");
		recommend_id = imgInfo.getStringArray("recommend_eyebrow");
		sessionID = imgInfo.getString("sessionID");
		img_path = imgInfo.getString("local_path");
		eyeBrow_msg = imgInfo.getStringArray("eyeBrow_msg");
		// Example: recommend_id {"W001", "T004"} maps to {2, 4}; an ID outside
		// recommended_eyebrowNum maps to -1.
		recommended_eyebrow_int = new int[recommend_id.length];
		for (int i = 0; i < recommended_eyebrow_int.length; i++) {
			recommended_eyebrow_int[i] = recommended_eyebrowNum.indexOf(recommend_id[i]);
		}
		// The first recommended shape is the one ShowPicture drew, so previews start from it.
		eyebrow_ID = recommend_id[0];

		// Example: "a/b/face.jpg" gives "face.jpg"; down_Done saves every downloaded result under
		// this name.
		img_name = img_path.substring(img_path.lastIndexOf("/") + 1);

		// The first picture shown is the already made-up eyebrow_fir image; its path is written
		// back into the bundle as local_path_made.
		after_make_up = Environment.getExternalStorageDirectory().getPath() + "/DownLoadImage/eyebrow_fir";
		imgInfo.putString("local_path_made", after_make_up);
		bitmap = getPicture(after_make_up);
		mImg = (ImageView) findViewById(R.id.id_content);
		choose_eyebrow = findViewById(R.id.choose_eyebrow);
		color = findViewById(R.id.adjust_color_layout);
		grey = (ImageButton) findViewById(R.id.change_grey);
		brown = (ImageButton) findViewById(R.id.change_brown);
		thicknessLButton = (ImageButton) findViewById(R.id.thickness_l);
		thicknessMButton = (ImageButton) findViewById(R.id.thickness_m);
		thicknessSButton = (ImageButton) findViewById(R.id.thickness_s);
		text = (TextView) findViewById(R.id.out_score);
		chosen_shape = (TextView) findViewById(R.id.chosen_shape);
		chosen_thick = (TextView) findViewById(R.id.chosen_thick);
		chosen_color = (TextView) findViewById(R.id.chosen_color);

		grey.setOnClickListener(this);
		brown.setOnClickListener(this);
		horizontal = findViewById(R.id.id_horizontalScrollView);
		// 50 of 255 leaves the gallery background about one fifth opaque.
		horizontal.getBackground().setAlpha(50);// 设置透明度--0--255
		mImg.setImageBitmap(bitmap);
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		mypDialog.setTitle("");
		mypDialog.setMessage(" ");
		mypDialog.setIndeterminate(false);// 设置进度条是否为不明确
		mypDialog.setCancelable(false);
		mypDialog.setCanceledOnTouchOutside(false);
		Window window = mypDialog.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.alpha = 0.7f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		mHorizontalScrollView = (MyHorizontalScrollView) this.horizontal;
		// Entry 0 is checked here, in the shape text and in the restores below: a first recommended
		// ID outside the five known IDs highlights no thumbnail.
		if (recommended_eyebrow_int[0] >= 0)
			mDatas.set(recommended_eyebrow_int[0], mDatas_click.get(recommended_eyebrow_int[0]));
		mAdapter = new ThumbnailAdapter(this, mDatas);
		if (eyeBrow_msg[0] != null) {
			// The cast truncates: "0.857" becomes 85.7 and is shown as 85.
			int after_sco = (int) (Float.valueOf(eyeBrow_msg[0]) * 100);
			TextView after_score = (TextView) findViewById(R.id.out_score);
			after_score.setText(after_sco + "");
		}
		best_eyebrow = (ViewGroup) this.findViewById(R.id.id_gallery);
		if (recommended_eyebrow_int[0] >= 0)
			chosen_shape.setText(shape[recommended_eyebrow_int[0]]);
		chosen_thick.setText("中(M)");
		chosen_color.setText("棕色");

		mHorizontalScrollView.setOnItemClickListener(new ItemClickListener() {

			@Override
			public void onClick(View view, int pos) {
				// Set first because the cache paths, the worker thread and the outline preview all
				// read templete.
				templete = pos;
				chosen_shape.setText(shape[templete]);
				File eye_file = new File(Environment.getExternalStorageDirectory().getPath() + "/XingXingFile/"
						+ "eyeFile" + templete + ".txt");
				// The thickness and colour panels delete all five caches, so a cache found here
				// was written after either panel was last opened.
				if (eye_file.exists()) {
					eyebrow_ID = (String) recommended_eyebrowNum.get(templete);
					FileInputStream fis;
					try {
						fis = new FileInputStream(eye_file);
						InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
						BufferedReader br = new BufferedReader(isr);
						eyeBrow_msg[0] = br.readLine();
						eyeBrow_msg[1] = br.readLine();
						eyeBrow_msg[2] = br.readLine();
						eyeBrow_msg[3] = br.readLine();
						eyeBrow_msg[4] = br.readLine();
						eyeBrow_msg[5] = br.readLine();
						eyeBrow_msg[6] = br.readLine();
						eyeBrow_msg[7] = br.readLine();
						eyeBrow_msg[8] = br.readLine();
						isr.close();
						if (eyeBrow_msg[0] != null) {
							int after_sco = (int) (Float.valueOf(eyeBrow_msg[0]) * 100);
							text.setText(after_sco + "");
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// Shows the image save_pic stored for this shape during an earlier fetch,
					// without any network use.
					String bitmapPath = Environment.getExternalStorageDirectory().getPath() + "/DownLoadImage/"
							+ "eyebrow" + templete;
					bitmap = getPicture(bitmapPath);
					mImg.setImageBitmap(bitmap);
				} else {
					// No cache: message 2 opens the spinner, and the worker fetches with the
					// committed parameters.
					if (isOpenNetwork()) {
						Message msg2 = handler.obtainMessage();
						msg2.what = 2;
						handler.sendMessage(msg2);
						new Thread() {
							@Override
							public void run() {
								try {
									eyebrow_ID = (String) recommended_eyebrowNum.get(templete);
									System.out.println("eyebrow_ID = " + eyebrow_ID);
									String drawEyebrow_result = EyebrowApi.fetchEyebrowResult(eyebrow_ID, eyeBrowThick, colorDegree, eyeBrowColor, sessionID);
									JSONObject drawEyebrow_json = (JSONObject) new JSONTokener(drawEyebrow_result).nextValue();
									String scoreAfter = drawEyebrow_json.getString("scoreAfter");
									String faceType = drawEyebrow_json.getString("faceType");
									String faceFeature = drawEyebrow_json.getString("faceFeature");
									String canthusType = drawEyebrow_json.getString("canthusType");
									String eyeType = drawEyebrow_json.getString("eyeType");
									String browHeight = drawEyebrow_json.getString("browHeight");
									String browThickness = drawEyebrow_json.getString("browThickness");
									String browAngle = drawEyebrow_json.getString("browAngle");
									String browDistance = drawEyebrow_json.getString("browDistance");
									eyeBrow_msg[0] = scoreAfter;
									eyeBrow_msg[1] = faceType;
									eyeBrow_msg[2] = faceFeature;
									eyeBrow_msg[3] = canthusType;
									eyeBrow_msg[4] = eyeType;
									eyeBrow_msg[5] = browHeight;
									eyeBrow_msg[6] = browThickness;
									eyeBrow_msg[7] = browAngle;
									eyeBrow_msg[8] = browDistance;
									// The first character of each returned path is dropped before
									// the path is appended to the fixed server base.
									String eyebrow_outline_path = drawEyebrow_json.getString("boutlineURL").substring(1);
									eyebrow_outline_path = "http://makeup-host.example/Mus-development" + eyebrow_outline_path;
									String eyebrow_path = drawEyebrow_json.getString("resultURL").substring(1);
									eyebrow_path = "http://makeup-host.example/Mus-development" + eyebrow_path;
									// The outline is downloaded first and saved as
									// eyebrow_outline<n>; then the result replaces bitmap and is
									// saved as eyebrow<n>. Each down_Done call also saves under
									// img_name and repoints after_make_up, and the text cache is
									// written last.
									bitmap = down_Done(eyebrow_outline_path);
									save_pic(bitmap, "eyebrow_outline" + templete);
									bitmap = down_Done(eyebrow_path);
									save_pic(bitmap, "eyebrow" + templete);
									save_file(eyeBrow_msg, templete);
									Message msg2 = handler.obtainMessage();
									msg2.what = 1;
									handler.sendMessage(msg2);

								} catch (Exception err) {
									err.printStackTrace();
									Message msg2 = handler.obtainMessage();
									msg2.what = 3;
									handler.sendMessage(msg2);
								}
							}
						}.start();
					} else {
						// Offline: message 4 shows a toast only, and the spinner is never opened.
						Message msg2 = handler.obtainMessage();
						msg2.what = 4;
						handler.sendMessage(msg2);
					}
					
				}
				
				// Highlights the clicked thumbnail by rebuilding the adapter with its pressed
				// drawable, then restores the plain ID so the next click starts from an
				// unhighlighted list.
				mDatas.set(pos, mDatas_click.get(pos));
				mAdapter.setData(mDatas);
				mHorizontalScrollView.setAdapter(mAdapter);
				mDatas.set(pos, mDatas_original.get(pos));
				// The best badges are set again after every setAdapter; only indices 0 to 4 are
				// valid child positions, so -1 entries are skipped.
				for (int i = 0; i < recommended_eyebrow_int.length; i++) {
					if (recommended_eyebrow_int[i] < 5 && recommended_eyebrow_int[i] >= 0) {
						ImageView honor = (ImageView) (best_eyebrow.getChildAt(recommended_eyebrow_int[i])
								.findViewById(R.id.honor));
						honor.setImageResource(R.drawable.best);
					}
				}
			}
		});

		/*--------------------------滚动条部分------------------------------------*/
		// 定义进度条
		final SeekBar seekbar;
		seekbar = (SeekBar) this.findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Maps the bar to a colour degree: progress 30 gives (30 + 40) / 100 = 0.7, and
				// progress 0 gives 0.4.
				float progress_s = (float) (seekBar.getProgress() + 40) / 100;
				System.out.println("滑动点：" + progress_s);
				temp_colorDegree = progress_s + "";
				System.out.println("temp_colorDegree = " + temp_colorDegree);
				// Only the temp_ degree changes here; the preview is requested at once with all
				// three temp_ parameters.
				temp_changeThick();
			}

		});
		/*--：-----------------滚动条部分--END-----------------------------------*/
		findViewById(R.id.adjust_color).setOnClickListener(this);
		findViewById(R.id.back_to_camera).setOnClickListener(this);
		findViewById(R.id.go_foward).setOnClickListener(this);
		findViewById(R.id.score_panel).setOnClickListener(this);
		findViewById(R.id.thickness).setOnClickListener(this);
		findViewById(R.id.thickness_s).setOnClickListener(this);
		findViewById(R.id.thickness_m).setOnClickListener(this);
		findViewById(R.id.thickness_l).setOnClickListener(this);
		findViewById(R.id.cross).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.advice).setOnClickListener(this);

		// 按住时显示带眉毛轮廓线的图片
		findViewById(R.id.eyebrow_line).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Loads eyebrow_outline<templete>, which exists only after a gallery fetch for
				// that index; otherwise decodeFile yields null and the view shows nothing while
				// held.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					String bitmapPath = Environment.getExternalStorageDirectory().getPath()
							+ "/DownLoadImage/" + "eyebrow_outline" + templete;
					bit_bg = getPicture(bitmapPath);
					mImg.setImageBitmap(bit_bg);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mImg.setImageBitmap(bitmap);
					if (bit_bg != null) {
						bit_bg.recycle();
					}
					bit_bg = null;
				}
				return false;
			}
		});

		
		//为compare设置触摸监听事件 
		findViewById(R.id.compare).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While pressed, shows the original photo from local_path; on release the current
				// result comes back and the temporary bitmap is recycled.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					String bitmapPath = imgInfo.getString("local_path");
					bit_bg = getPicture(bitmapPath);
					findViewById(R.id.compare).setBackgroundResource(R.drawable.compare_c);
					mImg.setImageBitmap(bit_bg);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					findViewById(R.id.compare).setBackgroundResource(R.drawable.compare);
					mImg.setImageBitmap(bitmap);
					if (bit_bg != null) {
						bit_bg.recycle();
					}
					bit_bg = null;
				}
				return false;
			}
		});
		
		// 只是为画廊设置适配器
		mHorizontalScrollView.setAdapter(mAdapter);
		if (recommended_eyebrow_int[0] >= 0)
			mDatas.set(recommended_eyebrow_int[0], mDatas_original.get(recommended_eyebrow_int[0]));
		for (int i = 0; i < recommended_eyebrow_int.length; i++) {
			if (recommended_eyebrow_int[i] < 5 && recommended_eyebrow_int[i] >= 0) {
				ImageView honor = (ImageView) (best_eyebrow.getChildAt(recommended_eyebrow_int[i])
						.findViewById(R.id.honor));
				honor.setImageResource(R.drawable.best);
			}
		}
		if (recommended_eyebrow_int[0] >= 0)
			mDatas.set(recommended_eyebrow_int[0], mDatas_original.get(recommended_eyebrow_int[0]));
		containerVG = (RelativeLayout) findViewById(R.id.tanmu_container);
		danmuBean = new DanmuBean();
		// CreateTanmuThread walks these texts in order, one every two seconds.
		danmuBean.setTexts(new String[] { "天呐，美呆了好嘛", "曾经……有一份真挚的眉毛摆在我的面前", "我却没有珍惜", "直到有一天失去才后悔莫及", "如果上天再给我一次机会", "我一定会说三个字", "哪三个字啊？", "经典段子了", "哪三个字啊，快说啊", "就为了等这三个字，我都看屏幕老半天了", "到底要说什么啊？", "买眉贴！买眉贴！买眉贴！（重要事情说三遍）" });
	}

	public void onClick(View v) {
		// Any click resets the compare button to its unpressed drawable.
		findViewById(R.id.compare).setBackgroundResource(R.drawable.compare);
		switch (v.getId()) {
		case R.id.score_panel:
			// Each tap starts a separate thread, so repeated taps run several comment sequences at
			// once.
			new Thread(new CreateTanmuThread()).start();
			break;
		case R.id.change_grey:
			// The grey button sends "black" as the colour; the label and button images change and
			// a preview is requested with the temp_ parameters.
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
		// Passes the current result, score, committed thickness, shape ID, position and diagnosis
		// to MeiZhuang_Second; this activity is not finished, so returning comes back here.
		case R.id.advice:
			imgInfo.putString("local_path", img_path);
			imgInfo.putString("server_path", server_path);
			imgInfo.putString("local_path_made", after_make_up);
			imgInfo.putString("after_score", eyeBrow_msg[0]);// 化妆之后的分数
			imgInfo.putString("eyeBrowThick", eyeBrowThick);// 眉毛粗细程度
			imgInfo.putString("eyebrow_ID", eyebrow_ID);// 眉毛的眉型参数
			imgInfo.putInt("eyebrow_position", templete);
			imgInfo.putStringArray("eyeBrow_msg", eyeBrow_msg);// 眼部诊断的结果
			stop = true;
			Intent advice = new Intent();
			advice.putExtra("img_info", imgInfo);
			advice.setClass(this, MeiZhuang_Second.class);
			startActivity(advice);
			break;
		case R.id.save:
			// If this template has a cache, the cached eyebrow<n> is what the scanner is told about
			// and the gallery gets; otherwise the current after_make_up.
			File eye_file = new File(Environment.getExternalStorageDirectory().getPath() + "/XingXingFile/" + "eyeFile"
					+ templete + ".txt");
			if (eye_file.exists()) {
				after_make_up = Environment.getExternalStorageDirectory().getPath() + "/DownLoadImage/" + "eyebrow"
						+ templete;
			}
			// Asks the media scanner to index the file, then inserts it into MediaStore with its
			// path as title and no description; a missing file raises FileNotFoundException, which
			// is only printed.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + after_make_up)));
			try {
				MediaStore.Images.Media.insertImage(getContentResolver(), after_make_up, after_make_up, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			imgInfo.putString("local_path", img_path);
			imgInfo.putString("server_path", server_path);
			imgInfo.putString("local_path_made", after_make_up);
			imgInfo.putString("after_score", eyeBrow_msg[0]);// 化妆之后的分数
			imgInfo.putInt("templete", templete);
			stop = true;
			Intent share = new Intent();
			share.putExtra("img_info", imgInfo);
			share.setClass(this, Share_new.class);
			startActivity(share);
			break;
		// Leaves for First_Page; destroy runs before finish so the bitmaps are recycled and
		// pending handler messages are dropped.
		case R.id.back_to_camera:
			stop = true;
			Intent to_choose = new Intent();
			to_choose.setClass(this, First_Page.class);
			to_choose.putExtra("img_info", imgInfo);
			startActivity(to_choose);
			destroy();
			finish();

			break;
		// Opens the thickness panel and hides the others. All five cached images and text files
		// are deleted, so every later gallery click fetches again; eyebrow_outline<n> files are
		// kept and are overwritten on the next fetch for that index.
		case R.id.thickness:
			choose_eyebrow.setVisibility(View.GONE);
			findViewById(R.id.adjust_color_layout).setVisibility(View.GONE);
			findViewById(R.id.adjust_color).setBackgroundResource(R.drawable.adjust);
			findViewById(R.id.thickness).setBackgroundResource(R.drawable.thickness_c);
			findViewById(R.id.panel_thickness).setVisibility(View.VISIBLE);
			findViewById(R.id.cross_ok).setVisibility(View.VISIBLE);
			findViewById(R.id.panel_preview_eyebrow).setVisibility(View.GONE);
			findViewById(R.id.toolbar).setVisibility(View.GONE);
			for (int i = 0; i < 5; i++) {
				File file1 = new File(Environment.getExternalStorageDirectory().getPath() + "/DownLoadImage/"
						+ "eyebrow" + i);
				File file2 = new File(Environment.getExternalStorageDirectory().getPath() + "/XingXingFile/"
						+ "eyeFile" + i + ".txt");
				if (file1.exists()) {
					file1.delete();
				}
				if (file2.exists()) {
					file2.delete();
				}
			}

			break;

		// Opens the colour panel and clears the same caches as the thickness case.
		case R.id.adjust_color:
			findViewById(R.id.panel_thickness).setVisibility(View.GONE);
			findViewById(R.id.thickness).setBackgroundResource(R.drawable.thickness);
			findViewById(R.id.adjust_color).setBackgroundResource(R.drawable.adjust_c);
			findViewById(R.id.cross_ok).setVisibility(View.VISIBLE);
			findViewById(R.id.panel_preview_eyebrow).setVisibility(View.GONE);
			findViewById(R.id.toolbar).setVisibility(View.GONE);
			color.setVisibility(View.VISIBLE);
			choose_eyebrow.setVisibility(View.GONE);
			for (int i = 0; i < 5; i++) {
				File file1 = new File(Environment.getExternalStorageDirectory().getPath() + "/DownLoadImage/"
						+ "eyebrow" + i);
				File file2 = new File(Environment.getExternalStorageDirectory().getPath() + "/XingXingFile/"
						+ "eyeFile" + i + ".txt");
				if (file1.exists()) {
					file1.delete();
				}
				if (file2.exists()) {
					file2.delete();
				}
			}
			break;
		case R.id.go_foward:
			stop = true;
			Intent intent = new Intent();
			intent.putExtra("img_info", imgInfo);
			intent.setClass(this, Purchase.class);
			startActivity(intent);
			break;
		// Closes the panels and fetches again with the committed parameters, dropping any preview
		// made since the last ok; the temp_ fields keep their values. Message 1 is posted whether
		// or not the fetch worked, so the spinner always closes.
		case R.id.cross:
			choose_eyebrow.setVisibility(View.VISIBLE);
			findViewById(R.id.cross_ok).setVisibility(View.GONE);
			findViewById(R.id.panel_thickness).setVisibility(View.GONE);
			findViewById(R.id.adjust_color_layout).setVisibility(View.GONE);
			findViewById(R.id.panel_preview_eyebrow).setVisibility(View.VISIBLE);
			findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
			findViewById(R.id.thickness).setBackgroundResource(R.drawable.thickness);
			findViewById(R.id.adjust_color).setBackgroundResource(R.drawable.adjust);

			if (isOpenNetwork()) {
				Message msg2 = handler.obtainMessage();
				msg2.what = 2;
				handler.sendMessage(msg2);
				new Thread() {
					@Override
					public void run() {
						try {
							String url_make_up = EyebrowApi.fetchEyebrowResult(eyebrow_ID, eyeBrowThick, colorDegree, eyeBrowColor, sessionID);
							JSONObject eyebrowJson = (JSONObject) new JSONTokener(url_make_up).nextValue();
							String eyebrow_path = eyebrowJson.getString("resultURL").substring(1);
							eyebrow_path = "http://makeup-host.example/Mus-development" + eyebrow_path;
							bitmap = down_Done(eyebrow_path);
						} catch (Exception err) {
							err.printStackTrace();
						}
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}.start();
			} else {
				Message msg2 = handler.obtainMessage();
				msg2.what = 4;
				handler.sendMessage(msg2);
			}
			break;
		case R.id.thickness_s:
			// The three thickness cases share one pattern: set temp_eyeBrowThick, relabel, request
			// a preview, and show only the chosen button as pressed.
			temp_eyeBrowThick = "S";
			chosen_thick.setText("细(S)");
			temp_changeThick();
			thicknessSButton.setImageResource(R.drawable.thickness_sc);
			thicknessMButton.setImageResource(R.drawable.thickness_m);
			thicknessLButton.setImageResource(R.drawable.thickness_l);
			break;
		case R.id.thickness_m:
			temp_eyeBrowThick = "M";
			chosen_thick.setText("中(M)");
			temp_changeThick();
			thicknessSButton.setImageResource(R.drawable.thickness_s);
			thicknessMButton.setImageResource(R.drawable.thickness_mc);
			thicknessLButton.setImageResource(R.drawable.thickness_l);
			break;
		case R.id.thickness_l:
			temp_eyeBrowThick = "L";
			chosen_thick.setText("粗(L)");
			temp_changeThick();
			thicknessSButton.setImageResource(R.drawable.thickness_s);
			thicknessMButton.setImageResource(R.drawable.thickness_m);
			thicknessLButton.setImageResource(R.drawable.thickness_lc);
			break;
		// Commits the previewed parameters without a new request, since the preview image is
		// already on screen.
		case R.id.ok:
			choose_eyebrow.setVisibility(View.VISIBLE);
			findViewById(R.id.cross_ok).setVisibility(View.GONE);
			findViewById(R.id.panel_thickness).setVisibility(View.GONE);
			findViewById(R.id.adjust_color_layout).setVisibility(View.GONE);
			findViewById(R.id.panel_preview_eyebrow).setVisibility(View.VISIBLE);
			findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
			findViewById(R.id.thickness).setBackgroundResource(R.drawable.thickness);
			findViewById(R.id.adjust_color).setBackgroundResource(R.drawable.adjust);
			eyeBrowColor = temp_eyeBrowColor;
			colorDegree = temp_colorDegree;
			eyeBrowThick = temp_eyeBrowThick;
			break;
		default:
			break;
		}
	}

	// 向服务器发送化妆请求，返回服务器的响应内容
	public String make_up(String server_path, int position, String doChange) {
		System.out.println("要化的照片在服务器上存的地址=" + server_path);
		String makeup_path = "http://www.makeup-host.example/szdr/makeup.php?picid=";
		makeup_path = makeup_path + server_path + "&tplid=" + Array_id.get(position) + "&opt=";
		String result = "";
		try {
			makeup_path = makeup_path + doChange;
			makeup_path = translateToUrl(makeup_path);
			System.out.println("完整的化妆请求=" + makeup_path);
			URL url = new URL(makeup_path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			in = new InputStreamReader(connection.getInputStream());
			BufferedReader reader = new BufferedReader(in);
			String pharseLine = "";
			while ((pharseLine = reader.readLine()) != null) {
				// Lines are joined with no separator, so the line breaks of the body are lost.
				result += pharseLine;
			}

			in.close();

			String re = connection.getResponseMessage();

			connection.disconnect();
			System.out.println("重要的返回值re=" + re);
			System.out.println("重要的第二个返回值result=" + result);
		} catch (Exception err) {
			System.out.println("err: " + err);
			return null;
		}
		return result;

	}

	// 下载化妆完成的图片，失败时返回null
	public Bitmap down_Done(String path) {
		try {
			System.out.println("下载已经化妆完成的图片的路径：" + path);
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			String re = conn.getResponseMessage();
			System.out.println("化妆完成之后的图片返回值：" + re);
			System.out.println("返回值等于Not Found?:" + re.equals("Not Found"));
			Bitmap bitmap = null;
			// The check uses the HTTP reason phrase, not the status code: a 404 answered with the
			// phrase "Not Found" takes the else branch.
			if (!re.equals("Not Found")) {
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				// As a side effect of a successful download, the picture is written to
				// DownLoadImage/<img_name> and after_make_up is pointed at it.
				isMade = true;
				String img_name_final = img_name;
				after_make_up = Environment.getExternalStorageDirectory().getPath() + "/DownLoadImage/"
						+ img_name_final;
				// Every successful download overwrites the same DownLoadImage/<img_name> file, so
				// after_make_up always names the latest download.
				save_pic(bitmap, img_name_final);
				return bitmap;
			} else {
				Message msg = handler.obtainMessage();
				msg.what = 3;
				handler.sendMessage(msg);
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	// 把url中的空格替换为%20
	public String translateToUrl(String url) {
		// Only spaces change: "a b c" becomes "a%20b%20c"; every other character is copied
		// unchanged.
		char[] chars = url.toCharArray();
		System.out.println(chars.length);
		String newUrl = "";
		for (int i = 0; i < chars.length; i++) {
			if (" ".equals(chars[i] + "")) {
				newUrl += "%20";
				continue;
			}
			newUrl += chars[i];
		}
		return newUrl;
	}

	public Bitmap getPicture(String bitMapPath) {
		Bitmap input = null;
		try {
			Options opts = new Options();
			// A sample size of 1 decodes at full resolution; decodeFile returns null when the file
			// is missing or not an image.
			opts.inSampleSize = 1;
			input = BitmapFactory.decodeFile(bitMapPath, opts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return input;
	}

	// 判断是否有网络
	final boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when an active network exists and reports itself available; with no active
		// network it returns false.
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	public void down_Templete() {
		// Fetches the diagnosis with the committed parameters and refills eyeBrow_msg without
		// downloading any image. Message 5 opens the spinner and message 6 redraws the badges and
		// closes it; errors are only printed.
		new Thread() {
			@Override
			public void run() {
				try {
					Message msg2 = handler.obtainMessage();
					msg2.what = 5;
					handler.sendMessage(msg2);
					String drawEyebrow_result = EyebrowApi.fetchEyebrowResult(eyebrow_ID, eyeBrowThick, colorDegree, eyeBrowColor, sessionID);
					System.out.println("drawEyebrow_result=" + drawEyebrow_result);
					JSONObject drawEyebrow_json = (JSONObject) new JSONTokener(drawEyebrow_result).nextValue();
					String scoreAfter = drawEyebrow_json.getString("scoreAfter");// 修改眉毛后的分数
					String faceType = drawEyebrow_json.getString("faceType");
					String faceFeature = drawEyebrow_json.getString("faceFeature");
					String canthusType = drawEyebrow_json.getString("canthusType");
					String eyeType = drawEyebrow_json.getString("eyeType");
					String browHeight = drawEyebrow_json.getString("browHeight");
					String browThickness = drawEyebrow_json.getString("browThickness");
					String browAngle = drawEyebrow_json.getString("browAngle");
					String browDistance = drawEyebrow_json.getString("browDistance");
					eyeBrow_msg[0] = scoreAfter;// 修改眉毛后的分数
					eyeBrow_msg[1] = faceType;
					eyeBrow_msg[2] = faceFeature;
					eyeBrow_msg[3] = canthusType;
					eyeBrow_msg[4] = eyeType;
					eyeBrow_msg[5] = browHeight;
					eyeBrow_msg[6] = browThickness;
					eyeBrow_msg[7] = browAngle;
					eyeBrow_msg[8] = browDistance;
					Message msg3 = handler.obtainMessage();
					msg3.what = 6;
					handler.sendMessage(msg3);
				} catch (Exception err) {
					System.out.println("down_template,err: " + err);
				}
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to CameraMain with the bundle, releasing resources before finish; returning
		// false ends handling of the key here.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			stop = true;
			Intent main = new Intent();
			main.putExtra("img_info", imgInfo);
			main.setClass(this, CameraMain.class);
			startActivity(main);
			destroy();
			finish();
			return false;
		} else {

			return super.onKeyDown(keyCode, event);

		}
	}

	// 把图片以PNG格式保存到SD卡的DownLoadImage目录
	public void save_pic(Bitmap bm, String picname) {
		// Writes the bitmap as PNG under DownLoadImage, overwriting any file with the same name;
		// the quality value 100 has no effect for PNG.
		String img_file = Environment.getExternalStorageDirectory().getPath() + "/DownLoadImage/" + picname;
		try {
			// 路径如果不存在则创建路径
			File file = new File(Environment.getExternalStorageDirectory().getPath() + "/DownLoadImage/");
			// mkdir creates only the last directory level, so the storage root must already exist.
			if (!file.exists()) {
				file.mkdir();
			}
			FileOutputStream fos = new FileOutputStream(img_file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 回收图片并释放引用
	public void destroy() {
		// Recycles both bitmaps and drops references to views, lists and the bundle; it is called
		// right before finish, and nothing here may be used afterwards.
		if (bitmap != null && !bitmap.isRecycled()) {
			mImg.setImageBitmap(null);// the view may still draw before the activity goes
			bitmap.recycle();
		}
		if (bit_bg != null && !bit_bg.isRecycled()) {
			bit_bg.recycle();
		}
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
		imgInfo = null;
		choose_eyebrow = null;
		color = null;
		horizontal = null;
		grey = null;
		brown = null;
		best_eyebrow = null;
	}

	public void temp_changeThick() {
		// Same request and download as the cross case, but with the temp_ parameters, so a preview
		// never changes the committed ones.
		if (isOpenNetwork()) {
			Message msg2 = handler.obtainMessage();
			msg2.what = 2;
			handler.sendMessage(msg2);
			new Thread() {
				@Override
				public void run() {
					try {
						String url_make_up = EyebrowApi.fetchEyebrowResult(eyebrow_ID,
								temp_eyeBrowThick, temp_colorDegree, temp_eyeBrowColor,
								sessionID);
						JSONObject eyebrowJson = (JSONObject) new JSONTokener(url_make_up)
								.nextValue();
						String eyebrow_path = eyebrowJson.getString("resultURL").substring(
								1);
						eyebrow_path = "http://makeup-host.example/Mus-development" + eyebrow_path;
						bitmap = down_Done(eyebrow_path);
					} catch (Exception err) {
						err.printStackTrace();
					}
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			Message msg2 = handler.obtainMessage();
			msg2.what = 4;
			handler.sendMessage(msg2);
		}
	}

	// 保存信息到本地
	public void save_file(String[] file, int i) {
		// Writes each array entry followed by a newline, in index order, to eyeFile<i>.txt; the
		// gallery click reads the first nine lines back.
		try {
			File path = new File(Environment.getExternalStorageDirectory().getPath() + "/XingXingFile");
			if (!path.exists()) {
				path.mkdir();
			}
			File edit_File = new File(Environment.getExternalStorageDirectory().getPath()
					+ "/XingXingFile/" + "eyeFile" + i + ".txt");
			OutputStreamWriter edit_outStream = new OutputStreamWriter(
					new FileOutputStream(edit_File), "UTF-8");
			BufferedWriter edit_writer = new BufferedWriter(edit_outStream);
			for (int j = 0; j < file.length; j++) {
				edit_writer.write(file[j] + "\n");
			}
			edit_writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void showDanMu(String str, float size, int color, int topMargin) {
		// Adds one comment TextView at the given top margin and animates it with DanmuAnimation,
		// using the container's inner width and the negative screen height.
		final TextView danmu = new TextView(this);
		danmu.setTextSize(size);
		danmu.setText(str);
		danmu.setTextColor(color);
		int containerWidth = containerVG.getRight() - containerVG.getLeft() - containerVG.getPaddingLeft();
		// The margin is stored as the view's tag so onAnimationEnd can free that line in
		// existMarginValues.
		danmu.setTag(topMargin);
		RelativeLayout.LayoutParams danmuLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		danmuLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		danmuLP.topMargin = topMargin;
		danmu.setLayoutParams(danmuLP);
		Animation danmuAnim = DanmuAnimation.createAnimation(this, containerWidth,
				-DisplayUtil.getScreenHeight(this));
		danmuAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removes the finished comment and frees its line for later comments.
				containerVG.removeView(danmu);
				int topMargin = (Integer) danmu.getTag();
				existMarginValues.remove(topMargin);
			}
		});
		danmu.startAnimation(danmuAnim);
		containerVG.addView(danmu);
	}

	private class CreateTanmuThread implements Runnable {
		@Override
		public void run() {
			// Posts message 7 with the text index and a free top margin every two seconds; with 12
			// texts a full run takes about 24 seconds. Once stop is set, the remaining indices are
			// skipped without sleeping.
			int length = danmuBean.getTexts().length;
			for (int i = 0; i < length; i++) {
				if (!stop) {
					int topMargin = getRandomTopMargin();
					handler.obtainMessage(7, i, topMargin).sendToTarget();
					SystemClock.sleep(2000);
				}
			}
		}
	}

	/**
	 * Picks a free text line inside the comment container and reserves it in existMarginValues.
	 */
	final int getRandomTopMargin() {
		System.out.println("弹幕显示的空间高度 validHeightSpace=" + validHeightSpace);
		if (validHeightSpace == 0) {
			validHeightSpace = containerVG.getBottom() - containerVG.getTop() - containerVG.getPaddingTop()
					- containerVG.getPaddingBottom();
		}
		// Line height in pixels is the largest text size, base times (1 + range), in dp. Example:
		// 600 px of space and 40 px lines give 15 lines.
		linesCount = validHeightSpace / DisplayUtil.dpToPx(this,
				danmuBean.getBaseTextSize() * (1 + danmuBean.getTextSizeRange()));
		System.out.println("可用的行数 linesCount=" + linesCount);
		// With no full line of space, no margin can be chosen, so an exception is thrown.
		if (linesCount == 0) {
			throw new RuntimeException("Not enough space to show text.");
		}
		for (;;) {
			// A random line index times the line pitch: with 15 lines over 600 px the result is
			// one of 0, 40, ... 560; taken values are drawn again.
			int marginValue = (int) (Math.random() * linesCount) * (validHeightSpace / linesCount);
			if (!existMarginValues.contains(marginValue)) {
				System.out.println("179行 marginValue = " + marginValue);
				existMarginValues.add(marginValue);
				return marginValue;
			}
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive, and ignores messages once
	 * destroy has cleared mImg.
	 */
	static class MyHandler extends Handler {
		MyHandler(MeiZhuang_Woman activity) {
			mActivity = new WeakReference(activity);
		}

		public void handleMessage(final Message msg) {
			MeiZhuang_Woman activity = (MeiZhuang_Woman) mActivity.get();
			if (activity == null || activity.mImg == null) {
				return;// destroy() has released the views
			}
			switch (msg.what) {
			case 1:// 画眉完成
				// Message 1: shows the new result picture and its score, then closes the spinner.
				activity.mImg.setImageBitmap(activity.bitmap);
				if (activity.eyeBrow_msg[0] != null) {
					int after_sco = (int) (Float.valueOf(activity.eyeBrow_msg[0]) * 100);
					TextView after_score = (TextView) activity.findViewById(R.id.out_score);
					after_score.setText(after_sco + "");
				}
				activity.isMade = true;
				activity.mypDialog.dismiss();
				break;
			case 2:
				activity.mypDialog.setMessage("请稍后……");
				activity.mypDialog.show();
				break;
			// Message 3: network or download failure; a centred toast is shown and the spinner is
			// closed.
			case 3:
				activity.toast = Toast.makeText(activity.getApplicationContext(), "Sorry! 网络出故障了,稍后再试一下吧!",
						Toast.LENGTH_SHORT);
				activity.toast.setGravity(Gravity.CENTER, 0, 0);
				activity.toast.show();
				activity.mypDialog.dismiss();
				break;
			// Message 4: no network; shows only a toast, since no spinner was opened.
			case 4:
				activity.toast = Toast.makeText(activity.getApplicationContext(), "未连接互联网，请检查网络设置", Toast.LENGTH_SHORT);
				activity.toast.setGravity(Gravity.CENTER, 0, 0);
				activity.toast.show();
				break;
			case 5:
				activity.mypDialog.setMessage("请稍后");
				activity.mypDialog.show();
				break;
			// Message 6: redraws the best badges for indices 0 to 4 after down_Templete, then
			// closes the spinner.
			case 6:
				for (int i = 0; i < activity.recommended_eyebrow_int.length; i++) {
					if (activity.recommended_eyebrow_int[i] < 5 && (activity.recommended_eyebrow_int[i] >= 0)) {
						System.out.println(
								"recommended_eyebrow_int[" + i + "] = " + activity.recommended_eyebrow_int[i]);
						ImageView honor = (ImageView) (activity.best_eyebrow
								.getChildAt(activity.recommended_eyebrow_int[i]).findViewById(R.id.honor));
						honor.setImageResource(R.drawable.best);
					}
				}
				activity.mypDialog.dismiss();
				break;
			case 7:
				if (activity != null && activity.danmuBean != null) {
					// arg1 indexes danmuBean's texts, arg2 is the reserved top margin; the size is
					// base times (1 + random times range), so each comment gets its own size.
					int textIndex = msg.arg1;
					int topMargin = msg.arg2;
					activity.showDanMu(activity.danmuBean.getTexts()[textIndex],
							(float) (activity.danmuBean.getBaseTextSize() * (1 + Math.random() * activity.danmuBean.getTextSizeRange())),
							activity.danmuBean.getColor(), topMargin);
				}
				break;
			}
		}

		WeakReference mActivity;
	}
}
