/*
 * Checks Share_new, Purchase, AlertActivity and CheckUpdate, each started through Flow.start with
 * an intent from made. made puts a generated made.jpg path, a templete number and the shop link
 * into img_info. The share tests cover the crop of the shown picture, the caption chosen by sex
 * and templete, and the WeChat intents with and without the client. confirm presses the confirm
 * button with press_back set either way.
 */
package com.lanvotia.xxmz.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.xxmz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareShopTest {

	static Intent made(String sex, int templete) throws Exception {
		Bundle info = Flow.bundle(sex, null);
		info.putString("local_path_made", Flow.photo("made.jpg", 0xFFC08870, 120, 200));
		info.putInt("templete", templete);
		info.putString("externalLink", "http://shop.example/eyebrow-sticker?session=s1");
		return new Intent().putExtra("img_info", info);
	}

	@Test
	public void shareShowsTheTopThreeQuartersAndSendsToWeChat() throws Exception {
		Flow.installWeChat();
		Share_new share = Flow.start(Share_new.class, made("woman", 1));
		Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.two_pic)).getDrawable()).getBitmap();
		// made writes a 120 by 200 photo and the view shows its top three quarters: 200 * 3 / 4 =
		// 150 rows at the full width of 120.
		assertEquals(120, shown.getWidth());
		assertEquals(150, shown.getHeight());
		assertEquals("来自星星的女孩，今晚炸鸡啤酒，约吗？", ((TextView) share.findViewById(R.id.share_text)).getText());

		int[] ids = { R.id.share_new_friends, R.id.share_new_moments };
		// Scene 0 is the friends button and 1 is moments. Each click must start exactly one intent
		// for com.tencent.mm, with that scene and a 100 by 100 thumbnail, and the assertNull
		// confirms there is no second intent.
		for (int scene = 0; scene < 2; scene++) {
			share.findViewById(ids[scene]).performClick();
			Intent sent = shadowOf(share).getNextStartedActivity();
			assertEquals("com.tencent.mm", sent.getPackage());
			assertEquals(scene, sent.getIntExtra("scene", -1));
			byte[] thumb = sent.getByteArrayExtra("thumbData");
			Bitmap thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
			assertEquals(100, thumbnail.getWidth());
			assertEquals(100, thumbnail.getHeight());
			assertNull(shadowOf(share).getNextStartedActivity());
		}
	}

	@Test
	public void withoutWeChatOnlyTheToast() throws Exception {
		Share_new share = Flow.start(Share_new.class, made("man", 2));
		// Without Flow.installWeChat the click shows the not-installed toast and starts nothing.
		// Sex man with templete 2 picks the man's caption.
		assertEquals("小哥我看你阳光有活力，帅气程度直逼本喵啊！哼！", ((TextView) share.findViewById(R.id.share_text)).getText());
		share.findViewById(R.id.share_new_friends).performClick();
		assertEquals("微信客户端未安装，请确认", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(share).getNextStartedActivity());
	}

	@Test
	public void backOpensTheSexsMakeupScreen() throws Exception {
		Share_new share = Flow.start(Share_new.class, made("woman", 0));
		// Back goes through onKeyDown directly and must open the makeup screen for the sex in
		// img_info, here woman.
		share.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MeiZhuang_Woman.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shopBuyOpensTheLinkAndBackFinishes() throws Exception {
		Purchase shop = Flow.start(Purchase.class, made("woman", 0));
		// The buy button is clicked only once gif3 is set, and it must open ACTION_VIEW on exactly
		// the externalLink that made put in.
		Flow.waitFor(() -> shop.gif3 != null);
		shop.findViewById(R.id.purchase_buy).performClick();
		Intent buy = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals(Uri.parse("http://shop.example/eyebrow-sticker?session=s1"), buy.getData());
		shop.findViewById(R.id.purchase_back).performClick();
		assertTrue(shop.isFinishing());
	}

	/**
	 * press_back in img_info chooses where confirm leads: false gives HtmlPage with show false,
	 * and true gives CameraMain. Either way the screen finishes, and the intent it started is
	 * returned.
	 */
	static Intent confirm(Class<? extends Activity> type, boolean pressBack) throws Exception {
		Intent intent = made("woman", 0);
		intent.getBundleExtra("img_info").putBoolean("press_back", pressBack);
		Activity alert = Flow.start(type, intent);
		alert.findViewById(R.id.alert_confirm).performClick();
		assertTrue(alert.isFinishing());
		return shadowOf(alert).getNextStartedActivity();
	}

	@Test
	public void alertScreensCancelOrConfirm() throws Exception {
		// Both screens must behave alike, and cancel finishes them without starting anything.
		for (Class<? extends Activity> type : java.util.Arrays.asList(AlertActivity.class, CheckUpdate.class)) {
			Activity alert = Flow.start(type, made("woman", 0));
			alert.findViewById(R.id.alert_cancel).performClick();
			assertTrue(alert.isFinishing());
			assertNull(shadowOf(alert).getNextStartedActivity());

			Intent home = confirm(type, false);
			assertEquals(HtmlPage.class.getName(), home.getComponent().getClassName());
			assertFalse(home.getBooleanExtra("show", true));
			assertEquals(CameraMain.class.getName(), confirm(type, true).getComponent().getClassName());
		}
	}
}
