/*
 * Robolectric tests of the three makeup screens, MeiZhuang_Man, MeiZhuang_Woman and
 * MeiZhuang_Choose, each started from a ShowPicture analysis of a generated face photo. The
 * helpers click thumbnails and wait for a new bitmap, hold buttons to check previews, and compare
 * scores with the cache files. They also walk each exit: save to the share screen, advice,
 * forward, back to camera and the back key. Network loss is made by pointing the proxy at a closed
 * port or by clearing the active network.
 */
package com.lanvotia.xxmz.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.xxmz.R;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupTest {
	StandInServer server;

	@Before
	public void up() throws Exception {
		server = Flow.server("stubs/server/app");
	}

	@After
	public void down() {
		server.stop();
	}

	static Bitmap shown(Activity screen) {
		// The displayed picture. The content ImageView must hold a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.id_content)).getDrawable()).getBitmap();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Clicks, then waits until the screen shows another picture. */
	static Bitmap clickAndWait(Activity screen, View view) throws Exception {
		Bitmap before = shown(screen);
		view.performClick();
		// Compares by identity, so the wait ends when the screen sets any new Bitmap object, even
		// one with the same pixels.
		Flow.waitFor(() -> shown(screen) != before);
		return shown(screen);
	}

	static void hold(Activity screen, int id, Bitmap whileHeld) {
		View button = screen.findViewById(id);
		Bitmap made = shown(screen);
		// A press shows the comparison only while held. Release must bring back the very same made
		// bitmap object, not a redraw.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(shown(screen).sameAs(whileHeld));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertSame(made, shown(screen));
	}

	static String score(Activity screen) {
		return ((TextView) screen.findViewById(R.id.out_score)).getText().toString();
	}

	/** The jobs the three screens share: shapes and their cache, previews, ok and cross, holds. */
	void shapesPreviewsAndHolds(Activity screen, int otherColour) throws Exception {
		String photo = screen.getIntent().getBundleExtra("img_info").getString("local_path");
		// compare shows the original photo; eyebrow_line shows the first shape's outline, saved as
		// eyebrow_outline0.
		hold(screen, R.id.compare, BitmapFactory.decodeFile(photo));
		hold(screen, R.id.eyebrow_line, BitmapFactory.decodeFile(Flow.external("DownLoadImage/eyebrow_outline0").getPath()));

		ViewGroup gallery = screen.findViewById(R.id.id_gallery);
		Bitmap shape1 = clickAndWait(screen, gallery.getChildAt(1));
		// The first line of eyeFile1.txt holds the score as a fraction. For example, 0.82 becomes
		// "82", the text the score view must show.
		BufferedReader cache = new BufferedReader(new FileReader(Flow.external("XingXingFile/eyeFile1.txt")));
		String cachedScore = (int) (Float.valueOf(cache.readLine()) * 100) + "";
		cache.close();
		assertEquals(cachedScore, score(screen));
		assertTrue(shape1.sameAs(BitmapFactory.decodeFile(Flow.external("DownLoadImage/eyebrow1").getPath())));
		assertTrue(Flow.external("DownLoadImage/eyebrow_outline1").isFile());

		// With the server unreachable, clicking shape 1 again must answer from the cache. The
		// score and pixels stay the same, yet the bitmap is newly decoded.
		Flow.unreachable();
		((TextView) screen.findViewById(R.id.out_score)).setText("");
		gallery.getChildAt(1).performClick();
		assertEquals(cachedScore, score(screen));
		assertTrue(shown(screen).sameAs(shape1));
		assertNotSame(shape1, shown(screen));
		// Points the proxy back at the running server for the later requests.
		server.useAsProxy();

		click(screen, R.id.thickness);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.panel_thickness).getVisibility());
		// Thickness L must change the picture; ok then closes the panel.
		Bitmap large = clickAndWait(screen, screen.findViewById(R.id.thickness_l));
		assertFalse(large.sameAs(shape1));
		click(screen, R.id.ok);
		assertEquals(View.GONE, screen.findViewById(R.id.panel_thickness).getVisibility());
		click(screen, R.id.adjust_color);
		Bitmap recoloured = clickAndWait(screen, screen.findViewById(otherColour));
		assertFalse(recoloured.sameAs(large));
		// The cross drops the uncommitted colour and brings back the large-thickness picture.
		assertTrue(clickAndWait(screen, screen.findViewById(R.id.cross)).sameAs(large));
	}

	static void noNetworkToast(Activity screen) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a click on thumbnail 2 must end in exactly the toast text
		// checked below.
		shadowOf(cm).setActiveNetworkInfo(null);
		((ViewGroup) screen.findViewById(R.id.id_gallery)).getChildAt(2).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("未连接互联网，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	static String next(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	/** What advice hands MeiZhuang_Second. */
	static Bundle advised(Activity screen) {
		click(screen, R.id.advice);
		return shadowOf(screen).getNextStartedActivity().getBundleExtra("img_info");
	}

	/**
	 * save, advice, go_foward, back_to_camera and the back key, in a screen each; firstId is the
	 * first recommended shape, secondId the shape at thumbnail 1.
	 */
	static void leaves(Class<? extends Activity> type, Intent intent, String firstId, String secondId) throws Exception {
		Activity screen = Flow.start(type, intent);
		click(screen, R.id.go_foward);
		// Before any shape click, forward carries the first made picture, eyebrow_fir, as
		// local_path_made.
		assertEquals(Flow.external("DownLoadImage/eyebrow_fir").getPath(),
				shadowOf(screen).getNextStartedActivity().getBundleExtra("img_info").getString("local_path_made"));
		assertEquals(firstId, advised(screen).getString("eyebrow_ID"));
		ViewGroup gallery = screen.findViewById(R.id.id_gallery);
		// Visits shapes 1 and 2, then clicks 1 again without waiting, because its result now comes
		// from the cache. Advice must then report shape 1's id.
		clickAndWait(screen, gallery.getChildAt(1));
		clickAndWait(screen, gallery.getChildAt(2));
		gallery.getChildAt(1).performClick();
		assertEquals(secondId, advised(screen).getString("eyebrow_ID"));

		click(screen, R.id.save);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Share_new.class.getName(), share.getComponent().getClassName());
		// Save must insert exactly one row through the content resolver. The share screen then
		// shows a picture three quarters as tall as the saved one.
		assertEquals(1, shadowOf(screen.getContentResolver()).getInsertStatements().size());
		Activity shared = Flow.start(Share_new.class, share);
		Bitmap cut = ((BitmapDrawable) ((ImageView) shared.findViewById(R.id.two_pic)).getDrawable()).getBitmap();
		assertEquals(BitmapFactory.decodeFile(share.getBundleExtra("img_info").getString("local_path_made")).getHeight() * 3 / 4,
				cut.getHeight());

		click(screen, R.id.advice);
		Intent advice = shadowOf(screen).getNextStartedActivity();
		assertEquals(MeiZhuang_Second.class.getName(), advice.getComponent().getClassName());
		String[] msg = advice.getBundleExtra("img_info").getStringArray("eyeBrow_msg");
		// eyeBrow_msg[0] doubles as after_score, and MeiZhuang_Second prints msg[1] and msg[2]
		// first under their labels.
		assertEquals(msg[0], advice.getBundleExtra("img_info").getString("after_score"));
		Activity second = Flow.start(MeiZhuang_Second.class, advice);
		assertTrue(((TextView) second.findViewById(R.id.second_msg)).getText().toString()
				.startsWith("面型：" + msg[1] + "\n脸部特征：" + msg[2]));

		click(screen, R.id.go_foward);
		assertEquals(Purchase.class.getName(), next(screen));
		click(screen, R.id.back_to_camera);
		assertEquals(First_Page.class.getName(), next(screen));

		// A fresh screen with an uncommitted thickness preview must go to CameraMain on back.
		// Drawing the whole window then runs every view's onDraw. Once the app's threads end, no
		// crash folder may exist.
		screen = Flow.start(type, intent);
		click(screen, R.id.thickness);
		click(screen, R.id.thickness_l);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(CameraMain.class.getName(), next(screen));
		View decor = screen.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		Flow.awaitAppThreads();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(Flow.external("crash").exists());
	}

	static void danmuFloats(Activity screen) throws Exception {
		ViewGroup container = screen.findViewById(R.id.tanmu_container);
		java.util.List<CharSequence> floated = new java.util.ArrayList<>();
		// Records, in order, the text of each view added to the danmu container.
		container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				floated.add(((TextView) child).getText());
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		click(screen, R.id.score_panel);
		// A click on the score panel must float at least two lines, the first being the fixed text
		// below.
		Flow.waitFor(() -> floated.size() >= 2);
		assertEquals("天呐，美呆了好嘛", floated.get(0));
	}

	@Test
	public void manShapesPreviewsAndHolds() throws Exception {
		MeiZhuang_Man man = Flow.start(MeiZhuang_Man.class, Flow.analyse("man"));
		// The man strip has three thumbnails; the woman strip has five.
		assertEquals(3, ((ViewGroup) man.findViewById(R.id.id_gallery)).getChildCount());
		shapesPreviewsAndHolds(man, R.id.change_brown);
		// The thickness committed with ok stays in eyeBrowThick.
		assertEquals("L", man.eyeBrowThick);
		noNetworkToast(man);
	}

	@Test
	public void manLeaves() throws Exception {
		Intent intent = Flow.analyse("man");
		Bundle info = intent.getBundleExtra("img_info");
		// Thumbnail 1 of the man strip is NW001. The first advice uses the first id the server
		// recommended.
		leaves(MeiZhuang_Man.class, intent, info.getStringArray("recommend_eyebrow")[0], "NW001");
		// Changing the recommendation in the shared bundle shows that the screen reads it anew at
		// each start.
		info.putStringArray("recommend_eyebrow", new String[] { "NX001", "NJ001" });
		assertEquals("NX001", advised(Flow.start(MeiZhuang_Man.class, intent)).getString("eyebrow_ID"));
	}

	static int darkestRed(Bitmap picture) {
		// Finds the smallest red channel over all pixels, as a rough measure of the brow's darkest
		// colour. It starts at 255, the largest channel value.
		int darkest = 255;
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int x = 0; x < picture.getWidth(); x++) {
				darkest = Math.min(darkest, android.graphics.Color.red(picture.getPixel(x, y)));
			}
		}
		return darkest;
	}

	/** After a preview the save finds the picture shown; the preview keeps the committed colour. */
	@Test
	public void aThicknessPreviewIsSavedInTheCommittedColourAndSent() throws Exception {
		Flow.installWeChat();
		for (String sex : new String[] { "man", "woman" }) {
			Class<? extends Activity> type = sex.equals("man") ? MeiZhuang_Man.class : MeiZhuang_Woman.class;
			Activity screen = Flow.start(type, Flow.analyse(sex));
			int committedBrow = darkestRed(shown(screen));
			click(screen, R.id.thickness);
			Bitmap large = clickAndWait(screen, screen.findViewById(R.id.thickness_l));
			// The preview must keep the committed colour: its darkest red may differ by at most 8.
			assertEquals(committedBrow, darkestRed(large), 8);
			click(screen, R.id.ok);
			int inserted = shadowOf(screen.getContentResolver()).getInsertStatements().size();
			click(screen, R.id.save);

			Intent share = shadowOf(screen).getNextStartedActivity();
			// Save must write local_path_made and insert one more row than before.
			assertTrue(new java.io.File(share.getBundleExtra("img_info").getString("local_path_made")).isFile());
			assertEquals(inserted + 1, shadowOf(screen.getContentResolver()).getInsertStatements().size());
			Share_new shared = Flow.start(Share_new.class, share);
			Bitmap cut = ((BitmapDrawable) ((ImageView) shared.findViewById(R.id.two_pic)).getDrawable()).getBitmap();
			// The share picture must equal toConformBitmap of the large-thickness preview, so save
			// used what was shown.
			assertTrue(cut.sameAs(Share_new.toConformBitmap(large)));
			click(shared, R.id.share_new_friends);
			// The share button targets the package installed at the start of this test and starts
			// nothing more.
			assertEquals("com.tencent.mm", shadowOf(shared).getNextStartedActivity().getPackage());
			assertEquals(null, shadowOf(shared).getNextStartedActivity());
		}
	}

	@Test
	public void womanShapesPreviewsHoldsAndDanmu() throws Exception {
		MeiZhuang_Woman woman = Flow.start(MeiZhuang_Woman.class, Flow.analyse("woman"));
		try {
			assertEquals(5, ((ViewGroup) woman.findViewById(R.id.id_gallery)).getChildCount());
			shapesPreviewsAndHolds(woman, R.id.change_grey);
			assertEquals("L", woman.eyeBrowThick);
			danmuFloats(woman);
			noNetworkToast(woman);
		} finally {
			// Raises the screen's stop flag whatever the outcome.
			woman.stop = true;
		}
	}

	@Test
	public void womanLeaves() throws Exception {
		Intent intent = Flow.analyse("woman");
		// Fixed recommendations make the expected ids known: W001 first, and P003 at thumbnail 1.
		intent.getBundleExtra("img_info").putStringArray("recommend_eyebrow", new String[] { "W001", "B004" });
		leaves(MeiZhuang_Woman.class, intent, "W001", "P003");
	}

	static Intent chooseIntent() throws Exception {
		Bundle info = Flow.analyse("woman").getBundleExtra("img_info");
		// MeiZhuang_Choose takes the recommended shapes as thumbnail indices, here 0 and 3.
		info.putIntArray("recommended_eyebrow_int", new int[] { 0, 3 });
		return new Intent().putExtra("img_info", info);
	}

	@Test
	public void chooseShapesPreviewsHoldsAndDanmu() throws Exception {
		MeiZhuang_Choose choose = Flow.start(MeiZhuang_Choose.class, chooseIntent());
		try {
			shapesPreviewsAndHolds(choose, R.id.change_grey);
			assertEquals("L", choose.eyeBrowThick);
			// The chosen-thickness label shows L under its display text.
			assertEquals("粗(L)", choose.chosen_thick.getText().toString());
			danmuFloats(choose);
			noNetworkToast(choose);
		} finally {
			choose.stop = true;
		}
	}

	@Test
	public void chooseLeavesAndHomeAsksBeforeASave() throws Exception {
		Intent intent = chooseIntent();
		intent.getBundleExtra("img_info").putIntArray("recommended_eyebrow_int", new int[] { 3, 0 });
		MeiZhuang_Choose choose = Flow.start(MeiZhuang_Choose.class, intent);
		// Before any save, home asks first through AlertActivity.
		click(choose, R.id.top_menu_home);
		assertEquals(AlertActivity.class.getName(), next(choose));
		// With indices 3 then 0, the first recommended id is T002.
		leaves(MeiZhuang_Choose.class, intent, "T002", "P003");

		choose = Flow.start(MeiZhuang_Choose.class, intent);
		click(choose, R.id.save);
		// Takes the started share intent, so the next one read is home's.
		next(choose);
		click(choose, R.id.top_menu_home);
		Intent home = shadowOf(choose).getNextStartedActivity();
		assertEquals(HtmlPage.class.getName(), home.getComponent().getClassName());
		// After a save, home goes straight to HtmlPage with show set to false.
		assertFalse(home.getBooleanExtra("show", true));
	}
}
