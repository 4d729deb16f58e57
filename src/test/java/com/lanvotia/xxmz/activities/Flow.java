package com.lanvotia.xxmz.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.StandInServer;

/** What the tests share: the stand-in server, photos, waiting for the app's threads. */
class Flow {
	static StandInServer server(String appDir) throws Exception {
		return new StandInServer(0, new File(appDir)).useAsProxy();
	}

	/** Points the proxy at a port where nothing listens. */
	static void unreachable() throws Exception {
		new StandInServer(0, new File(".")).useAsProxy().stop();
	}

	static String photo(String name, int colour, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file.getPath();
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Waits for the app's own threads to end, so none writes into the next test's storage. */
	static void awaitAppThreads() throws InterruptedException {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = thread.getValue();
			if (stack.length > 0 && stack[stack.length - 1].getClassName().startsWith("com.lanvotia.xxmz.")) {
				thread.getKey().join(5000);
			}
		}
	}

	static void installWeChat() {
		android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
	}

	static File external(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/** ShowPicture on a fresh photo of that sex; answers the intent of the makeup screen. */
	static Intent analyse(String sex) throws Exception {
		Intent intent = new Intent().putExtra("img_info", bundle(sex, photo("face.jpg", 0xFFC08870, 240, 320)));
		ShowPicture picture = start(ShowPicture.class, intent);
		waitFor(() -> picture.allDone && !picture.loadingDialog.isShowing());
		picture.findViewById(com.lanvotia.xxmz.R.id.b2).performClick();
		return shadowOf(picture).getNextStartedActivity();
	}

	static android.os.Bundle bundle(String sex, String localPath) {
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putString("sex", sex);
		bundle.putString("local_path", localPath);
		return bundle;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
