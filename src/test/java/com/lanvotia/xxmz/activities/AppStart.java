package com.lanvotia.xxmz.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Starts the app as Android would, from the manifest's launcher intent, with the stand-in server
 * up; lets the welcome countdown run and prints what the screen then shows. Run it with
 * mvn -q test -Dtest=AppStart (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = Flow.server("stubs/server/app");
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		HtmlPage page = Flow.start(HtmlPage.class, launcher);
		Flow.waitFor(() -> page.findViewById(com.lanvotia.xxmz.R.id.webview).getVisibility() == View.VISIBLE);
		show(page.getWindow().getDecorView().findViewById(android.R.id.content));
		page.stop = true;
		server.stop();
	}

	static void show(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
			String name = view.getResources().getResourceEntryName(view.getId());
			if (view instanceof WebView) {
				System.out.println(name + ": " + shadowOf((WebView) view).getLastLoadedUrl());
			} else {
				System.out.println(name + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
