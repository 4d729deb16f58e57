/*
 * Shows a face photo with a preset eyebrow shape applied and lets the user switch among the
 * shapes, adjust thickness, color and color degree, compare with the original photo, and then move
 * on to saving, advice, purchase or home screens. Shape choices and previews are rendered by
 * EyebrowApi calls on worker threads. Those threads store the result in the shared fields bitmap
 * and eyeBrow_msg, then post a code to MyHandler, which updates views on the UI thread. Per-shape
 * results are cached under DownLoadImage and XingXingFile, keyed only by the shape index. The
 * temp_ fields hold draft settings until ok commits them or cross restores them. A score tap
 * floats the danmu texts across containerVG, using existMarginValues to keep each line on its own
 * row.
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
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.xxmz.R;
import com.lanvotia.xxmz.cameratest.EyebrowApi;
import com.lanvotia.xxmz.cameratest.FileHelper;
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
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity is the click listener for every button wired in onCreate, so onClick dispatches on
 * the view id.
 */
public class MeiZhuang_Choose extends Activity implements
		View.OnClickListener {
	/**
	 * Index of the shape on screen; it indexes mDatas, shape and recommended_eyebrowNum, and forms
	 * the suffix of the cache files eyebrowN, eyebrow_outlineN and eyeFileN.txt.
	 */
	int templete = 0;
	/**
	 * Shape indexes from the intent. Entry 0 picks the initial shape, and each entry from 0 to 4
	 * gets a badge on its thumbnail.
	 */
	int[] recommended_eyebrow_int;
	/**
	 * Image shown in mImg whenever no press-and-hold preview is active. Worker threads replace it
	 * before they post code 1 or 8.
	 */
	Bitmap bitmap = null;
	/**
	 * Short-lived image shown only while the outline or compare control is held; it is recycled
	 * and cleared on release.
	 */
	Bitmap bit_bg = null;
	ImageView mImg;
	/**
	 * File of the made-up image handed to later screens. It starts at eyebrow_fir and is switched
	 * to eyebrowN by ok and by save.
	 */
	private String after_make_up;
	/**
	 * Built with the activity, on the main thread, so handleMessage runs where views may be
	 * touched.
	 */
	Handler handler = new MyHandler(this);
	ProgressDialog mypDialog;
	private MyHorizontalScrollView mHorizontalScrollView;
	ThumbnailAdapter mAdapter;
	/**
	 * The three lists share one order, so index i in each of them matches shape[i] and
	 * recommended_eyebrowNum.get(i).
	 */
	List<Integer> mDatas;// 显示眉型（彩色）
	List<Integer> mDatas_original;// 统一用在比较各个图片数据；
	List<Integer> mDatas_click;// 统一用在比较各个图片数据；
	/**
	 * Shape IDs sent to EyebrowApi, with the same order as shape.
	 */
	ArrayList<String> recommended_eyebrowNum;
	String eyebrow_ID;
	/**
	 * Nine result fields in the order given above save_file. onCreate replaces this array with the
	 * one from the intent. Entry 0 holds the score as decimal text, shown as int(value * 100), so
	 * "0.857" shows 85.
	 */
	String[] eyeBrow_msg = new String[10];
	String eyeBrowColor;
	Toast toast;
	private String server_path = null;
	private String img_path;
	private String after_score = "0.85"; // 化妆后的得分
	/**
	 * Zero means not measured yet; getRandomTopMargin fills it once from containerVG.
	 */
	private int validHeightSpace; // 显示弹幕的屏幕空间高度
	Bundle imgInfo;

	static String ServerUrl = "http://app.server.example/api";

	/**
	 * Committed settings, used by cross and down_Templete and by the shape-click request. The
	 * temp_ copies below are the draft that temp_changeThick sends, copied over on ok and reset on
	 * cross.
	 */
	String colorDegree = "0.7";
	String eyeBrowThick = "M";
	String temp_eyeBrowColor = "brown1";
	String temp_colorDegree = "0.7";
	String temp_eyeBrowThick = "M";
	/**
	 * Set to true by handler codes 1 and 8 once a rendered image is shown.
	 */
	Boolean isMade = false;
	/**
	 * Set when the user leaves this screen; CreateTanmuThread checks it before each line.
	 */
	Boolean stop = false;
	/**
	 * Becomes true only after save; it sends the home button to HtmlPage instead of AlertActivity.
	 */
	private Boolean saved = false;
	DanmuBean danmuBean;// 封装了弹幕内容的 Bean 类
	private String sex;

	TextView text;
	TextView chosen_shape;
	TextView chosen_thick;
	TextView chosen_color;
	private Intent get_path;
	private View horizontalView;
	ViewGroup best_eyebrow;
	RelativeLayout containerVG;
	private int linesCount;// 可用的行数
	/**
	 * Action log built up by every click and written through FileHelper.writeLog on the home and
	 * go-forward buttons.
	 */
	String str_log = "";
	/**
	 * Top margins held by danmu lines still on screen. getRandomTopMargin adds one, and the end of
	 * that line's animation removes it.
	 */
	Set<Integer> existMarginValues = new HashSet<Integer>();

	/**
	 * Posts one danmu line every 2 seconds. Each line is message 7, with arg1 as the index into
	 * danmuBean.getTexts() and arg2 as its top margin. Views can only be added on the UI thread, so
	 * showDanMu is reached through the handler.
	 */
	class CreateTanmuThread implements Runnable {

		private final MeiZhuang_Choose activity;

		private CreateTanmuThread(MeiZhuang_Choose activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The length is read once. After stop turns true, the remaining iterations skip both
			// the post and the sleep, so the loop ends at once.
			final int length = activity.danmuBean.getTexts().length;
			for (int i = 0; i < length; i++) {
				if (!activity.stop) {
					// The margin is chosen on this worker thread and stays reserved until the
					// line's animation ends.
					int marginValue = getRandomTopMargin();
					activity.handler.obtainMessage(7, i, marginValue).sendToTarget();

					// With the twelve texts set in onCreate, one full run takes about 24 seconds.
					SystemClock.sleep(2000); // 延迟 2 秒
				}
			}
		}
	}

	/**
	 * Reads the photo data from the intent, builds the shape lists for the given sex, shows the
	 * default made-up image, wires the listeners and sets the recommended badges.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, which comes next.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.a_choose_main);
		str_log += FileHelper.logTime() + "Page:MeiZhuang_Choose\r\n";
		get_path = getIntent();
		// The intent must carry "img_info" with "recommended_eyebrow_int", whose first entry
		// picks the initial shape, and with "eyeBrow_msg".
		imgInfo = get_path.getBundleExtra("img_info");
		server_path = imgInfo.getString("server_path");
		recommended_eyebrow_int = imgInfo.getIntArray("recommended_eyebrow_int");
		img_path = imgInfo.getString("local_path");
		eyeBrow_msg = imgInfo.getStringArray("eyeBrow_msg");
		// Any value other than "woman" selects the three-shape set, black color at degree 0.9, and
		// no thin option.
		sex = imgInfo.getString("sex", "woman");
		if (sex.equals("woman")) {
			mDatas = new ArrayList<Integer>(Arrays.asList(R.drawable.preview1,
					R.drawable.preview2, R.drawable.preview3,
					R.drawable.preview4, R.drawable.preview5));
			mDatas_original = new ArrayList<Integer>(Arrays.asList(
					R.drawable.preview1, R.drawable.preview2,
					R.drawable.preview3, R.drawable.preview4,
					R.drawable.preview5));
			mDatas_click = new ArrayList<Integer>(Arrays.asList(
					R.drawable.preview1_c, R.drawable.preview2_c,
					R.drawable.preview3_c, R.drawable.preview4_c,
					R.drawable.preview5_c));
			recommended_eyebrowNum = new ArrayList<String>(Arrays.asList(
					"B004", "P003", "W001", "T002", "T004"));
			shape = new String[] { "知性标准眉", "韩式平眉", "温婉弯眉", "女王挑眉",
					"桃花挑弯眉" };
			// recommended_eyebrow_int[0] must be a valid index into this list, 0 to 4 here and 0
			// to 2 in the other branch, or get throws.
			eyebrow_ID = recommended_eyebrowNum.get(recommended_eyebrow_int[0]);
			eyeBrowColor = "brown1";
			colorDegree = "0.7";
		} else {
			mDatas = new ArrayList<Integer>(Arrays.asList(
					R.drawable.preview_m1, R.drawable.preview_m2,
					R.drawable.preview_m3));
			mDatas_original = new ArrayList<Integer>(Arrays.asList(
					R.drawable.preview_m1, R.drawable.preview_m2,
					R.drawable.preview_m3));
			mDatas_click = new ArrayList<Integer>(Arrays.asList(
					R.drawable.preview_m1_c, R.drawable.preview_m2_c,
					R.drawable.preview_m3_c));
			recommended_eyebrowNum = new ArrayList<String>(Arrays.asList(
					"NJ001", "NW001", "NP001"));
			shape = new String[] { "俊朗剑眉", "阳光弯眉", "时尚平眉" };
			eyebrow_ID = recommended_eyebrowNum.get(recommended_eyebrow_int[0]);
			eyeBrowColor = "black";
			colorDegree = "0.9";
			// With the S button gone, the male set offers only M and L.
			findViewById(R.id.thickness_s).setVisibility(View.GONE);
		}

		// decodeFile returns null when this file is missing, so the main view then starts empty.
		after_make_up = Environment.getExternalStorageDirectory().getPath()
				+ "/DownLoadImage/" + "eyebrow_fir";// 化妆后的图片

		// Later screens read the made-up image path from the same bundle that is passed along.
		imgInfo.putString("local_path_made", after_make_up);
		bitmap = getPicture(after_make_up);
		mImg = (ImageView) findViewById(R.id.id_content);

		// 自定义变量，用于记录面板的显示情况
		choose_eyebrow = findViewById(R.id.choose_eyebrow);
		adjustColorLayout = findViewById(R.id.adjust_color_layout);

		grey = (ImageButton) findViewById(R.id.change_grey);
		brown = (ImageButton) findViewById(R.id.change_brown);

		thicknessL = (ImageButton) findViewById(R.id.thickness_l);
		thicknessM = (ImageButton) findViewById(R.id.thickness_m);
		thicknessS = (ImageButton) findViewById(R.id.thickness_s);

		text = (TextView) findViewById(R.id.out_score);
		chosen_shape = (TextView) findViewById(R.id.chosen_shape);
		chosen_thick = (TextView) findViewById(R.id.chosen_thick);
		chosen_color = (TextView) findViewById(R.id.chosen_color);

		grey.setOnClickListener(this);
		brown.setOnClickListener(this);

		horizontalView = findViewById(R.id.id_horizontalScrollView);
		// An alpha of 50 out of 255 leaves the strip background about 20 percent opaque.
		horizontalView.getBackground().setAlpha(50);
		mImg.setImageBitmap(bitmap);

		// Codes 2 and 5 show the spinner, and codes 1, 3, 6 and 8 dismiss it. It cannot be
		// cancelled, so the user waits for the worker thread's message.
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setTitle("");
		mypDialog.setMessage(" ");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(false);
		mypDialog.setCanceledOnTouchOutside(false);

		Window dialogWindow = mypDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.alpha = 0.7f; // 设置透明度
		lp.dimAmount = 0.8f; // 黑暗度
		dialogWindow.setAttributes(lp);
		mHorizontalScrollView = (MyHorizontalScrollView) horizontalView;

		// The initial shape gets its clicked drawable only for building the adapter; the entry is
		// put back after setAdapter below.
		mDatas.set(recommended_eyebrow_int[0],
				mDatas_click.get(recommended_eyebrow_int[0]));
		mAdapter = new ThumbnailAdapter(this, mDatas);

		// Same score scaling as handler code 1, so "0.857" shows 85.
		if (eyeBrow_msg[0] != null) {
			int tempscore = (int) (Float.valueOf(eyeBrow_msg[0]) * 100);
			((TextView) findViewById(R.id.out_score)).setText(tempscore + "");
		}

		// Gallery whose child i is the thumbnail for shape i; each child holds a badge view with
		// id honor.
		best_eyebrow = (ViewGroup) findViewById(R.id.id_gallery);

		chosen_shape.setText(shape[recommended_eyebrow_int[0]]);
		chosen_thick.setText("中(M)");
		chosen_color.setText("棕色");

		// On a thumbnail tap, a cached result for that shape is loaded from disk if present;
		// otherwise it is fetched from the server with the committed settings.
		mHorizontalScrollView.setOnItemClickListener(new ItemClickListener() {
			@Override
			public void onClick(View v, int position) {
				templete = position;
				chosen_shape.setText(shape[templete]);
				// The text cache exists only after a fetch for this shape completes with the
				// current settings, since opening the thickness or color panel deletes all five
				// caches.
				File fis_size = new File(Environment.getExternalStorageDirectory().getPath() + "/XingXingFile/" + "eyeFile" + templete + ".txt");
				if (fis_size.exists()) {
					eyebrow_ID = recommended_eyebrowNum.get(templete);
					try {
						InputStreamReader is = new InputStreamReader(
								new FileInputStream(fis_size), "UTF-8");
						BufferedReader br = new BufferedReader(is);
						// The nine lines come back in the order save_file wrote them. readLine
						// gives null past the end, so a short file leaves nulls in the later
						// entries.
						eyeBrow_msg[0] = br.readLine();
						eyeBrow_msg[1] = br.readLine();
						eyeBrow_msg[2] = br.readLine();
						eyeBrow_msg[3] = br.readLine();
						eyeBrow_msg[4] = br.readLine();
						eyeBrow_msg[5] = br.readLine();
						eyeBrow_msg[6] = br.readLine();
						eyeBrow_msg[7] = br.readLine();
						eyeBrow_msg[8] = br.readLine();
						is.close();
						// A field saved as the text "null" makes Float.valueOf throw here; the
						// catch below absorbs it and the image still loads.
						if (eyeBrow_msg[0] != null) {
							int tempscore = (int) (Float
									.valueOf(eyeBrow_msg[0]) * 100);
							text.setText(tempscore + "");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Written by save_pic in the fetch branch on an earlier tap of the same shape.
					bitmap = getPicture(Environment
							.getExternalStorageDirectory().getPath()
							+ "/DownLoadImage/" + "eyebrow" + templete);
					mImg.setImageBitmap(bitmap);
				} else {
					// Cache miss: shows the spinner with code 2, fetches, saves the outline,
					// result and text cache, then posts code 1. Any exception on the way posts
					// code 3.
					if (isOpenNetwork()) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
						new Thread() {
							public void run() {
								try {
									eyebrow_ID = recommended_eyebrowNum
											.get(templete);
									System.out.println("eyebrow_ID = "
											+ eyebrow_ID);
									String drawEyebrow_result = EyebrowApi.fetchEyebrowResult(
											eyebrow_ID, eyeBrowThick,
											colorDegree, eyeBrowColor, null);
									System.out.println("化妆之后的返回值="
											+ drawEyebrow_result);
									JSONTokener jsonParser = new JSONTokener(
											drawEyebrow_result);
									JSONObject jo = (JSONObject) jsonParser
											.nextValue();
									eyeBrow_msg[0] = jo.getString("scoreAfter");
									eyeBrow_msg[1] = jo.getString("faceType");
									eyeBrow_msg[2] = jo
											.getString("faceFeature");
									eyeBrow_msg[3] = jo
											.getString("canthusType");
									eyeBrow_msg[4] = jo.getString("eyeType");
									eyeBrow_msg[5] = jo.getString("browHeight");
									eyeBrow_msg[6] = jo
											.getString("browThickness");
									eyeBrow_msg[7] = jo.getString("browAngle");
									eyeBrow_msg[8] = jo.getString("browDistance");

									// The first character of each returned path is dropped before
									// it is appended to ServerUrl, so "/r/a.png" becomes ServerUrl
									// + "r/a.png".
									String file_path_contour = jo
											.getString("boutlineURL");
									String server_path_contour = ServerUrl
											+ file_path_contour.substring(1);
									String file_path_result = jo
											.getString("resultURL");
									String server_path_result = ServerUrl
											+ file_path_result.substring(1);
									// 生成轮廓图

									bitmap = FileHelper.downloadBitmap(server_path_contour);
									save_pic(bitmap, "eyebrow_outline"
											+ templete);

									// 生成结果图
									bitmap = FileHelper.downloadBitmap(server_path_result);
									save_pic(bitmap, "eyebrow" + templete);
									// The text cache is written last. If the fetch fails before
									// this point, no eyeFile exists and the next tap on this shape
									// fetches again.
									save_file(eyeBrow_msg, templete);

									Message msg = handler.obtainMessage();
									msg.what = 1;
									handler.sendMessage(msg);
								} catch (Exception e1) {
									e1.printStackTrace();
									Message msg = handler.obtainMessage();
									msg.what = 3;
									handler.sendMessage(msg);
								}
							}
						}.start();
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				}
				// The clicked drawable is placed in mDatas only for this setAdapter call and put
				// back right after, so the next tap starts from plain thumbnails.
				mDatas.set(position, mDatas_click.get(position));
				mAdapter.setData(mDatas);
				mHorizontalScrollView.setAdapter(mAdapter);
				mDatas.set(position, mDatas_original.get(position));

				// Badges are applied again after every setAdapter call. Only indexes 0 to 4 are
				// checked, the number of women's thumbnails.
				for (int i = 0; i < recommended_eyebrow_int.length; i++) {
					if (recommended_eyebrow_int[i]<5 && recommended_eyebrow_int[i]>=0) {
						ImageView imageView = (ImageView) best_eyebrow
								.getChildAt(recommended_eyebrow_int[i]).findViewById(R.id.honor);
						imageView.setImageResource(R.drawable.best);
					}
				}
			}
		});

		// The degree is progress plus 40, divided by 100, so progress 30 gives 0.7 and progress 0
		// gives 0.4. It is sent only when the drag ends, so one drag makes one request.
		SeekBar Change_color = (SeekBar) this.findViewById(R.id.seekbar);
		Change_color.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				float degree = ((float) seekBar.getProgress() + 40) / 100;
				System.out.println("滑动点：" + degree);
				// Float-to-string concatenation gives text such as "0.7", which is sent as the
				// draft color degree.
				temp_colorDegree = degree + "";
				System.out.println("temp_colorDegree = " + temp_colorDegree);
				temp_changeThick();
			}

		});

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
		findViewById(R.id.top_menu_home).setOnClickListener(this);

		// While held, this shows the saved outline for the current shape; on release it restores
		// bitmap. Returning false lets the view's own touch handling run too.
		findViewById(R.id.eyebrow_line).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							System.out.println("图片路径为："
									+ Environment.getExternalStorageDirectory()
											.getPath()
									+ "/DownLoadImage/"
									+ "eyebrow_outline" + templete);
							// The outline file exists only for shapes fetched from the server;
							// otherwise getPicture gives null and the view shows nothing while
							// held.
							bit_bg = getPicture(Environment
									.getExternalStorageDirectory().getPath()
									+ "/DownLoadImage/"
									+ "eyebrow_outline"
									+ templete);
							mImg.setImageBitmap(bit_bg);
							return false;
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							mImg.setImageBitmap(bitmap);
							if (bit_bg != null) {
								bit_bg.recycle();
							}
							bit_bg=null;
							return false;
						} else
							return false;

					}
				});

		// While held, this shows the original photo from local_path and the pressed icon; on
		// release it restores bitmap and the plain icon.
		findViewById(R.id.compare).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bit_bg = getPicture(imgInfo.getString("local_path"));
					findViewById(R.id.compare).setBackgroundResource(
							R.drawable.compare_c);
					mImg.setImageBitmap(bit_bg);
					return false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					findViewById(R.id.compare).setBackgroundResource(
							R.drawable.compare);
					mImg.setImageBitmap(bitmap);
					if (bit_bg != null) {
						bit_bg.recycle();
					}
					bit_bg=null;
					return false;
				} else
					return false;

			}

		});

		mHorizontalScrollView.setAdapter(mAdapter);

		mDatas.set(recommended_eyebrow_int[0],
				mDatas_original.get(recommended_eyebrow_int[0]));

		 // Same badge pass as in the click listener, needed once after the first setAdapter.
		 for(int i=0;i<recommended_eyebrow_int.length;i++) {
			 if (recommended_eyebrow_int[i]<5 && recommended_eyebrow_int[i]>=0) {
				 ImageView imageView = (ImageView) best_eyebrow
						 .getChildAt(recommended_eyebrow_int[i])
						 .findViewById(R.id.honor);
				 imageView.setImageResource(R.drawable.best);
			 }
		 }
		// Must match the slot used for the initial highlight, since the shape label and later
		// requests use templete.
		templete = recommended_eyebrow_int[0];
		mDatas.set(templete, mDatas_original.get(templete));

		// 定义弹幕

		containerVG = (RelativeLayout) findViewById(R.id.tanmu_container);
		// The texts are only shown when the score panel is tapped; each line picks its own size
		// within the bean's range.
		danmuBean = new DanmuBean();
		danmuBean.setTexts(new String[] { "天呐，美呆了好嘛", "曾经……有一份真挚的眉毛摆在我的面前",
				"我却没有珍惜", "直到有一天失去才后悔莫及", "如果上天再给我一次机会", "我一定会说三个字",
				"哪三个字啊？", "经典段子了", "哪三个字啊，快说啊", "就为了等这三个字，我都看屏幕老半天了",
				"到底要说什么啊？", "买眉贴！买眉贴！买眉贴！（重要事情说三遍）" });
	}

	private View choose_eyebrow;
	private View adjustColorLayout;
	private ImageButton grey;
	private ImageButton brown;
	private ImageButton thicknessL;
	private ImageButton thicknessM;
	private ImageButton thicknessS;
	String[] shape;

	/**
	 * Each branch appends its action name to str_operation, and the single log entry at the end
	 * records it. Branches that leave the screen set stop first, so any running danmu thread ends.
	 */
	@Override
	public void onClick(View v) {
		String str_operation = "Action:";
		int id = v.getId();
		switch (id) {
		case R.id.score_panel:
			// Each tap starts another thread. Lines from overlapping runs still take distinct rows
			// because margins stay reserved until their animations end.
			new Thread(new CreateTanmuThread(this)).start();
			break;
		case R.id.back_to_camera:
			str_log += FileHelper.logTime() + "Action:back_to_cameraButton" + " pressed\r\n";
			stop = true;
			Intent backCameraIntent = new Intent();
			backCameraIntent.setClass(MeiZhuang_Choose.this, First_Page.class);
			backCameraIntent.putExtra("img_info", imgInfo);
			startActivity(backCameraIntent);
			// onDestroy runs directly here, recycling bitmaps and clearing fields before finish.
			this.onDestroy();
			this.finish();
			break;
		case R.id.top_menu_home:
			str_log += FileHelper.logTime() + "Action:top_menu_homeButton" + " pressed";
			new Thread() {
				public void run() {
					FileHelper.writeLog(str_log);

				}
			}.start();
			stop = true;

			imgInfo.putBoolean("press_back", false);
			Intent toHome = new Intent();
			toHome.putExtra("img_info", imgInfo);
			// Going home before any save routes through AlertActivity; after a save it opens
			// HtmlPage with "show" set to false.
			if (saved) {
				toHome.setClass(MeiZhuang_Choose.this, HtmlPage.class);
				toHome.putExtra("show", false);
			} else {
				toHome.setClass(MeiZhuang_Choose.this, AlertActivity.class);
			}
			startActivity(toHome);
			break;
		case R.id.advice:
			str_log += FileHelper.logTime() + "Action:adviceButton" + " pressed\r\n";
			// Packs the current shape, settings and results into the bundle for the advice screen;
			// after_score is the raw score text, such as "0.857".
			imgInfo.putString("local_path", img_path);
			imgInfo.putString("server_path", server_path);
			imgInfo.putString("local_path_made", after_make_up);
			imgInfo.putString("after_score", eyeBrow_msg[0]);
			imgInfo.putString("eyeBrowThick", eyeBrowThick);
			imgInfo.putString("eyebrow_ID", eyebrow_ID);
			imgInfo.putInt("eyebrow_position", templete);
			imgInfo.putStringArray("eyeBrow_msg", eyeBrow_msg);
			stop = true;
			Intent AdviceIntent = new Intent();
			AdviceIntent.putExtra("img_info", imgInfo);
			AdviceIntent.setClass(MeiZhuang_Choose.this, MeiZhuang_Second.class);
			startActivity(AdviceIntent);
			break;
		case R.id.save:
			str_log += FileHelper.logTime() + "Action:saveButton" + " pressed\r\n";
			saved = true;
			File fis_size = new File(Environment.getExternalStorageDirectory().getPath() + "/XingXingFile/" + "eyeFile" + templete + ".txt");
			// The cached result for the current shape, when present, replaces the default
			// after_make_up path that is passed to the scanner, the gallery insert and Share_new.
			if (fis_size.exists()) {
				after_make_up = Environment.getExternalStorageDirectory()
				.getPath() + "/DownLoadImage/" + "eyebrow" + templete;
			}
			// The scanner broadcast and insertImage both use the same path. insertImage throws
			// FileNotFoundException when the file is absent, and that is caught.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://" + after_make_up)));
			try {
					MediaStore.Images.Media.insertImage(
							getContentResolver(), after_make_up, after_make_up,
							null);
				} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			imgInfo.putString("local_path", img_path);
			imgInfo.putString("server_path", server_path);
			imgInfo.putString("local_path_made", after_make_up);
			imgInfo.putString("after_score", eyeBrow_msg[0]);
			imgInfo.putInt("templete", templete);

			stop = true;
			Intent ShareIntent = new Intent();
			ShareIntent.putExtra("img_info", imgInfo);
			ShareIntent.setClass(MeiZhuang_Choose.this, Share_new.class);
			startActivity(ShareIntent);
			break;
		case R.id.go_foward:
			str_log += FileHelper.logTime() + "Action:go_forwardButton" + " pressed";
			new Thread() {
				public void run() {
					System.out.println("写文件");
					FileHelper.writeLog(str_log);

				}
			}.start();
			stop = true;
			Intent PurchaseIntent = new Intent();
			PurchaseIntent.putExtra("img_info", imgInfo);
			PurchaseIntent.setClass(this, Purchase.class);
			startActivity(PurchaseIntent);
			break;
		// Opens the thickness panel and hides the shape strip and toolbars. The caches are cleared
		// because they are keyed only by shape index, so a cached result made with other settings
		// would otherwise be loaded later.
		case R.id.thickness:
			str_operation += "thicknessButton";
			choose_eyebrow.setVisibility(View.GONE);
			findViewById(R.id.adjust_color_layout).setVisibility(View.GONE);
			findViewById(R.id.adjust_color).setBackgroundResource(
					R.drawable.adjust);
			findViewById(R.id.thickness).setBackgroundResource(
					R.drawable.thickness_c);
			findViewById(R.id.panel_thickness).setVisibility(View.VISIBLE);
			findViewById(R.id.cross_ok).setVisibility(View.VISIBLE);
			findViewById(R.id.panel_preview_eyebrow).setVisibility(View.GONE);
			findViewById(R.id.toolbar).setVisibility(View.GONE);
			findViewById(R.id.toolbar_l).setVisibility(View.GONE);
			// 清除缓存
			for (int i = 0; i < 5; i++) {
				File file_jpg = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/DownLoadImage/" + "eyebrow" + i);
				File file_txt = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/XingXingFile/" + "eyeFile" + i + ".txt");
				if (file_jpg.exists()) {
					file_jpg.delete();
				}
				if (file_txt.exists()) {
					file_txt.delete();
				}
			}
			break;
		case R.id.thickness_s:
			str_operation += "thickness_sButton";
			// Only the draft thickness changes, and temp_changeThick renders a preview with all
			// the draft values.
			temp_eyeBrowThick = "S";
			chosen_thick.setText("细(S)");
			temp_changeThick();
			thicknessS.setImageResource(R.drawable.thickness_sc);
			thicknessM.setImageResource(R.drawable.thickness_m);
			thicknessL.setImageResource(R.drawable.thickness_l);

			break;
		case R.id.thickness_m:
			str_operation += "thickness_mButton";
			temp_eyeBrowThick = "M";
			chosen_thick.setText("中(M)");
			temp_changeThick();
			thicknessS.setImageResource(R.drawable.thickness_s);
			thicknessM.setImageResource(R.drawable.thickness_mc);
			thicknessL.setImageResource(R.drawable.thickness_l);
			break;
		case R.id.thickness_l:
			str_operation += "thickness_lButton";
			temp_eyeBrowThick = "L";
			chosen_thick.setText("粗(L)");
			temp_changeThick();
			thicknessS.setImageResource(R.drawable.thickness_s);
			thicknessM.setImageResource(R.drawable.thickness_m);
			thicknessL.setImageResource(R.drawable.thickness_lc);
			break;

		// Cancel. The image is re-rendered with the committed eyeBrowThick, colorDegree and
		// eyeBrowColor, and the temp_ values return to them. Message 8 is sent on failure
		// too, so the spinner closes and the labels return to the committed values.
		case R.id.cross:
			str_operation += "crossButton";
			choose_eyebrow.setVisibility(View.VISIBLE);
			findViewById(R.id.cross_ok).setVisibility(View.GONE);
			findViewById(R.id.panel_thickness).setVisibility(View.GONE);
			findViewById(R.id.adjust_color_layout).setVisibility(View.GONE);
			findViewById(R.id.panel_preview_eyebrow).setVisibility(View.VISIBLE);
			findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
			findViewById(R.id.toolbar_l).setVisibility(View.VISIBLE);

			findViewById(R.id.thickness).setBackgroundResource(
					R.drawable.thickness);
			findViewById(R.id.adjust_color).setBackgroundResource(
					R.drawable.adjust);
			temp_eyeBrowColor = eyeBrowColor;
			temp_colorDegree = colorDegree;
			temp_eyeBrowThick = eyeBrowThick;
			// Without a network only code 4 is posted, so the last draft preview and the draft
			// labels stay on screen.
			if (isOpenNetwork()) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
				new Thread() {
					public void run() {
						try {
							String drawEyebrow_result = EyebrowApi.fetchEyebrowResult(eyebrow_ID,
									eyeBrowThick, colorDegree, eyeBrowColor, null);
							JSONTokener jsonParser = new JSONTokener(
									drawEyebrow_result);
							JSONObject jo = (JSONObject) jsonParser.nextValue();
							String file_path_result = jo.getString("resultURL");
							String server_path_result = ServerUrl
									+ file_path_result.substring(1);
							bitmap = FileHelper.downloadBitmap(server_path_result);

						} catch (Exception e) {
							e.printStackTrace();
						}
						Message msg = handler.obtainMessage();
						msg.what = 8;
						handler.sendMessage(msg);
					}
				}.start();
			} else {
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
			}
			break;
		case R.id.ok:
			str_operation += "okButton";
			choose_eyebrow.setVisibility(View.VISIBLE);
			findViewById(R.id.cross_ok).setVisibility(View.GONE);
			findViewById(R.id.panel_thickness).setVisibility(View.GONE);
			findViewById(R.id.adjust_color_layout).setVisibility(View.GONE);
			findViewById(R.id.panel_preview_eyebrow).setVisibility(View.VISIBLE);
			findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
			findViewById(R.id.toolbar_l).setVisibility(View.VISIBLE);

			findViewById(R.id.thickness).setBackgroundResource(
					R.drawable.thickness);
			findViewById(R.id.adjust_color).setBackgroundResource(
					R.drawable.adjust);

			// Commits the draft. The current preview is written as eyebrowN and becomes the
			// made-up image, but no eyeFile is written, so a later tap on this shape fetches
			// again.
			eyeBrowColor = temp_eyeBrowColor;
			colorDegree = temp_colorDegree;
			eyeBrowThick = temp_eyeBrowThick;

			save_pic(bitmap, "eyebrow" + templete);
			after_make_up = Environment.getExternalStorageDirectory().getPath()
					+ "/DownLoadImage/" + "eyebrow" + templete;// 化妆后的图片
			break;
		// Opens the color panel; the caches are cleared for the same reason as for thickness.
		case R.id.adjust_color:
			str_operation += "adjust_colorButton";
			findViewById(R.id.panel_thickness).setVisibility(View.GONE);
			findViewById(R.id.thickness).setBackgroundResource(
					R.drawable.thickness);
			findViewById(R.id.adjust_color).setBackgroundResource(
					R.drawable.adjust_c);
			findViewById(R.id.cross_ok).setVisibility(View.VISIBLE);
			findViewById(R.id.panel_preview_eyebrow).setVisibility(View.GONE);

			findViewById(R.id.toolbar).setVisibility(View.GONE);
			findViewById(R.id.toolbar_l).setVisibility(View.GONE);
			adjustColorLayout.setVisibility(View.VISIBLE);
			choose_eyebrow.setVisibility(View.GONE);
			// 清除缓存
			for (int i = 0; i < 5; i++) {
				File file_jpg = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/DownLoadImage/" + "eyebrow" + i);
				File file_txt = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/XingXingFile/" + "eyeFile" + i + ".txt");
				if (file_jpg.exists()) {
					file_jpg.delete();
				}
				if (file_txt.exists()) {
					file_txt.delete();
				}
			}

			break;
		case R.id.change_grey:
			str_operation += "change_greyButton";
			// The grey button sends the color value "black" while its label shows grey.
			temp_eyeBrowColor = "black";
			chosen_color.setText("深灰");
			temp_changeThick();
			grey.setImageResource(R.drawable.grey_c);
			brown.setImageResource(R.drawable.brown);
			break;
		case R.id.change_brown:
			str_operation += "change_brownButton";
			temp_eyeBrowColor = "brown1";
			chosen_color.setText("棕色");
			temp_changeThick();
			grey.setImageResource(R.drawable.grey);
			brown.setImageResource(R.drawable.brown_c);
			break;

		}
		// Every click adds one entry here, including buttons that already logged their own entry
		// above.
		str_log += FileHelper.logTime() + str_operation + " pressed\r\n";
	}

	/**
	 * 地址转换
	 */
	public String translateToUrl(String a_url) {
		char[] ch = a_url.toCharArray();
		System.out.println(ch.length);
		String a = "";
		for (int i = 0; i < ch.length; i++) {
			if (" ".equals(ch[i] + "")) {
				a = a + "%20";
			} else {
				a = a + ch[i];
			}
		}
		return a;
	}

	/**
	 * inSampleSize 1 decodes at full size. The result is null when the file is missing or cannot
	 * be decoded.
	 */
	public Bitmap getPicture(String path) {
		try {
			Bitmap picture = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			picture = BitmapFactory.decodeFile(path, options);
			return picture;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * True only when an active network exists and reports itself available; no active network
	 * gives false.
	 */
	final boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	/**
	 * Fetches results with the committed settings, posting code 5 first to show the spinner. On
	 * success it fills eyeBrow_msg and posts code 6, which redraws badges and dismisses the
	 * spinner. An exception is printed, and no message follows it.
	 */
	public void down_Templete() {
		new Thread() {
			public void run() {
				try {

					Message msg = handler.obtainMessage();
					msg.what = 5;
					handler.sendMessage(msg);

					String drawEyebrow_result = EyebrowApi.fetchEyebrowResult(eyebrow_ID,
							eyeBrowThick, colorDegree, eyeBrowColor, null);

					System.out.println("drawEyebrow_result="
							+ drawEyebrow_result);
					JSONTokener jsonParser = new JSONTokener(
							drawEyebrow_result);
					JSONObject jo = (JSONObject) jsonParser.nextValue();
					eyeBrow_msg[0] = jo.getString("scoreAfter");
					eyeBrow_msg[1] = jo.getString("faceType");
					eyeBrow_msg[2] = jo.getString("faceFeature");
					eyeBrow_msg[3] = jo.getString("canthusType");
					eyeBrow_msg[4] = jo.getString("eyeType");
					eyeBrow_msg[5] = jo.getString("browHeight");
					eyeBrow_msg[6] = jo.getString("browThickness");
					eyeBrow_msg[7] = jo.getString("browAngle");
					eyeBrow_msg[8] = jo.getString("browDistance");

					Message msg_3 = handler.obtainMessage();
					msg_3.what = 6;
					handler.sendMessage(msg_3);
				} catch (Exception e) {
					System.out.println("down_template,err: " + e);
				}
			}
		}.start();

	}

	/**
	 * Writes bmp as a PNG under DownLoadImage, replacing any file of the same name; the quality
	 * argument has no effect for PNG. mkdir creates only that one folder below the storage root.
	 */
	public void save_pic(Bitmap bmp, String filename) {

		String file_path = Environment.getExternalStorageDirectory().getPath()
				+ "/DownLoadImage/" + filename;

		try {
			// 判断文件夹是否存在,如果不存在则创建文件夹

			File file = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/DownLoadImage/");
			if (!file.exists()) {
				file.mkdir();
			}

			FileOutputStream fos = new FileOutputStream(file_path);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The view is cleared before bitmap is recycled. Both back-navigation paths call this directly
	 * before finish.
	 */
	@Override
	protected void onDestroy() {
		if (bitmap != null && !bitmap.isRecycled()) {
			mImg.setImageBitmap(null);// the view may still draw before the activity goes
			bitmap.recycle();
		}
		if(bit_bg!=null && !bit_bg.isRecycled()){
			bit_bg.recycle();
		}
		// Clearing mImg is what MyHandler checks to drop late messages from worker threads.
		recommended_eyebrow_int = null;
		mHorizontalScrollView = null;
		mAdapter = null;
		mImg = null;
		bitmap = null;
		bit_bg=null;
		// A preview thread may still send a message; MyHandler drops it once mImg is null.
		handler.removeCallbacksAndMessages(null);
		mDatas = null;
		mDatas_original = null;
		mDatas_click = null;
		recommended_eyebrowNum = null;
		eyeBrow_msg = null;
		mypDialog = null;
		get_path = null;
		toast = null;
		isMade = null;
		imgInfo = null;
		choose_eyebrow = null;
		adjustColorLayout = null;
		horizontalView = null;
		grey = null;
		brown = null;
		best_eyebrow = null;
		super.onDestroy();
	}

	/**
	 * Back goes to CameraMain with the bundle and returns false; the back_to_camera button goes to
	 * First_Page instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			stop = true;
			Intent backCameraIntent = new Intent();
			backCameraIntent.putExtra("img_info", imgInfo);
			backCameraIntent.setClass(MeiZhuang_Choose.this, CameraMain.class);
			startActivity(backCameraIntent);
			this.onDestroy();
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Renders a draft preview with the temp_ settings and stores it in bitmap. Code 1 is posted
	 * even after a failure, so the spinner always closes. eyeBrow_msg is not updated, so the score
	 * shown stays the same, and nothing is cached.
	 */
	public void temp_changeThick() {
		if (isOpenNetwork()) {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			handler.sendMessage(msg);
			new Thread() {
				public void run() {
					try {
						String drawEyebrow_result = EyebrowApi.fetchEyebrowResult(
								eyebrow_ID, temp_eyeBrowThick, temp_colorDegree,
								temp_eyeBrowColor, null);

						JSONTokener jsonParser = new JSONTokener(
								drawEyebrow_result);
						JSONObject jo = (JSONObject) jsonParser.nextValue();
						String file_path_result = jo.getString("resultURL");
						String server_path_result = ServerUrl
								+ file_path_result.substring(1);
						bitmap = FileHelper.downloadBitmap(server_path_result);

					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);

				}
			}.start();
		} else {
			Message msg = handler.obtainMessage();
			msg.what = 4;
			handler.sendMessage(msg);
		}

	}

	/**
	 * msg[0]:scoreAfter;//化妆之后的得分 msg[1]:faceType;//面型 msg[2]:faceFeature;//脸部特征
	 * msg[3]:canthusType;//眼角类型 msg[4]:eyeType;//眼型 msg[5]:browHeight;//眉毛高度
	 * msg[6]:browThickness;//眉毛厚度 msg[7]:browAngle;//眉毛角度 msg[8]:browDistance;//眉毛间距
	 */

	public void save_file(String[] a_eyeBrow_msg, int templete) {
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/XingXingFile");
			if (!file.exists()) {
				file.mkdir();
			}
			File fis_size = new File(Environment.getExternalStorageDirectory().getPath() + "/XingXingFile/" + "eyeFile" + templete + ".txt");

			OutputStreamWriter os = new OutputStreamWriter(
					new FileOutputStream(fis_size), "UTF-8");
			BufferedWriter buffWriter_size = new BufferedWriter(os);

			for (int i = 0; i < a_eyeBrow_msg.length; i++) {
				buffWriter_size.write(a_eyeBrow_msg[i] + "\n");
			}

			buffWriter_size.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// 弹幕
	final void showDanMu(String text, float textSize, int textColor,
			final int marginTop) {
		final TextView danmuTv = new TextView(this);
		danmuTv.setTextSize(textSize);
		danmuTv.setText(text);
		danmuTv.setTextColor(textColor);
		// Width is the container width minus its left padding, and it is passed to DanmuAnimation
		// as the first extent.
		int screenWidth = containerVG.getRight() - containerVG.getLeft()
				- containerVG.getPaddingLeft();
		// The tag carries the margin to onAnimationEnd, so the right entry is removed from
		// existMarginValues.
		danmuTv.setTag(marginTop);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.topMargin = marginTop;
		danmuTv.setLayoutParams(layoutParams);

		Animation anim = DanmuAnimation.createAnimation(MeiZhuang_Choose.this, screenWidth, -DisplayUtil.getScreenHeight(MeiZhuang_Choose.this));
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				containerVG.removeView(danmuTv); // 播放结束后即删除
				int topMargin = (Integer) danmuTv.getTag();
				existMarginValues.remove(topMargin);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		danmuTv.startAnimation(anim);

		containerVG.addView(danmuTv);
	}

	/**
	 * Picks a free row for a danmu line and returns its top margin in pixels. Row height uses the
	 * largest possible text size, base * (1 + range), so a line of any size fits its row.
	 */
	final int getRandomTopMargin() {
		System.out.println("弹幕显示的空间高度 validHeightSpace="
				+ validHeightSpace);
		if (validHeightSpace == 0) {
			validHeightSpace = containerVG.getBottom() - containerVG.getTop()
					- containerVG.getPaddingTop()
					- containerVG.getPaddingBottom(); // 实际可用的高度
		}

		int textHeight = DisplayUtil.dpToPx(this, danmuBean.getBaseTextSize()
				* (1 + danmuBean.getTextSizeRange()));
		// 可用的行数
		linesCount = validHeightSpace / textHeight;
		System.out.println("可用的行数 linesCount=" + linesCount);
		// Fewer pixels than one text height gives zero rows, and the exception then ends the
		// calling thread.
		if (linesCount == 0)
			throw new RuntimeException("Not enough space to show text.");
		// 每行分配多少高度
		int segmentValue = validHeightSpace / linesCount;

		// The loop draws rows until it finds one not in use. When every row is taken, it keeps
		// drawing until an animation end frees one.
		while (true) {
			int randomInt = (int) (Math.random() * linesCount);
			int marginValue = randomInt * segmentValue;
			if (!existMarginValues.contains(marginValue)) { // 多次随机有利于妥善安排高度
				existMarginValues.add(marginValue);
				System.out.println("179行 marginValue = " + marginValue);
				return marginValue;
			}
		}
	}

	/**
	 * Message codes: 1 shows bitmap and score and closes the spinner. 2 and 5 open the spinner. 3
	 * reports a server failure. 4 reports no network. 6 redraws the recommended badges. 7 shows
	 * one danmu line. 8 shows bitmap and resets the labels to the committed thickness and color.
	 * The activity is held weakly, so a queued message does not keep it alive. A message that comes
	 * after onDestroy, which clears mImg, is dropped.
	 */
	private static class MyHandler extends Handler {
		/**
		 * Raw WeakReference, so get needs the cast in handleMessage.
		 */
		WeakReference mActivity;

		MyHandler(MeiZhuang_Choose activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MeiZhuang_Choose trg_act = (MeiZhuang_Choose) mActivity.get();
			if (trg_act == null || trg_act.mImg == null) {
				return;
			}
			switch (msg.what) {
			/* Set ImageView! */
			case 1:
				trg_act.mImg.setImageBitmap(trg_act.bitmap);
				// After a temp_changeThick preview, eyeBrow_msg is unchanged, so the score shown
				// stays the same.
				if (trg_act.eyeBrow_msg[0] != null) {
					int tempscore = (int) (Float
							.valueOf(trg_act.eyeBrow_msg[0]) * 100);
					((TextView) trg_act.findViewById(R.id.out_score))
							.setText(tempscore + "");
				}
				trg_act.isMade = true;

				trg_act.mypDialog.dismiss();
				break;
			case 2:
				trg_act.mypDialog.setMessage("请稍候……");
				trg_act.mypDialog.show();
				break;
			case 3:
				trg_act.toast = Toast
						.makeText(trg_act.getApplicationContext(),
								"Sorry! 网络出故障了,稍后再试一下吧!", Toast.LENGTH_SHORT);
				trg_act.toast.setGravity(Gravity.CENTER, 0, 0);
				trg_act.toast.show();
				trg_act.mypDialog.dismiss();
				break;
			case 4:
				trg_act.toast = Toast.makeText(trg_act.getApplicationContext(),
						"未连接互联网，请检查网络设置", Toast.LENGTH_SHORT);
				trg_act.toast.setGravity(Gravity.CENTER, 0, 0);
				trg_act.toast.show();
				break;
			case 5:
				trg_act.mypDialog.setMessage("请稍候");
				trg_act.mypDialog.show();// 显示文本框
				break;
			case 6:
				// Same index range check as in onCreate; only indexes 0 to 4 get a badge.
				for (int i = 0; i < trg_act.recommended_eyebrow_int.length; i++) {
					if (trg_act.recommended_eyebrow_int[i]<5 && trg_act.recommended_eyebrow_int[i]>=0) {
						System.out.println("recommended_eyebrow_int["+i+"] = "+trg_act.recommended_eyebrow_int[i]);
						ImageView imageView = (ImageView) trg_act.best_eyebrow
								.getChildAt(trg_act.recommended_eyebrow_int[i])
								.findViewById(R.id.honor);
						imageView.setImageResource(R.drawable.best);
					}
				}

				trg_act.mypDialog.dismiss();
				break;

			case 7:
				if (trg_act != null && trg_act.danmuBean != null) {

					int sequence = msg.arg1;
					int marginValue = msg.arg2;
					// The text size is random, between base and base * (1 + range), which is
					// inside the row height that getRandomTopMargin planned for.
					trg_act.showDanMu(trg_act.danmuBean.getTexts()[sequence],
							(float) (trg_act.danmuBean.getBaseTextSize() * (1 + Math
									.random() * trg_act.danmuBean.getTextSizeRange())),
							trg_act.danmuBean.getColor(), marginValue);
				}
				break;

			case 8:
				trg_act.mImg.setImageBitmap(trg_act.bitmap);
				if (trg_act.eyeBrow_msg[0] != null) {
					int tempscore = (int) (Float
							.valueOf(trg_act.eyeBrow_msg[0]) * 100);
					((TextView) trg_act.findViewById(R.id.out_score))
							.setText(tempscore + "");
				}
				// Any committed thickness other than S or M shows the L label, and any color other
				// than brown1 shows the grey label.
				if (trg_act.eyeBrowThick.equals("S")) {
					trg_act.chosen_thick.setText("细(S)");
				} else if (trg_act.eyeBrowThick.equals("M")) {
					trg_act.chosen_thick.setText("中(M)");
				} else {
					trg_act.chosen_thick.setText("粗(L)");
				}

				if (trg_act.eyeBrowColor.equals("brown1")) {
					trg_act.chosen_color.setText("棕色");
				} else {
					trg_act.chosen_color.setText("深灰");
				}

				trg_act.isMade = true;

				trg_act.mypDialog.dismiss();
				break;

			}// end switch

		}

	}
}
