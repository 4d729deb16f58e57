package com.lanvotia.xxmz.meizhuangdaren;

import android.content.Context;

import com.lanvotia.xxmz.cameratest.FileHelper;

/**
 * HtmlPage's welcome ad: fetches the ad picture of the downloaded web folder that HtmlPage shows.
 */
public class WelcomeAd {
	private final Context context;

	public WelcomeAd(Context context) {
		this.context = context;
	}

	/** For the built-in pages (OpenHtml 0) there is nothing to fetch. */
	public void download() {
		final int openHtml = context.getSharedPreferences("openhtml", Context.MODE_PRIVATE)
				.getInt("OpenHtml", 0);
		if (openHtml == 0) {
			return;
		}
		new Thread() {
			public void run() {
				FileHelper.downloadPage("http://www.appserver.example/app/welcomeAD/welcome2.9.png",
						"welcomeAD/welcome2.9.png", openHtml);
			}
		}.start();
	}
}
