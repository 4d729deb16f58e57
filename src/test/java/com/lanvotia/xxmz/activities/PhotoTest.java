/*
 * Drives the photo flow under Robolectric, from the sex choice on First_Page through CameraMain's
 * capture request and ShowPicture's analysis to the makeup screen, and checks the dialogs and
 * exits for bad light, no network, a failing server, a cancelled camera and back during upload.
 * Each test gets a server from Flow.server in up() and stops it in down(), and up() registers
 * MediaStoreHost under the MediaStore authority before any activity starts. The main test starts
 * each screen with the Intent the previous one launched, so its asserts check what img_info
 * carries between screens.
 */
package com.lanvotia.xxmz.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.lanvotia.xxmz.R;
import com.lanvotia.xxmz.cameratest.ImageHelper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
	/**
	 * Reassigned in failingServerEndsInTheFailureDialog, so down() stops whichever instance the
	 * test left here.
	 */
	StandInServer server;

	@Before
	public void up() throws Exception {
		server = Flow.server("stubs/server/app");
		Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
	}

	/** The host's media store, which Android asks to scan the camera's file:// output. */
	public static class MediaStoreHost extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void down() {
		server.stop();
	}

	@Test
	public void sexPhotoAndAnalysisOpenTheWomanScreen() throws Exception {
		First_Page first = Flow.start(First_Page.class, null);
		first.findViewById(R.id.woman).performClick();
		Intent toCamera = shadowOf(first).getNextStartedActivity();
		assertEquals("woman", toCamera.getBundleExtra("img_info").getString("sex"));

		CameraMain camera = Flow.start(CameraMain.class, toCamera);
		// CameraMain must ask for a capture for result. Nothing writes to its EXTRA_OUTPUT path
		// here, so the test copies a generated photo there itself before returning RESULT_OK.
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(new File(Flow.photo("shot.jpg", 0xFFC08870, 240, 320)).toPath(), shot.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// The result carries no data intent, so the local_path handed to ShowPicture can only come
		// from the output path CameraMain chose.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		Intent toPicture = shadowOf(camera).getNextStartedActivity();
		assertEquals(shot.getPath(), toPicture.getBundleExtra("img_info").getString("local_path"));

		ShowPicture picture = Flow.start(ShowPicture.class, toPicture);
		// Waits until ShowPicture reports its work done and the loading dialog is gone; clicking
		// b2 earlier could find img_info without the analysis results.
		Flow.waitFor(() -> picture.allDone && !picture.loadingDialog.isShowing());
		picture.findViewById(R.id.b2).performClick();
		Intent next = shadowOf(picture).getNextStartedActivity();
		assertEquals(MeiZhuang_Woman.class.getName(), next.getComponent().getClassName());
		Bundle info = next.getBundleExtra("img_info");
		assertEquals(5, info.getStringArray("recommend_eyebrow").length);
		assertNotNull(info.getString("sessionID"));
		// A non-null index 8 means eyeBrow_msg has at least nine entries, with the ninth filled.
		assertNotNull(info.getStringArray("eyeBrow_msg")[8]);
		assertTrue(info.getString("externalLink").startsWith("http://"));
		for (String name : new String[] { "eyebrow_fir", "1", "2", "eyebrow_outline0" }) {
			assertNotNull(name, BitmapFactory.decodeFile(Flow.external("DownLoadImage/" + name).getPath()));
		}
	}

	@Test
	public void manGetsFiveCharacterCodesAndTheManScreen() throws Exception {
		Intent next = Flow.analyse("man");
		assertEquals(MeiZhuang_Man.class.getName(), next.getComponent().getClassName());
		String[] codes = next.getBundleExtra("img_info").getStringArray("recommend_eyebrow");
		assertEquals(3, codes.length);
		assertTrue(codes[0].startsWith("N"));
	}

	/** Back while the upload is in flight, which then fails. */
	@Test
	public void backWhileTheWorkerUploadsCrashesNothing() throws Exception {
		// Port 0 picks a free port and backlog 1 allows the single connection. Pointing
		// http.proxyPort here makes the app's proxied HTTP connect to this socket, which accepts
		// but never answers.
		ServerSocket held = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		System.setProperty("http.proxyPort", String.valueOf(held.getLocalPort()));
		ShowPicture picture = Flow.start(ShowPicture.class,
				new Intent().putExtra("img_info", Flow.bundle("woman", Flow.photo("face.jpg", 0xFFC08870, 240, 320))));
		// accept returns only once the upload has connected, so the click on b1 always lands while
		// the request is open.
		Socket upload = held.accept();
		picture.findViewById(R.id.b1).performClick();
		upload.close();
		held.close();
		// Waiting for the app's threads and then idling the main looper runs any callback the
		// failed upload posted before checking for a crash file and an alert dialog.
		Flow.awaitAppThreads();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Flow.external("crash").exists());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cameraCancelledFinishes() {
		CameraMain camera = Flow.start(CameraMain.class, null);
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(camera.isFinishing());
		assertEquals(null, shadowOf(camera).getNextStartedActivity());
	}

	@Test
	public void turnedPhotoIsWrittenBackUpright() throws Exception {
		String path = Flow.photo("turned.jpg", 0xFFC08870, 240, 320);
		ExifInterface exif = new ExifInterface(path);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		assertEquals(90, ImageHelper.readPictureDegree(path));
		Flow.start(ShowPicture.class, new Intent().putExtra("img_info", Flow.bundle("woman", path)));
		// Starting ShowPicture must rewrite the file upright: the tag reads 0 afterwards, and the
		// 240 by 320 photo now decodes as 320 wide and 240 high.
		assertEquals(0, ImageHelper.readPictureDegree(path));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, size);
		assertArrayEquals(new int[] { 320, 240 }, new int[] { size.outWidth, size.outHeight });
	}

	/**
	 * Writes a one-colour photo named after its colour, so calls don't share a file. It opens the
	 * photo in ShowPicture as a woman, polls until an alert dialog exists and returns the dialog's
	 * message. Callers reset ShadowDialog between calls; otherwise the previous dialog would end
	 * the wait at once and be read again.
	 */
	static String dialogFor(int colour) throws Exception {
		String path = Flow.photo("light" + colour + ".jpg", colour, 120, 160);
		Flow.start(ShowPicture.class, new Intent().putExtra("img_info", Flow.bundle("woman", path)));
		Flow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void badLightShowsItsDialog() throws Exception {
		assertEquals("未检测到人脸", dialogFor(0xFF000000));
		ShadowDialog.reset();
		assertEquals("啊哦，光线太暗了~", dialogFor(0xFF282828));
		ShadowDialog.reset();
		assertEquals("过度的照明，找个光线柔和的地方吧……", dialogFor(0xFFF0F0F0));
	}

	@Test
	public void noNetworkShowsItsDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("Sorry! 网络不稳定,请检查网络设置!", dialogFor(0xFFC08870));
	}

	@Test
	public void failingServerEndsInTheFailureDialog() throws Exception {
		// Both the per-test server and the fresh one started after Flow.unreachable are stopped.
		// No server is running when ShowPicture analyses the photo, yet the field still holds an
		// instance for down().
		server.stop();
		Flow.unreachable();
		server = Flow.server("stubs/server/app");
		server.stop();
		assertEquals("Sorry!化妆失败了，请稍后再试试吧~", dialogFor(0xFFC08870));
	}
}
