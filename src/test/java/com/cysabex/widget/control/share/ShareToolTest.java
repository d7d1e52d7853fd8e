/*
 * Robolectric tests of ShareTool's share panel and its targets: WeChat friend and timeline, Weibo,
 * QQ and Qzone, and link copying. Each test builds a ShareBean, opens the panel with click and
 * taps one item. It then checks the started intent's extras, toasts, the clipboard, the picture
 * file and the share type kept in ControlConfig. Apps are faked by registering packages with a
 * chosen version. HTTP tests start a local LotteryServer as proxy, and waitFor runs the main
 * looper until background results arrive.
 */
package com.cysabex.widget.control.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.cydatix.yingqiudashi.MainActivity;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.config.FilePathConfig;
import com.velteren.common.util.UiTool;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.LotteryServer;

@RunWith(RobolectricTestRunner.class)
public class ShareToolTest {
	/**
	 * SHARED is URL as it goes out: token=abc is removed, id and mytoken are kept, and
	 * shareType=2333290 is appended.
	 */
	static final String URL = "http://m.lottery.example/live.html?token=abc&id=7&mytoken=2";
	static final String SHARED = "http://m.lottery.example/live.html?id=7&mytoken=2&shareType=2333290";
	static final String RECEIPT = "http://m.lottery.example/share/receipt.do";
	Activity act;
	LotteryServer server;
	int calls;

	@Before
	public void setUp() throws Exception {
		AcpConfig.S_applicationContext = RuntimeEnvironment.getApplication();
		// Each test gets a fresh temp directory as the SD root, so a picture left by one test
		// cannot satisfy another test's file check.
		FilePathConfig.S_mSdRootPath = Files.createTempDirectory("share").toString();
		// These statics survive between tests and are compared later, so each test starts from
		// false and 0.
		ControlConfig.S_isShareSuccess = false;
		ControlConfig.S_shareType = 0;
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Only tests that called serve have a server, so tearDown checks for null before stopping
		// it.
		if (server != null) {
			server.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	void serve() {
		server = new LotteryServer(0, new File("stubs/server/data"));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
	}

	/**
	 * Polls up to 500 times, 20 ms apart (about 10 s). Each round idles the main looper so results
	 * posted from background threads are handled. It then asserts the condition, which fails the
	 * test on timeout.
	 */
	void waitFor(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.getAsBoolean());
	}

	/**
	 * Registers a package with the given versionCode, so ShareTool sees that app as installed at
	 * that version.
	 */
	void install(String pkg, int version) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionCode = version;
		shadowOf(act.getPackageManager()).installPackage(p);
	}

	/**
	 * num 100 lets the panel open; bean(99) instead gives the not-finished-loading toast and no
	 * panel. The view is needed for the panel, and the callback only counts calls.
	 */
	ShareBean bean(int num) {
		ShareBean b = new ShareBean();
		b.setContext(act);
		b.setShareType(1);
		b.setNum(num);
		b.setUrl(URL);
		b.setTitle("T");
		b.setContent("C");
		b.setView(new View(act));
		b.onShareCallback = ok -> calls++;
		return b;
	}

	/** opens the panel on the activity and clicks one of its items */
	void click(ShareBean b, String id) {
		ShareTool.share(b);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		// Items are found by resource name through UiTool.getResId, and each click must also
		// dismiss the panel.
		p.getContentView().findViewById(UiTool.getResId("id", id)).performClick();
		assertFalse(p.isShowing());
	}

	Bundle next() {
		return shadowOf(act).getNextStartedActivity().getExtras();
	}

	String str(String name) {
		return act.getString(UiTool.getResId("string", name));
	}

	/**
	 * WeChat thumbnail bytes must fit in 32 KB (32768 bytes); they are decoded back so the pixel
	 * size can be checked.
	 */
	static Bitmap thumb(Bundle e) {
		byte[] t = e.getByteArray(ConstantsAPI.KEY_THUMB_DATA);
		assertTrue(t.length <= 32 * 1024);
		return BitmapFactory.decodeByteArray(t, 0, t.length);
	}

	@Test
	public void weChatFriendAndTimeline() {
		// WeChat at exactly the timeline-supported version, so both the friend item and the
		// timeline item work.
		install(ConstantsAPI.WX_PACKAGE, ShareTool.WX_TIMELINE_SUPPORTED_VERSION);
		ShareBean b = bean(100);
		// titlePyq applies only to the timeline: the friend share keeps title T, the timeline
		// share sends P.
		b.titlePyq = "P";
		click(b, "layout_share_wxhy");
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(ConstantsAPI.WX_PACKAGE, i.getPackage());
		Bundle e = i.getExtras();
		assertEquals(SendMessageToWX.Req.WXSceneSession, e.getInt(ConstantsAPI.KEY_SCENE));
		assertEquals("T", e.getString(ConstantsAPI.KEY_TITLE));
		assertEquals("C", e.getString(ConstantsAPI.KEY_DESCRIPTION));
		assertEquals(SHARED, e.getString(ConstantsAPI.KEY_WEBPAGE_URL));
		// Even with no bitmap on the bean, a 130x130 thumbnail is sent.
		assertEquals(130, thumb(e).getWidth());
		assertEquals(130, thumb(e).getHeight());
		assertEquals(ShareTool.G_wxhy, ControlConfig.S_shareType);
		click(b, "layout_share_pyq");
		e = next();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, e.getInt(ConstantsAPI.KEY_SCENE));
		assertEquals("P", e.getString(ConstantsAPI.KEY_TITLE));
		assertEquals(ShareTool.G_pyq, ControlConfig.S_shareType);
	}

	@Test
	public void notReadyMissingOrOldWeChatGiveToasts() {
		// Three refusals in order: content not ready, WeChat not installed, and WeChat one version
		// below timeline support. Each one only shows a toast and starts nothing.
		ShareTool.share(bean(99));
		assertEquals(str("control_wx_not_finish_loading"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		click(bean(100), "layout_share_wxhy");
		assertEquals(str("control_wx_not_load_wxapp"), ShadowToast.getTextOfLatestToast());
		install(ConstantsAPI.WX_PACKAGE, ShareTool.WX_TIMELINE_SUPPORTED_VERSION - 1);
		click(bean(100), "layout_share_pyq");
		assertEquals(str("control_wx_not_support"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void noisyThumbnailIsCompressedUnder32k() {
		install(ConstantsAPI.WX_PACKAGE, ShareTool.WX_TIMELINE_SUPPORTED_VERSION);
		// Random opaque pixels (fixed seed 1, alpha forced to ff) compress poorly. The thumbnail
		// must still fit under 32 KB at 130 px wide, and the caller's bitmap must not be recycled.
		int[] px = new int[130 * 130];
		Random r = new Random(1);
		for (int i = 0; i < px.length; i++) {
			px[i] = r.nextInt() | 0xff000000;
		}
		ShareBean b = bean(100);
		b.bitmap = Bitmap.createBitmap(px, 130, 130, Bitmap.Config.ARGB_8888);
		click(b, "layout_share_wxhy");
		assertEquals(130, thumb(next()).getWidth());
		assertFalse(b.bitmap.isRecycled());
	}

	@Test
	public void weiboAndCopyLink() {
		ShareBean b = bean(100);
		b.contentWeibo = "W";
		click(b, "layout_share_sinawb");
		// Without the Weibo package, the click starts nothing.
		assertNull(shadowOf(act).getNextStartedActivity());
		install("com.sina.weibo", 1);
		click(b, "layout_share_sinawb");
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("com.sina.weibo", i.getPackage());
		// The Weibo text is contentWeibo followed directly by the shared link; image bytes go
		// along too.
		assertEquals("W" + SHARED, i.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(i.getByteArrayExtra(WbShareHandler.EXTRA_IMAGE_DATA));
		assertEquals(ShareTool.G_xlwb, ControlConfig.S_shareType);
		click(b, "layout_share_copy");
		ClipboardManager cm = act.getSystemService(ClipboardManager.class);
		// Copy link puts the original URL on the clipboard, token included, not SHARED.
		assertEquals(URL, cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linklessShareAndPictureContentTypesReachWeibo() {
		install("com.sina.weibo", 1);
		ShareBean b = bean(100);
		// Without a URL the Weibo text falls back to the title alone.
		b.setUrl(null);
		click(b, "layout_share_sinawb");
		assertEquals("T", shadowOf(act).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		b = bean(100);
		// With content type G_zh and a plan number, the shared link is appended to the title
		// again.
		b.setShareType(ShareTool.G_zh);
		b.setPlanNo("p1");
		click(b, "layout_share_sinawb");
		assertEquals("T" + SHARED, shadowOf(act).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void qqAndQzoneOutcomesReachListenerAndDeleteThePicture() {
		// the share's host is the start activity; QQ's answer is delivered to it as Android does
		serve();
		// MainActivity replaces the plain activity as host, so QQ's results reach ShareTool
		// through the activity, as they do on a device.
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShareBean b = bean(100);
		b.bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		click(b, "layout_share_qq");
		// With no QQ installed, no picture file is left at picPath.
		assertFalse(new File(ShareTool.picPath).exists());
		install("com.tencent.mobileqq", 1);
		for (String item : new String[] {"layout_share_qq", "layout_share_qzone"}) {
			// All three result codes are delivered for both QQ and Qzone. The picture is written
			// before each start and must be gone after every answer, success or not.
			for (int code : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER, Activity.RESULT_OK}) {
				click(b, item);
				IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
				assertEquals("com.tencent.mobileqq", r.intent.getPackage());
				assertEquals(SHARED, r.intent.getStringExtra(QQShare.SHARE_TO_QQ_TARGET_URL));
				File f = new File(ShareTool.picPath);
				assertTrue(f.exists());
				shadowOf(act).receiveResult(r.intent, code, null);
				assertFalse(f.exists());
			}
		}
		// Only two of the six answers reach onShareCallback, and the bean's bitmap stays usable.
		assertEquals(2, calls);
		assertFalse(b.bitmap.isRecycled());
	}

	@Test
	public void receiptAfterShareShowsDialog() throws Exception {
		serve();
		install("com.tencent.mobileqq", 1);
		ShareBean b = bean(100);
		// On a callback, this callback also requests the receipt.
		b.onShareCallback = ok -> ShareTool.afterGuessliveShare(RECEIPT, act);
		click(b, "layout_share_qq");
		IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
		// The QQ request code is passed to authorizeCallBack directly with RESULT_OK.
		ShareTool.authorizeCallBack(r.requestCode, Activity.RESULT_OK, null);
		ShareTool.afterGuessliveShare(RECEIPT, act);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("分享成功!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, server.records().size());
		// After a QQ share the receipt carries shareType=4, read from ControlConfig as the later
		// shareType=0 request shows.
		assertTrue(server.records().get(0).startsWith("GET m.lottery.example /share/receipt.do?shareType=4&"));
		// A forced success with share type 0 still sends a request, with shareType=0, and the
		// dialog then shows the rejection text.
		ControlConfig.S_isShareSuccess = true;
		ControlConfig.S_shareType = 0;
		ShareTool.afterGuessliveShare(RECEIPT, act);
		waitFor(() -> "shareType missing or not 1-5".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(2, server.records().size());
		assertTrue(server.records().get(1).contains("/share/receipt.do?shareType=0&"));
	}

	@Test
	public void statisticsAreRecorded() throws Exception {
		serve();
		// Two different base URLs make the records show which one each call uses: S_serverURL for
		// sendStatics and S_serverScoreURL for sendStaticsForFind.
		AcpConfig.S_serverURL = "http://open.lottery.example";
		AcpConfig.S_serverScoreURL = "http://score.lottery.example";
		ShareTool.sendStatics(act, "a1", "n1", "2");
		ShareTool.sendStaticsForFind(act, 42);
		waitFor(() -> server.records().size() == 2);
		String all = String.join("\n", server.records());
		// Besides the three given values, sendStatics adds type=3.
		assertTrue(all, all.contains("GET open.lottery.example /sns/core/shareRecord.do?actId=a1&notifyStr=n1&notifyType=2&type=3&"));
		assertTrue(all, all.contains("GET score.lottery.example /sns/core/shareSnsMsg.do?msgId=42&"));
	}
}
