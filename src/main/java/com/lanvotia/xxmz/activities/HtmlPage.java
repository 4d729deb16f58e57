/*
 * Hosts a JavaScript-enabled WebView that shows one of three copies of a web app (the bundled
 * asset copy or one of two downloaded folders), as picked by the "OpenHtml" preference, behind a
 * welcome image with a skip countdown. onCreate loads that copy and starts three workers. A thread
 * posts message 2 to MyHandler every second until stop is set, a timer posts message 1 for the
 * countdown, and an updater thread compares a downloaded manifest's version with the current
 * copy's. When the manifest is newer, the updater downloads its listed files into the inactive
 * folder and then switches the preference, so the next launch opens that folder. Page script
 * reaches startFunction through the "index" interface to leave for First_Page, and stop and timer
 * are shared by the workers, onDestroy and that call.
 */
package com.lanvotia.xxmz.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvotia.xxmz.R;
import com.lanvotia.xxmz.cameratest.FileHelper;
import com.lanvotia.xxmz.meizhuangdaren.WelcomeAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class HtmlPage extends Activity implements View.OnClickListener{    

	/**
	 * 0 selects the bundled asset page, and 1 or 2 select the folder .MakeUP_Html1 or
	 * .MakeUP_Html2 under the files directory; any other value loads nothing.
	 */
	int OpenHtml ;
	/**
	 * Folder that an update writes into, always the one not in use: OpenHtml 0 gives 1, 1 gives 2
	 * and 2 gives 2 % 2 + 1 = 1.
	 */
	int WhichFile ;
	Animation alpha;  
	private Bitmap welcome ;

	/**
	 * Built while the activity is constructed on the main thread, so messages from the timer and
	 * the polling thread are handled on the UI thread.
	 */
	Handler handler =new MyHandler(HtmlPage.this);
	
	WebView contentWebView=null;

	Timer timer;
	/**
	 * Welcome ticks handled so far, compared by MyHandler with COUNT_DOWN.
	 */
	int count_time = 0;
	/**
	 * Ends the polling thread's loop; set by onDestroy and startFunction.
	 */
	Boolean stop = false;
	private boolean show = true;

	/**
	 * Runs two functions that the loaded page must define, through javascript: URLs.
	 */
	View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			contentWebView.loadUrl("javascript:javacalljs()");
			contentWebView.loadUrl("javascript:javacalljswithargs('hello world')");
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {     	        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htmlpage);		             

		new WelcomeAd(HtmlPage.this).download();
		// Defaults to true, so only callers that pass false skip the welcome countdown.
		show = getIntent().getBooleanExtra("show", true);		

		contentWebView=(WebView) findViewById(R.id.webview); 
		findViewById(R.id.html_back).setOnClickListener(this);
		findViewById(R.id.html_home).setOnClickListener(this);
		findViewById(R.id.count_down).setOnClickListener(this);
		 

		/**获取sharedPrefences 存储的值 来判断打开哪个版本。 1# 还是 2#
		 * 
		 */
		SharedPreferences settings = getSharedPreferences("openhtml", MODE_PRIVATE);
		OpenHtml =  settings.getInt("OpenHtml", 0);
		WhichFile = OpenHtml % 2 + 1 ;  // 升级比较时候用 Which
		System.out.println("WhichFile="+WhichFile);

		WebSettings webSettings = contentWebView.getSettings(); 	
		webSettings.setJavaScriptEnabled(true);
		System.out.println("！！！！！！版本号是："+ getVersion());
		switch (OpenHtml) {
		case 0: 
		{

			welcome = BitmapFactory.decodeResource(getResources(), R.drawable.welcome2);
			contentWebView.loadUrl("file:///android_asset/index.html"); 
			break;
		}
		case 1: 

		case 2: 
		{
			// For example, OpenHtml 2 loads index.html from .MakeUP_Html2 in the files directory
			// and its welcomeAD image.
			contentWebView.loadUrl("file://" +getFilesDir() +"/.MakeUP_Html"+OpenHtml+"/index.html"); 
			welcome = BitmapFactory.decodeFile(getFilesDir().getPath()+"/.MakeUP_Html"+OpenHtml+"/welcomeAD/welcome2.9.png");

			break;
		}
		default:
			break;
		}	

		findViewById(R.id.welcome2).setBackgroundDrawable( new BitmapDrawable(welcome));

		// Exposes this activity to page script as "index"; on API 17 and later, only
		// @JavascriptInterface methods are callable.
		contentWebView.addJavascriptInterface(this,"index"); 	

		contentWebView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {								
				String str= contentWebView.getUrl();						
				String title =contentWebView.getTitle();  
				String src =contentWebView.getOriginalUrl();						

				System.out.println("原始路径="+src);
				System.out.println("路径="+str);
				System.out.println("title="+title);				
			}  					 				
		});			


		/** 打开软件同时时候启动 线程。判断是否显示 返回 主页按钮 			*/
		new Thread(){
			public void run() {			
				// Polls once a second so MyHandler can show html_top whenever the page has moved
				// off an index.html URL.
				while(!stop){
					try {
						sleep(1000);
						Message msg=handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);										
					} catch (InterruptedException e) {
						e.printStackTrace();
					}				
				}			 	
			}
		}.start(); 

		/**	升级软件		 */
		FileHelper.pages = getFilesDir().getPath();
		new Thread(){
			public void run() {	
				// The rest runs only if this call returns exactly "OK"; the manifest is then read
				// from MakeUP_Html, without the leading dot.
				String OK  = FileHelper.downloadManifest("http://www.appserver.example/app/cache.manifest");				
				if(OK.equals("OK")){
					/**应用私有目录下 的，别的应用写不进去 */
					File file =new File(getFilesDir()+"/MakeUP_Html/cache.manifest");	
					Boolean fileIsExists = file.exists();					
					if (fileIsExists){
						
						InputStreamReader inputreader = null;
						try {
							inputreader = new InputStreamReader(new FileInputStream(file),"UTF-8");
							BufferedReader buffreader = new BufferedReader(inputreader);
							String line="";
							Boolean needUpdate = false ;
							//分析 cache 文件中差别，
							String webnewVersion_str = null ;
							buffreader.readLine();// 第一行 CACHE MANIFEST
							String second_line = buffreader.readLine();  // 第二行可能是 版本号。或者为空
							if(second_line.equals("")){
								webnewVersion_str = buffreader.readLine(); // 如果是第二行是空，那么第三行一定是版本号。
							}else{
								webnewVersion_str = second_line ;
							}
							// The version line starts with a marker and a space, so "# 1.5"
							// becomes "1.5" and then 1.5f.
							webnewVersion_str = webnewVersion_str.substring(2); // 截取 # 后面的数字

							float webnewVersion = Float.valueOf(webnewVersion_str);//转换成 float型数字。	

							float pre_version = 0;
							// The current version comes from the bundled asset manifest for
							// OpenHtml 0, or from the active folder's copy for 1 or 2.
							switch (OpenHtml) {
							case 0:
								pre_version = getPre_version() ;
								break;
							case 1:
							{ 
								pre_version = FileHelper.manifestVersion(1); 					
								break;
							}
							case 2:
							{ 
								pre_version = FileHelper.manifestVersion(2);
								break;
							}
							default:
								break;
							}
							System.out.println("新版本号:"+webnewVersion);
							System.out.println("旧版本号"+pre_version);

							// Only a strictly greater version updates; an equal one leaves
							// everything unchanged.
							if(webnewVersion > pre_version){  
								/** 下载 index.html 并保存在应用私有目录中。 */
								FileHelper.downloadPage("http://www.appserver.example/app/index.html","index.html",WhichFile);
								// 下载 CACHE: 之后列出的文件，直到遇到空行
								while((line=buffreader.readLine())!= null){
									System.out.println("data="+line);										
									// Lines before "CACHE:" are skipped; after it each non-empty
									// line names a file, and the first empty line ends the list.
									if(needUpdate){														
										if(line.equals("")){ // 下载完毕结束，复制 cache.manifest 文件 到外部文件夹
											// The copy and preference switch happen only on
											// reaching that empty line, so a list that runs to end
											// of file downloads files but never switches folders.
											FileHelper.copyFile(getFilesDir()+"/MakeUP_Html/cache.manifest"
													,getFilesDir()+"/.MakeUP_Html"+WhichFile+"/cache.manifest"); 													
											SharedPreferences settings = getSharedPreferences("openhtml", Context.MODE_PRIVATE);	
											SharedPreferences.Editor editor = settings.edit();
											editor.putInt("OpenHtml", WhichFile);
											editor.commit();   	
											break;
										}else if(isInsideFolder(new File(getFilesDir()+"/.MakeUP_Html"+WhichFile), line)){
											System.out.println("开始 下载 ");											
											FileHelper.downloadPage("http://www.appserver.example/app/"+line,line,WhichFile);
										}										
									}
									// Checked after the download branch, so the "CACHE:" line
									// itself is never fetched.
									if(line.equals("CACHE:")){ 
										needUpdate = true ;
									}						
								}									
							}
							inputreader.close();
						} catch (Exception e) { 
							e.printStackTrace();
						}
					}
				}					 		
			}
		}.start();  		

		if(show){
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					msg.what=1;
					if(handler != null){
						handler.sendMessage(msg);
					}
				}				 
			};
			timer = new Timer(true);
			// First tick after 500 ms, then one each second; the true argument makes the timer a
			// daemon.
			timer.schedule(task, 500, 1000);
		}else{
			// timer stays null in this branch.
			findViewById(R.id.welcome).setVisibility(View.GONE);
			findViewById(R.id.welcome2).setVisibility(View.GONE);
			findViewById(R.id.webview).setVisibility(View.VISIBLE);
		}    
	}   				


	@JavascriptInterface
	public void startFunction(){
		// Script calls arrive off the UI thread, so the activity switch is posted to it.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				stop = true;
				Intent intent = new Intent();
				intent.setClass(HtmlPage.this,First_Page.class);
				startActivity(intent);  	
				onDestroy() ;
				finish();
			}
		});
	}


	/**
	 * Not annotated, so on API 17 and later page script cannot call this overload.
	 */
	public void startFunction(final String string){ 
		runOnUiThread(new Runnable() {
			public void run() { 
			}
		});			 
	} 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home screen instead of finishing, so this page stays in place.
		if(KeyEvent.KEYCODE_BACK == keyCode ){			
			Intent intent = new Intent(Intent.ACTION_MAIN);		 				
			intent.addCategory(Intent.CATEGORY_HOME);		    			    
			startActivity(intent);		
			return false ;			 
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		// Skips the countdown: shows the page at once and stops further ticks.
		case R.id.count_down:
			findViewById(R.id.webview).setVisibility(View.VISIBLE);
			timer.cancel();			
			break;
		case R.id.html_back :
			contentWebView.goBackOrForward(-1);
			break ; 
		case R.id.html_home :	
			// Always returns to the bundled asset page, whichever copy OpenHtml selected; the
			// poller shows html_top again once the URL stops ending in /index.html.
			contentWebView.loadUrl("file:///android_asset/index.html"); 
			findViewById(R.id.html_top).setVisibility(View.GONE);
			break ; 
		}
	} 


	/**
	 * Compares canonical paths: with base /d/.MakeUP_Html1, "css/a.css" resolves to
	 * /d/.MakeUP_Html1/css/a.css and passes, while "../a" resolves to /d/a and fails. The added
	 * separator stops a sibling like /d/.MakeUP_Html10 from matching, and an IOException counts as
	 * outside.
	 */
	private static boolean isInsideFolder(File base, String name) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return new File(base, name).getCanonicalPath().startsWith(basePath);
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Parses the bundled asset manifest the same way as the updater does; any failure returns 0,
	 * so any downloaded version above 0 counts as newer.
	 */
	public float getPre_version(){
		float pre_version ;
		try {
			InputStreamReader inputreader = new InputStreamReader(getResources().getAssets().open("cache.manifest"));
			BufferedReader buffreader = new BufferedReader(inputreader);
			String second_line = null ;
			buffreader.readLine();// 第一行 CACHE MANIFEST
			second_line = buffreader.readLine();  // 第二行可能是 版本号。或者为空
			if(second_line.equals("")){
				second_line = buffreader.readLine(); // 如果是第二行是空，那么第三行一定是版本号。
			}
			pre_version = Float.valueOf(second_line.substring(2)); 
			buffreader.close();

		} catch (Exception e1) {
			e1.printStackTrace();	
			pre_version = 0 ;			
		} 
		return pre_version ;
	} 

	/**
	 * Used only for logging; returns a fixed marker string if the package lookup fails.
	 */
	public String getVersion() {
		String version ; 
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName; 

		} catch (Exception e) {
			e.printStackTrace(); 
			version = "can_not_find_version_name";
		} 
		return version ;
	}

	@Override  
	protected void onDestroy() {  	   
		stop = true; // 结束判断 返回 主页按钮 的线程
		// Null when the page opened with show false.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();  
	} 

	/**
	 * Message 1, every second from the welcome timer, counts down count_time and then shows the
	 * web view. Message 2, every second from the other thread, shows html_top off the home page.
	 */
	static class MyHandler extends Handler {
		/**
		 * Welcome ticks before the page appears: tick 1 shows "2 跳过", tick 2 shows "1 跳过", and
		 * tick 3 leaves 0, which reveals the web view and cancels the timer.
		 */
		static final int COUNT_DOWN = 3;
		/**
		 * Held weakly so that queued messages do not keep a destroyed activity in memory.
		 */
		WeakReference mActivity;

		MyHandler(HtmlPage activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HtmlPage page = (HtmlPage) mActivity.get();
			// Drops messages that arrive after the activity is collected or finishing.
			if (page == null || page.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1:
				page.count_time++;
				int left = COUNT_DOWN - page.count_time;
				if (left > 0) {
					((TextView) page.findViewById(R.id.count_down)).setText(left + " 跳过");
				} else {
					page.findViewById(R.id.webview).setVisibility(View.VISIBLE);
					page.timer.cancel();
				}
				break;
			case 2:
				String url = page.contentWebView.getUrl();
				// getUrl is null before the first load, so nothing is shown until a page exists.
				if (url != null && !url.endsWith("/index.html")) {
					page.findViewById(R.id.html_top).setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

}
