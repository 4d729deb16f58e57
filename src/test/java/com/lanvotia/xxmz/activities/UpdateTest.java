/*
 * Checks that HtmlPage downloads a newer web folder into the app's files dir as .MakeUP_Html1,
 * sets OpenHtml to 1 in the openhtml preferences and loads that folder on its next start. An older
 * version or an unreachable server must leave the files and the preference as they were. Each test
 * assigns page. stop() sets page.stop and calls Flow.awaitAppThreads before stopping the server,
 * which is null when a test started none.
 */
package com.lanvotia.xxmz.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;

import com.lanvotia.xxmz.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateTest {
	StandInServer server;
	HtmlPage page;

	@After
	public void stop() throws Exception {
		page.stop = true;
		Flow.awaitAppThreads();
		if (server != null) {
			server.stop();
		}
	}

	/** The app's own files, where the pages are kept so that no other app can plant script in them. */
	static File pages(String path) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("openhtml", Context.MODE_PRIVATE);
	}

	@Test
	public void newerFolderIsDownloadedAndShownOnTheNextStart() throws Exception {
		server = Flow.server("stubs/server/app");
		page = Flow.start(HtmlPage.class, null);
		Flow.waitFor(() -> prefs().getInt("OpenHtml", 0) == 1);
		for (String name : new String[] { "index.html", "cache.manifest", "welcomeAD/welcome2.9.png" }) {
			assertTrue(name, pages(".MakeUP_Html1/" + name).isFile());
		}
		assertFalse(Flow.external(".MakeUP_Html1").exists());
		// Stops the first page. The second start must load index.html from the downloaded folder
		// and use its welcome2.9.png as the welcome2 background, which is checked by the top-left
		// pixel.
		page.stop = true;

		page = Flow.start(HtmlPage.class, null);
		WebView web = page.findViewById(R.id.webview);
		assertEquals("file://" + pages(".MakeUP_Html1/index.html"), shadowOf(web).getLastLoadedUrl());
		BitmapDrawable welcome = (BitmapDrawable) page.findViewById(R.id.welcome2).getBackground();
		assertEquals(0xFF4DB6AC, welcome.getBitmap().getPixel(0, 0));
	}

	@Test
	public void versionNotNewerDownloadsNothing() throws Exception {
		File folder = Files.createTempDirectory(new File("target").toPath(), "web").toFile();
		// The served manifest declares version 1.0 only. Once the app has its own
		// MakeUP_Html/cache.manifest, the test waits half a second more, then expects no
		// .MakeUP_Html1 and OpenHtml still 0.
		Files.write(new File(folder, "cache.manifest").toPath(), "CACHE MANIFEST\n# 1.0\n\nCACHE:\nindex.html\n\n".getBytes());
		server = Flow.server(folder.getPath());
		page = Flow.start(HtmlPage.class, null);
		Flow.waitFor(() -> pages("MakeUP_Html/cache.manifest").isFile());
		Thread.sleep(500);
		assertFalse(pages(".MakeUP_Html1").exists());
		assertEquals(0, prefs().getInt("OpenHtml", 0));
	}

	@Test
	public void unreachableServerLeavesAllAsItWas() throws Exception {
		// After Flow.unreachable and a second's wait, neither folder may exist, OpenHtml stays 0
		// and the WebView shows the index.html bundled in assets.
		Flow.unreachable();
		page = Flow.start(HtmlPage.class, null);
		Thread.sleep(1000);
		assertFalse(pages("MakeUP_Html").exists());
		assertFalse(pages(".MakeUP_Html1").exists());
		assertEquals(0, prefs().getInt("OpenHtml", 0));
		assertEquals("file:///android_asset/index.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
