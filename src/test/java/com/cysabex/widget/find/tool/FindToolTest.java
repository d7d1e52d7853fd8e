/*
 * Robolectric tests of FindTool's login, agent fetch, image sizes, network check and substring
 * helper. Each test gets its own copy of members.json in a temp folder served by a local
 * LotteryServer used as HTTP proxy. setUp resets the AcpConfig, AppData, HttpParamTool and
 * FindTool statics the tests depend on. It also registers a local receiver that records, in order,
 * the action of each login-success, login-fail or agent-value broadcast. await idles the main
 * looper until background results have arrived.
 */
package com.cysabex.widget.find.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydatix.yingqiu.plugins.FindPluginParamBean;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.util.LocalLocalReceiverTool;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.member.util.UserTool;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.LotteryServer;

/** FindTool against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FindToolTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private LotteryServer server;
	private File members;
	private Activity act;
	private final List<String> got = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		File dir = tmp.newFolder();
		members = new File(dir, "members.json");
		// Working on a copy lets startLoginBroadcastsSuccessThenFail overwrite the member list
		// without touching the data file other tests read.
		Files.copy(new File("stubs/server/data/members.json").toPath(), members.toPath());
		server = new LotteryServer(0, dir);
		server.start();
		proxy(server.getPort());
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// Each of these statics outlives a test, so they are all set here before any FindTool
		// call.
		AcpConfig.S_applicationContext = act.getApplicationContext();
		AcpConfig.S_serverURL = "http://open.lottery.example";
		AcpConfig.S_agentId = "a1";
		AcpConfig.S_agentValue = null;
		AcpConfig.S_fppBean = new FindPluginParamBean();
		AppData.userData = null;
		HttpParamTool.S_TIME_DIFFERENCE_GET = false;
		FindTool.S_agentThread = null;
		FindTool.S_stopAllThread = false;
		// got records actions in arrival order, so tests can check both which broadcasts came and
		// in what sequence.
		new LocalLocalReceiverTool().registerReceiver(act, new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				got.add(i.getAction());
			}
		}, FindTool.S_intent_loginSuc, FindTool.S_intent_loginFail, FindTool.S_intent_getAgentValue);
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	private static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** runs the main looper until c holds (at most 10 s) */
	private static void await(BooleanSupplier c) throws Exception {
		// Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each round. It
		// then asserts the condition, so a timeout fails the test.
		for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.getAsBoolean());
	}

	@Test
	public void loginCydatixByTokenFillsUserAndBroadcasts() throws Exception {
		AcpConfig.S_fppBean.token = "tok-7f3a91c2";
		AcpConfig.S_fppBean.uuid = "jcob-1001";
		// Login type "1" fills AppData.userData from the member matching the uuid and token, then
		// broadcasts loginSuc exactly once.
		FindTool.loginCydatixByToken(act, "1");
		await(() -> !got.isEmpty());
		assertEquals("sid-1001-a8e4", AppData.userData.getSessionId());
		assertEquals("张三", AppData.userData.getName());
		assertEquals("13800000001", AppData.userData.getMobile());
		assertEquals("TEST-CERT-1001", AppData.userData.getCertNo());
		assertEquals(Arrays.asList(FindTool.S_intent_loginSuc), got);
	}

	@Test
	public void loginTypeTwoSendsNoBroadcast() throws Exception {
		AcpConfig.S_fppBean.token = "tok-52d0be47";
		AcpConfig.S_fppBean.uuid = "jcob-1002";
		FindTool.loginCydatixByToken(act, "2");
		await(() -> AppData.userData != null);
		// One more idle gives a late broadcast the chance to land before the test asserts there
		// was none.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("sid-1002-c31f", AppData.userData.getSessionId());
		assertTrue(got.isEmpty());
	}

	@Test
	public void emptyTokenSendsNoRequest() throws Exception {
		// a bare socket as proxy sees each request
		ServerSocket ss = new ServerSocket(0);
		// accept gives up after 1 s without a connection, which ends the read loop below.
		ss.setSoTimeout(1000);
		proxy(ss.getLocalPort());
		AcpConfig.S_fppBean.uuid = "jcob-1001";
		// The call with an empty token must send nothing, so every request line seen must carry
		// the second call's token.
		AcpConfig.S_fppBean.token = "";
		FindTool.loginCydatixByToken(act, "1");
		AcpConfig.S_fppBean.token = "tok-7f3a91c2";
		FindTool.loginCydatixByToken(act, "1");
		List<String> lines = new ArrayList<String>();
		try {
			while (true) {
				Socket s = ss.accept();
				// Only the request line is read; it holds the URL with its query.
				lines.add(new Scanner(s.getInputStream()).nextLine());
				s.close();
			}
		} catch (SocketTimeoutException e) {
			ss.close();
		}
		assertFalse(lines.isEmpty());
		for (String l : lines) {
			assertTrue(l, l.contains("token=tok-7f3a91c2"));
		}
	}

	@Test
	public void startGetAgentSetsValueAndTime() throws Exception {
		// No agent value before any fetch.
		assertFalse(FindTool.hasAgentValue());
		final List<Object> msgs = new ArrayList<Object>();
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				msgs.add(m.obj);
			}
		};
		FindTool.startGetAgent(act, h);
		Thread t = FindTool.S_agentThread;
		// A second call while the first thread is kept must reuse that thread, not start another
		// one.
		FindTool.startGetAgent(act, h);
		assertSame(t, FindTool.S_agentThread);
		await(() -> !msgs.isEmpty() && !got.isEmpty());
		assertTrue(FindTool.hasAgentValue());
		// The value begins with agentId a1 and an underscore, and the handler receives that same
		// value as its first message.
		assertTrue(AcpConfig.S_agentValue.startsWith("a1_"));
		assertEquals(AcpConfig.S_agentValue, msgs.get(0));
		// The server time taken during the fetch must lie within a minute of local time.
		assertTrue(Math.abs(HttpParamTool.S_timeDifference) < 60000);
		assertEquals(Arrays.asList(FindTool.S_intent_getAgentValue), got);
		// hasAgentValue also needs S_TIME_DIFFERENCE_GET: clearing the flag makes it false even
		// though a value is still stored.
		HttpParamTool.S_TIME_DIFFERENCE_GET = false;
		assertFalse(FindTool.hasAgentValue());
	}

	@Test
	public void startLoginBroadcastsSuccessThenFail() throws Exception {
		FindTool.startLogin(act);
		await(() -> !got.isEmpty());
		// startLogin takes the member from members.json, and its token replaces the one in
		// S_fppBean.
		assertEquals("sid-test-0000", AppData.userData.getSessionId());
		assertEquals("YOUR_TEST_TOKEN", AcpConfig.S_fppBean.token);
		// An empty member list makes the next login fail: loginFail follows loginSuc, and UserTool
		// then reports no login.
		Files.write(members.toPath(), "[]".getBytes());
		FindTool.startLogin(act);
		await(() -> got.size() == 2);
		assertEquals(Arrays.asList(FindTool.S_intent_loginSuc, FindTool.S_intent_loginFail), got);
		assertFalse(UserTool.isLogin());
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void imgSizesNetworkAndSubString() {
		AcpConfig.S_scrWidth = 1080;
		// Fields are zeroed or nulled first, so non-zero and non-null values afterwards show that
		// this call set them.
		FindTool.S_img_width_big = 0;
		FindTool.S_defaultImgBitmap = null;
		FindTool.S_defaultIconBitmap = null;
		FindTool.S_defaultTeamBitmap = null;
		FindTool.initImgStaticVaues(act);
		// With width 1080 at xxhdpi the sizes must come out as 966, 386, 304, 450 and 90.
		assertEquals(966, FindTool.S_img_width_big);
		assertEquals(386, FindTool.S_img_width_small);
		assertEquals(304, FindTool.S_img_width_multi);
		assertEquals(450, FindTool.S_img_height_big);
		assertEquals(90, FindTool.S_img_height_team);
		assertNotNull(FindTool.S_defaultImgBitmap);
		assertNotNull(FindTool.S_defaultIconBitmap);
		assertNotNull(FindTool.S_defaultTeamBitmap);

		assertTrue(FindTool.isNetworkAvailable(act));
		// Marking every network disconnected must make isNetworkAvailable false.
		for (NetworkInfo i : ((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(i).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		assertFalse(FindTool.isNetworkAvailable(act));

		// subStringByLimit keeps at most limit characters: "abc" with 2 gives "ab", with 3 it
		// stays "abc", and null stays null.
		assertEquals("ab", FindTool.subStringByLimit("abc", 2));
		assertEquals("abc", FindTool.subStringByLimit("abc", 3));
		assertNull(FindTool.subStringByLimit(null, 2));
	}
}
