/*
 * Tests how HostTool sets server addresses, headers and device identifiers. All plain HTTP goes
 * through a local server set as the JVM proxy, and the connectivity shadow reports a connected
 * Wi-Fi network. setAppInfo is expected to fill version and package fields and race two domains,
 * keeping the one that answered sooner. setServerUrlByParam maps test values to fixed address
 * sets, and getSecretKey replaces the version header with an encrypted one the server can read
 * back.
 */
package com.velteren.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import static com.velteren.common.util.net.NetConnectTest.await;

import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.LotteryServer;

/** Job 15: HostTool against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HostToolTest {
	private LotteryServer server;
	private Application app;

	@Before
	public void setUp() {
		// Uses the shared data folder under stubs, resolved relative to the working directory.
		server = new LotteryServer(0, new File("stubs/server/data"));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		app = RuntimeEnvironment.getApplication();
		// Wi-Fi: requests go straight to the named hosts (through the JVM proxy)
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		// Both end times start at 0, so the await below returns only once each domain's answer has
		// been recorded in this test.
		HostTool.S_end1 = HostTool.S_end2 = 0;
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	@Test
	public void setAppInfoKeepsFasterDomain() throws Exception {
		// 0 is the release value (S_debugFlag false), as fourEnvironments also shows.
		HostTool.setAppInfo(app, 0);
		assertEquals("lotto_7.3.0", AcpConfig.S_HTTP_HEADER_VERSION_VALUE);
		assertEquals("com.cydatix.yingqiudashi", AcpConfig.S_applicationPackageName);
		assertFalse(AcpConfig.S_debugFlag);
		await(() -> HostTool.S_end1 > 0 && HostTool.S_end2 > 0);
		// Each domain's time is its end minus its start; for example d1 = 120 and d2 = 80 keeps
		// the domain tied to the second timer.
		long d1 = HostTool.S_end1 - HostTool.S_time1, d2 = HostTool.S_end2 - HostTool.S_time2;
		// equal times: the answer handled last is kept
		String faster = d2 < d1 ? "http://mobile.lottery.example" : d1 < d2 ? "http://open.lottery.example" : AcpConfig.S_serverURL;
		assertEquals(faster, AcpConfig.S_serverURL);
		// The chosen domain is also stored under serverURL, so a later run can use it at once, as
		// fourEnvironments checks.
		assertEquals(faster, SharedDataTool.getSharedData(app, "serverURL"));
		// The score address is the chosen domain with the live subdomain prefix added to its host.
		assertEquals(faster.replace("http://", "http://live."), AcpConfig.S_serverScoreURL);
	}

	@Test
	public void fourEnvironments() {
		// Rows hold the expected server, second and score addresses for parameters 3, 2 and 1 in
		// that order; in the first row the score address equals the server address.
		String[][] env = {
				{ "http://open.project.lottery-test.example", "http://wap5.project.lottery-test.example", "http://open.project.lottery-test.example" },
				{ "http://open.daily.lottery-test.example", "http://3g.daily.lottery-test.example", "http://live.open.daily.lottery-test.example" },
				{ "http://beta.open.lottery-test.example", "http://3g.beta.lottery-test.example", "http://live.open.beta.lottery-test.example" } };
		for (int i = 0; i < 3; i++) {
			// 3 - i pairs parameters 3, 2, 1 with rows 0, 1, 2; each of them turns debug mode on.
			HostTool.setServerUrlByParam(app, 3 - i);
			assertEquals(env[i][0], AcpConfig.S_serverURL);
			assertEquals(env[i][1], AcpConfig.S_urlCydatix);
			assertEquals(env[i][2], AcpConfig.S_serverScoreURL);
			assertTrue(AcpConfig.S_debugFlag);
		}
		// release: a domain kept from an earlier run is used at once
		SharedDataTool.setSharedData(app, "serverURL", "http://mobile.lottery.example");
		// Release value 0 with a stored domain: the stored value is used directly and the second
		// address follows from it.
		HostTool.setServerUrlByParam(app, 0);
		assertEquals("http://mobile.lottery.example", AcpConfig.S_serverURL);
		assertEquals("http://m.lottery.example", AcpConfig.S_urlCydatix);
		assertFalse(AcpConfig.S_debugFlag);
	}

	@Test
	public void secretKeyEncryptsVersionHeader() throws Exception {
		// Starts from this server address with the plain version header in place.
		AcpConfig.S_serverURL = "http://open.lottery.example";
		AcpConfig.S_HTTP_HEADER_VERSION_VALUE = "lotto_7.3.0";
		HostTool.getSecretKey(app);
		// The key arrives asynchronously; the header value changes only once it has been fetched
		// and applied.
		await(() -> !"lotto_7.3.0".equals(AcpConfig.S_HTTP_HEADER_VERSION_VALUE));
		assertNotEquals("lotto_7.3.0", AcpConfig.S_HTTP_HEADER_VERSION_VALUE);
		// the server decrypts the header of a later request and says what it read
		final BaseBean[] answer = new BaseBean[1];
		// Any request will do here; the handler keeps the parsed BaseBean from msg.obj.
		new NetConnect().addNet(new NetParam(app, "http://open.lottery.example/", null, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer[0] = (BaseBean) msg.obj;
			}
		}, 1));
		await(() -> answer[0] != null);
		// The reply must show the original version string, so the header sent in encrypted form
		// decrypts back to it.
		assertTrue(answer[0].getRespMesg().contains("\"version\":\"lotto_7.3.0\""));
	}

	@Test
	public void deviceIdsAndConnection() {
		// Reading the device id needs this permission.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("861234567890123");
		assertEquals("861234567890123", HostTool.getImei(app));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("12:34:56:78:9a:bc");
		assertEquals("12:34:56:78:9a:bc", HostTool.getMacAddress(app));
		// no device id (or a zero one): the mac address without colons
		shadowOf(tm).setDeviceId("000000000000000");
		assertEquals("123456789abc", HostTool.getImei(app));
		// The connected Wi-Fi info set in setUp counts as connected; clearing the active network
		// makes the check fail.
		assertTrue(HostTool.checkContected(app));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(HostTool.checkContected(app));
	}
}
