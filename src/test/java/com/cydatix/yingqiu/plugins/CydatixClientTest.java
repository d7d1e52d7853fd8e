/*
 * Robolectric tests that start MainActivity with HTTP routed to a local LotteryServer, then call
 * the CydatixClient plug-in through Cordova's PluginManager the way the JS bridge does. setUp
 * resets the static state, starts the server and the activity, and reads the web view and its
 * native-to-JS queue by reflection. exec runs one action and drains that queue, so each test can
 * check both the encoded answer and the side effects on AcpConfig, FindTool, AppData, the
 * clipboard or started intents. tearDown removes the proxy properties and stops the server.
 */
package com.cydatix.yingqiu.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cydatix.yingqiudashi.MainActivity;
import com.cysabex.widget.control.webview.WebviewUI;
import com.cysabex.widget.find.tool.AgentGetThread;
import com.cysabex.widget.find.tool.FindTool;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.util.SharedDataTool;
import com.velteren.member.domain.LoginBean;

import java.io.File;
import java.lang.reflect.Field;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.LotteryServer;

/** Each plug-in action through PluginManager in the started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class CydatixClientTest {
	private LotteryServer server;
	private ActivityController<MainActivity> ctl;
	private MainActivity act;
	private CordovaWebView web;
	private NativeToJsMessageQueue queue;

	@Before
	public void setUp() throws Exception {
		// The server serves files from stubs/server/data, and its port is read back with getPort
		// after start.
		server = new LotteryServer(0, new File("stubs/server/data"));
		server.start();
		// These JVM-wide proxy properties send plain HTTP for any host, such as m.lottery.example,
		// to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// These statics outlive each activity, so they are cleared before MainActivity starts;
		// otherwise a value stored by an earlier test could satisfy a later test's assertions.
		CydatixClient.mCordovaCallBack = null;
		AcpConfig.S_fppBean = null;
		AcpConfig.S_agentId = null;
		AcpConfig.S_scrWidth = 0;
		FindTool.S_stopAllThread = false;
		start(new Intent(Intent.ACTION_MAIN));
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/**
	 * Builds MainActivity and runs its whole start-up lifecycle. It then reads CordovaActivity's
	 * private appView and CordovaWebViewImpl's private message queue by reflection, because
	 * neither is reachable otherwise. intentActions calls this again to restart with a different
	 * intent.
	 */
	private void start(Intent intent) throws Exception {
		ctl = Robolectric.buildActivity(MainActivity.class, intent).setup();
		act = ctl.get();
		Field f = CordovaActivity.class.getDeclaredField("appView");
		f.setAccessible(true);
		web = (CordovaWebView) f.get(act);
		f = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
		f.setAccessible(true);
		queue = (NativeToJsMessageQueue) f.get(web);
		queue.setBridgeMode(0);
	}

	/** as the JS bridge calls it, the action as callback id; returns the results */
	private String exec(String action, String args) {
		// The action name doubles as the callback id, so each encoded answer carries it, as in
		// "S01 copyToPasteBoard".
		web.getPluginManager().exec("CydatixClient", action, action, args);
		// popAndEncode(false) drains the queued answers into one string, or gives null when
		// nothing was queued. Null is mapped to "", so a test can assert that an action answered
		// nothing.
		String r = queue.popAndEncode(false);
		return r == null ? "" : r;
	}

	/** the args array of one JSON string (' for ") */
	private static String s(String json) {
		// For example, s("{'uuid':'u1'}") gives ["{\"uuid\":\"u1\"}"]: an array holding one JSON
		// string, not a nested object.
		return new JSONArray().put(json.replace('\'', '"')).toString();
	}

	@Test
	public void addListenerStoresMetricsAndParams() {
		// addListener answers nothing. It still stores the screen width in AcpConfig and in shared
		// preferences under scrWidth, and it keeps the parsed uuid and agentId.
		assertEquals("", exec("addListener", s("{'uuid':'u1','agentId':'a1','token':'t1'}")));
		assertTrue(AcpConfig.S_scrWidth > 0);
		assertEquals(String.valueOf(AcpConfig.S_scrWidth), SharedDataTool.getSharedData(act, "scrWidth"));
		assertEquals("u1", AcpConfig.S_fppBean.uuid);
		assertEquals("a1", AcpConfig.S_agentId);
		// null or bad JSON leave the stored parameters
		exec("addListener", "[null]");
		exec("addListener", s("{bad"));
		assertEquals("t1", AcpConfig.S_fppBean.token);
		assertEquals("a1", AcpConfig.S_fppBean.agentId);
	}

	@Test
	public void loginListenerReplacesOnlyToken() {
		exec("addListener", s("{'uuid':'u1','agentId':'a1','token':'t1'}"));
		// The second call may only change the token. uuid and agentId must stay as the first call
		// set them.
		exec("loginListener", s("{'uuid':'u2','agentId':'a2','token':'t2'}"));
		assertEquals("t2", AcpConfig.S_fppBean.token);
		assertEquals("u1", AcpConfig.S_fppBean.uuid);
		assertEquals("a1", AcpConfig.S_fppBean.agentId);
	}

	@Test
	public void openBrowserShowsUrlInWebviewUI() {
		String url = "http://m.lottery.example/news.html";
		// openBrowser answers nothing and starts WebviewUI. The started intent is built into a
		// real WebviewUI to check that the first child of its content view loaded the URL.
		assertEquals("", exec("openBrowser", "[{\"url\":\"" + url + "\"}]"));
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(WebviewUI.class.getName(), i.getComponent().getClassName());
		WebviewUI ui = Robolectric.buildActivity(WebviewUI.class, i).setup().get();
		WebView wv = (WebView) ((ViewGroup) ui.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void openSystemBrowserSendsViewIntent() {
		// Unlike openBrowser, this leaves the app: an ACTION_VIEW intent whose data is the given
		// URL.
		assertEquals("", exec("openSystemBrowser", "[{\"url\":\"http://m.lottery.example/\"}]"));
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://m.lottery.example/", i.getDataString());
	}

	@Test
	public void copyToPasteBoard() {
		// Copying does answer, so the result holds the callback id, and the text must reach the
		// system clipboard unchanged, including non-ASCII characters.
		assertTrue(exec("copyToPasteBoard", "[{\"copyInfo\":\"复制 me\"}]").contains("S01 copyToPasteBoard "));
		ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("复制 me", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void exitAppResetsState() {
		// The parameters, the user and an agent thread are set first, so exitApp has state to
		// clear and the stop flag to raise.
		exec("addListener", s("{'uuid':'u1'}"));
		AppData.userData = new LoginBean();
		FindTool.S_agentThread = new AgentGetThread(act, null);
		exec("exitApp", "[]");
		assertTrue(FindTool.S_stopAllThread);
		assertNull(FindTool.S_agentThread);
		assertNull(AcpConfig.S_fppBean);
		assertNull(AppData.userData);
	}

	@Test
	public void intentActions() throws Exception {
		// A data URI without the yqds scheme makes both intent actions answer F09. A yqds URI is
		// echoed back in an S01 answer.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("open?id=1")));
		assertTrue(exec("checkIntent", "[]").contains("F09 checkIntent "));
		assertTrue(exec("getLastIntent", "[]").contains("F09 getLastIntent s"));
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("yqds://open?id=1")));
		assertTrue(exec("checkIntent", "[]").contains("S01 checkIntent syqds://open?id=1"));
		assertTrue(exec("getLastIntent", "[]").contains("S01 getLastIntent syqds://open?id=1"));
		// resetIntent is set and initialize is run again before clearIntent, which must leave the
		// activity's intent without data.
		web.getPreferences().set("resetIntent", true);
		web.getPluginManager().getPlugin("CydatixClient").initialize(null, null);
		exec("clearIntent", "[]");
		assertNull(act.getIntent().getData());

		ctl.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yqds://x?q='\"\\é中\n")));
		assertEquals("javascript:handleOpenURL('yqds://x?q=\\'\\\"\\\\\\u00E9\\u4E2D\\n');",
				shadowOf((WebView) web.getView()).getLastLoadedUrl());
	}

	@Test
	public void unknownActionRefusedAndNativeOpenH5ToListenerCallback() {
		exec("copyToPasteBoard", "[{\"copyInfo\":\"x\"}]");
		exec("addListener", s("{}"));
		// An unknown action is refused with F09 and its own name as callback id.
		assertTrue(exec("noSuchAction", "[]").contains("F09 noSuchAction s"));
		// nativeOpenH5 is static and has no callback of its own. Its viewChange event must arrive
		// on the callback that addListener left open, marked S11 and carrying the URL with escaped
		// slashes.
		CydatixClient.nativeOpenH5("http://m.lottery.example/h5");
		String r = queue.popAndEncode(false);
		assertTrue(r, r.contains("S11 addListener {\"type\":\"viewChange\",\"view\":{\"name\":\"url\",\"url\":\"http:\\/\\/m.lottery.example\\/h5\"}}"));
	}
}
