/*
 * Robolectric tests of the launcher screen HtmlPage and of CrashHandler. Each test launches
 * HtmlPage from the package's launch intent, with the test server acting as proxy. The teardown
 * stops the page's threads and waits for them before the server stops, so background work does not
 * spill into the next test.
 */
package com.lanvotia.xxmz.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.lanvotia.xxmz.R;
import com.lanvotia.xxmz.meizhuangdaren.CrashHandler;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
	StandInServer server;
	HtmlPage page;

	@Before
	public void launch() throws Exception {
		server = Flow.server("stubs/server/app");
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		page = Flow.start(HtmlPage.class, launcher);
	}

	@After
	public void stop() throws Exception {
		// Raises the page's stop flag first. It then joins, for at most 5 s each, threads whose
		// stack starts in the app's packages, and only then stops the server.
		page.stop = true;
		Flow.awaitAppThreads();
		server.stop();
	}

	@Test
	public void countdownEndsOnTheHomePageWhoseStartOpensFirstPage() throws Exception {
		WebView web = page.findViewById(R.id.webview);
		// The web view starts hidden during the countdown. waitFor runs the main looper until it
		// shows, failing after 15 s.
		assertEquals(View.GONE, web.getVisibility());
		Flow.waitFor(() -> web.getVisibility() == View.VISIBLE);
		assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
		((HtmlPage) shadowOf(web).getJavascriptInterface("index")).startFunction();
		// The start must finish the launcher and open First_Page.
		Flow.waitFor(() -> page.isFinishing());
		assertEquals(First_Page.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/** A page that goes without its start button stops its countdown and its bar thread. */
	@Test
	public void destroyEndsTheCountdownAndTheBarThread() throws Exception {
		// A second page, built without an intent and taken through its whole lifecycle to
		// destroyed.
		ActivityController<HtmlPage> left = Robolectric.buildActivity(HtmlPage.class, null).setup();
		left.pause().stop().destroy();
		// Sleeps and idles twice, so a message due about a second later would already be queued.
		// After destroy, no message with what 1 or 2 may remain.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1200);
		assertFalse(left.get().handler.hasMessages(1));
		assertFalse(left.get().handler.hasMessages(2));
	}

	@Test
	public void countDownClickSkips() {
		// Clicking the countdown shows the web view at once, without waiting.
		page.findViewById(R.id.count_down).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.webview).getVisibility());
	}

	@Test
	public void barShowsOffTheHomePageAndHomeHidesIt() throws Exception {
		WebView web = page.findViewById(R.id.webview);
		// Any page other than index brings up the top bar. Home then reloads index and hides the
		// bar again.
		web.loadUrl("file:///android_asset/other.html");
		Flow.waitFor(() -> page.findViewById(R.id.html_top).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.html_home).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.html_top).getVisibility());
		assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void backKeyGoesHome() {
		// Back does not finish the page; it starts the home screen.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void crashIsWrittenAndHandedOn() {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] handedOn = new Throwable[1];
		// Installs a recording handler first, so init captures it as the one to hand on to.
		Thread.setDefaultUncaughtExceptionHandler((t, ex) -> handedOn[0] = ex);
		try {
			CrashHandler.getInstance().init(page.getApplicationContext());
			RuntimeException crash = new RuntimeException("boom");
			// Calls the handler directly on this thread instead of throwing, so the test keeps
			// running.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn[0]);
			// Exactly one log must appear in the crash folder, holding the exception's class and
			// message.
			File[] logs = Flow.external("crash").listFiles();
			assertEquals(1, logs.length);
			assertTrue(new String(readAll(logs[0])).contains("java.lang.RuntimeException: boom"));
		} finally {
			// Puts back the handler that was in place before the test.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	static byte[] readAll(File file) {
		try {
			return java.nio.file.Files.readAllBytes(file.toPath());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
