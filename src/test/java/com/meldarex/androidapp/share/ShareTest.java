/*
 * Robolectric tests of the share popup on the article page and the gift detail screen, run against
 * the data the Site rule serves. until() polls through Wait.advancing and fails the test on
 * timeout. popup() always reads the most recently shown popup, so a test must open the popup
 * before using it, and after a second screen opens it, popup() refers to that screen's popup.
 * article() builds the article page, waits for its share title, and presses the share button. The
 * tests then check the Sina view intent, the request recorded by the WeChat API object, and when
 * the popup closes.
 */
package com.meldarex.androidapp.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.Wait;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.Site;
import com.meldarex.androidapp.ui.activity.ArticlePageActivity;
import com.meldarex.androidapp.ui.activity.GiftHandselActivity;
import com.meldarex.androidapp.utils.WeiBoHelper;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private static final String ARTICLE = "http://marticle.gamehub.example/marticle/article/1001.html";
	@Rule
	public final Site site = new Site();

	/**
	 * The result is asserted so that a condition that never holds fails the test here, instead of
	 * letting it go on against a page that has not loaded.
	 */
	static void until(Callable<Boolean> condition) throws Exception {
		assertTrue(Wait.advancing(100, condition));
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The article page as the app opens it, with its share popup open. */
	static ActivityController<ArticlePageActivity> article() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticlePageActivity.class).putExtra("url", ARTICLE);
		ActivityController<ArticlePageActivity> c = Robolectric.buildActivity(ArticlePageActivity.class, intent).setup();
		// The share button is pressed only after the article's share title has arrived, because
		// the article is fetched after setup returns.
		until(() -> c.get().getShareTitle().length() > 0);
		ViewGroup bar = (ViewGroup) c.get().findViewById(R.id.top_bar);
		// The share button is taken to be the last child of top_bar, so adding a view at the end
		// of that bar breaks every test that uses article().
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		assertTrue(popup().isShowing());
		return c;
	}

	@Test
	public void sinaFromGiftDetailOpensShortenedTextAndPlainWikiLink() throws Exception {
		// Aid 301 is the gift whose picture URL, gift/301.png, is expected in the pic parameter
		// below.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftHandselActivity.class).putExtra("aid", "301");
		GiftHandselActivity a = Robolectric.buildActivity(GiftHandselActivity.class, intent).setup().get();
		until(() -> a.getShareUrl() != null);
		a.findViewById(R.id.btn_gift_share).performClick();
		View content = popup().getContentView();
		// On the gift screen the WeChat option is hidden, so only Sina can be tested from here.
		assertEquals(View.GONE, content.findViewById(R.id.share_weixin).getVisibility());
		content.findViewById(R.id.share_sina).performClick();

		// The expected text is the first giftshares entry's shareBody from the served data, with
		// the game tag put in front.
		String text = "#星海远征#" + site.server.data.getAsJsonArray("giftshares").get(0).getAsJsonObject().get("shareBody").getAsString();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The text is cut to its first 130 characters and the site suffix is added. For example, a
		// 200-character text keeps characters 0 to 129 and then gets "...【乐玩网】". substring throws
		// if the text is shorter, so the data must keep shareBody long. The wiki link and the
		// picture go in as separately encoded url and pic parameters, and the link is passed in
		// full.
		assertEquals(WeiBoHelper.SHARE_SINA + URLEncoder.encode(text.substring(0, 130) + "...【乐玩网】", "UTF-8")
				+ "&url=" + URLEncoder.encode("http://www.appwiki.example/wiki/xinghai/gift.shtml", "UTF-8")
				+ "&pic=" + URLEncoder.encode("http://img.gamehub.example/gift/301.png", "UTF-8"), view.getDataString());
		// Picking a target must also close the popup.
		assertFalse(popup().isShowing());
	}

	@Test
	public void weixinFromArticleSendsTimelinePageWithThumbnail() throws Exception {
		article();
		View weixin = popup().getContentView().findViewById(R.id.share_weixin);
		assertEquals(View.VISIBLE, weixin.getVisibility());
		assertTrue(weixin.isEnabled());
		weixin.performClick();

		// The cast holds because the WeChat factory used in tests always returns LocalWXAPI, and
		// lastReq is the request from the most recent sendReq.
		SendMessageToWX.Req req = ((WXAPIFactory.LocalWXAPI) JoymeApp.weixin_api).lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("【星海远征新版本前瞻】", req.message.title);
		// The description is compared with its HTML tags kept, exactly as the article data holds
		// it.
		assertEquals("<p>星海远征的最新内容一览。</p>", req.message.description);
		assertEquals(ARTICLE, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// A non-empty thumbnail shows that the article's image was compressed into bytes before
		// sending.
		assertTrue(req.message.thumbData.length > 0);
		assertFalse(popup().isShowing());
	}

	@Test
	public void nextScreenSharesWithItsOwnPopup() throws Exception {
		// The first screen is taken all the way through destroy, so the second popup must come
		// from the new activity and not from one held over.
		article().pause().stop().destroy();
		ActivityController<ArticlePageActivity> next = article();
		assertSame(next.get(), popup().getContentView().getContext());
		// Pausing the new screen closes its popup, as the last test shows, so nothing is left
		// showing after the test.
		next.pause();
	}

	@Test
	public void cancelOrLeavingClosesThePopup() throws Exception {
		ActivityController<ArticlePageActivity> c = article();
		popup().getContentView().findViewById(R.id.share_cancel).performClick();
		assertFalse(popup().isShowing());

		ViewGroup bar = (ViewGroup) c.get().findViewById(R.id.top_bar);
		// The same share button opens the popup again after a cancel, so the next check sees a
		// showing popup rather than one left closed.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		assertTrue(popup().isShowing());
		c.pause();
		assertFalse(popup().isShowing());
	}
}
