/*
 * Runs NetConnect requests against a local HTTP server that answers every host through the JVM
 * proxy setting. Its data folder holds a small byte file and a copied members file. Results arrive
 * as Messages on a main-thread Handler, whose what is the protocol id or 999 on failure, or
 * through NetCallback and RenControlListener callbacks. The await helper is public and static so
 * other tests use it too; it polls a condition while draining the main looper.
 */
package com.velteren.common.util.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.xml.BaseHandler;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.LotteryServer;

/** Job 14: NetConnect / NetHttp against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetConnectTest {
	private LotteryServer server;
	private File dataDir;
	private Application app;
	private final List<Message> messages = new ArrayList<Message>();
	/**
	 * Android recycles a Message once handleMessage returns, so each one is copied before it is
	 * kept.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Message copy = new Message();
			copy.copyFrom(msg);
			messages.add(copy);
		}
	};

	@Before
	public void setUp() throws Exception {
		dataDir = Files.createTempDirectory("net").toFile();
		new File(dataDir, "img").mkdirs();
		// Three raw bytes, not a real image: the byte request must return them unchanged.
		Files.write(new File(dataDir, "img/a.png").toPath(), new byte[] { 1, 2, 3 });
		Files.copy(new File("stubs/server/data/members.json").toPath(), new File(dataDir, "members.json").toPath());
		server = new LotteryServer(0, dataDir);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Resets this static to the plain value, since another test replaces it with an encrypted
		// one.
		AcpConfig.S_HTTP_HEADER_VERSION_VALUE = "lotto_7.3.0";
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Gives up after 10 s without failing; the caller's assertions then report what is
		// missing.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void jsonGetXmlPostAndBytes() throws Exception {
		NetConnect nc = new NetConnect();
		// A null second argument means no XML parser, so the JSON answer is parsed; the last
		// argument becomes msg.what.
		nc.addNet(new NetParam(app, "http://open.lottery.example/sys/getAgent.do?agentId=a1", null, handler, 7));
		// POST body as the second argument and a BaseHandler to parse an XML answer.
		nc.addNet(new NetParam(app, "http://open.lottery.example/member/testLogin.do", "account=lisi02&password=ls-pass-1002",
				new BaseHandler(), handler, 8));
		final Object[] bytes = new Object[1];
		// With a NetCallback the raw body comes back as a byte array.
		nc.addNet(new NetParam(app, "http://open.lottery.example/img/a.png", new NetCallback() {
			@Override
			public void onNetback(Object obj, int protocolID) {
				bytes[0] = obj;
			}
		}, 1));
		// Both messages and the callback may arrive in any order, so the loop below tells the
		// messages apart by what.
		await(() -> messages.size() == 2 && bytes[0] != null);
		for (Message m : messages) {
			BaseBean bean = (BaseBean) m.obj;
			assertEquals("0000", bean.ro.respCode);
			if (m.what == 7) {
				assertTrue(bean.getRespMesg().contains("\"agentValue\":\"a1_"));
			} else {
				assertEquals(8, m.what);
				assertEquals("success", bean.ro.respMesg);
			}
		}
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) bytes[0]);
	}

	@Test
	public void failuresReport999AndCancelSendsNothing() throws Exception {
		NetConnect nc = new NetConnect();
		// JSON without respCode, XML expected but JSON given, and a 404
		nc.addNet(new NetParam(app, "http://www.apkeditor.cn/plugin/GetAdInfo.aspx?id=none", null, handler, 1));
		new File(dataDir, "ad").mkdirs();
		Files.write(new File(dataDir, "ad/2.json").toPath(), "{\"Title\":\"t\"}".getBytes());
		nc.addNet(new NetParam(app, "http://www.apkeditor.cn/plugin/GetAdInfo.aspx?id=2", null, handler, 2));
		// XML parser on a JSON answer.
		nc.addNet(new NetParam(app, "http://open.lottery.example/sys/getAgent.do?agentId=a1", new BaseHandler(), handler, 3));
		final int[] state = new int[1];
		// b.png doesn't exist, so the listener gets a null value and status 404.
		nc.addNet(new NetParam(app, "http://open.lottery.example/img/b.png", new RenControlListener() {
			@Override
			public void handlerRespond(Object value, int statusCode, int urlCode, int st, int h, int d) {
				state[0] = st;
				assertNull(value);
				assertEquals(404, statusCode);
			}
		}, 1));
		// Waits for the three failure messages and for the listener call.
		await(() -> messages.size() == 3 && state[0] != 0);
		for (Message m : messages) {
			assertEquals(999, m.what);
			assertNull(m.obj);
		}
		// The listener's state must be anything but the success value.
		assertTrue(state[0] != NetConnect.NC_CONNECT_SUCCESS_LINK);

		messages.clear();
		// a proxy that never answers, so both requests are still open when they are cancelled
		ServerSocket silent = new ServerSocket(0);
		// The proxy now points at a socket that never accepts or replies; connections just wait in
		// its backlog.
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		NetConnect cancelled = new NetConnect();
		cancelled.addNet(new NetParam(app, "http://open.lottery.example/sys/getAgent.do?agentId=a1", null, handler, 7));
		cancelled.addNet(new NetParam(app, "http://open.lottery.example/img/a.png", new NetCallback() {
			@Override
			public void onNetback(Object obj, int protocolID) {
				messages.add(new Message());
			}
		}, 1));
		// Cancelled while both requests are still waiting for an answer.
		cancelled.cancelAllConnect();
		Thread.sleep(200);
		// closing the proxy ends both requests with an error, which is not reported either
		silent.close();
		// Leaves time for the failed requests to end before draining; any report would show up as
		// a message.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, messages.size());
	}
}
