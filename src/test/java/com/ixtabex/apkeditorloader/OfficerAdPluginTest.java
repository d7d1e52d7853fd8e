/*
 * Drives OfficerAdPlugin.show end to end under Robolectric. Each call writes an ad description as
 * JSON into the local server's data folder and sends the plugin's HTTP through that server via the
 * JVM proxy properties. It then waits for the request's worker thread, drains the main looper and
 * inspects what was added to the window's decor view. The tests cover placement gravity by
 * position, the close button, the validity and enable flags, attaching inside a named view by
 * ControlId, and removal after a timer.
 */
package com.ixtabex.apkeditorloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydatix.yingqiudashi.R;
import com.ixtabex.apkeditorloader.urlhttp.WebControl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.LotteryServer;

/** Job 24: OfficerAdPlugin.show against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class OfficerAdPluginTest {

	/**
	 * Valid-until value far enough ahead that the ad is never expired when the tests run; the
	 * expired case passes a value in the past instead.
	 */
	private static final String LATER = "2099/12/31 23:59:59";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LotteryServer server;
	private Activity act;
	/**
	 * Count of ads written so far; show increments it first, so ad files, ids and url() are
	 * numbered from 1 and every call gets a fresh one.
	 */
	private int n;

	@Before
	public void setUp() throws Exception {
		// show writes each ad into this subfolder, and Files.writeString does not create missing
		// parent folders, so it must exist first.
		new File(tmp.getRoot(), "ad").mkdir();
		// Port 0 asks for any free port; getPort gives back the one chosen.
		server = new LotteryServer(0, tmp.getRoot());
		server.start();
		// The plugin requests an outside host name; pointing the JVM-wide HTTP proxy at the local
		// server makes those requests reach it unchanged. tearDown clears both properties so later
		// tests are not redirected.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/** Writes ad n, shows it, runs what its answer posted; the new decor child or null. */
	private ViewGroup show(String valid, String enable, String cancel, int pos, int secs, String ctrl) throws Exception {
		// Incremented before writing so that the file name, the id passed to show and url() all
		// agree on the new n.
		n++;
		// Each parameter fills the matching field; Url is url() for this n, which assertAd later
		// compares with what the WebControl loaded.
		Files.writeString(new File(tmp.getRoot(), "ad/" + n + ".json").toPath(), "{\"\":\"1\",\"Title\":\"t\",\"Url\":\"" + url()
				+ "\",\"ValidTime\":\"" + valid + "\",\"IsEnable\":\"" + enable + "\",\"IsCancel\":\"" + cancel
				+ "\",\"Target\":\"0\",\"ADPositon\":" + pos + ",\"Seconds\":" + secs + ",\"ControlId\":\"" + ctrl + "\"}");
		ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
		// A larger child count after the call means the ad was attached as the last decor child.
		int before = decor.getChildCount();
		// Threads alive before show, so that the worker it starts can be told apart afterwards.
		Set<Thread> pre = Thread.getAllStackTraces().keySet();
		OfficerAdPlugin.show(act, String.valueOf(n));
		// the request's worker is the one new non-daemon thread (server threads are daemons)
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!t.isDaemon() && !pre.contains(t)) {
				// Waits up to 10 s per new thread for the request to finish and post its result to
				// the main looper.
				t.join(10000);
			}
		}
		// Runs the tasks the finished request posted to the main thread; the decor view can only
		// show the ad after this.
		shadowOf(Looper.getMainLooper()).idle();
		// Null when nothing was added to the decor view, which is how the expired, disabled and
		// ControlId-attached cases show up.
		return decor.getChildCount() > before ? (ViewGroup) decor.getChildAt(decor.getChildCount() - 1) : null;
	}

	private String url() {
		return "http://www.apkeditor.cn/ad/" + n + ".html";
	}

	private void assertAd(View w) {
		assertTrue(w instanceof WebControl);
		assertEquals(url(), shadowOf((WebControl) w).getLastLoadedUrl());
	}

	@Test
	public void overlayAtPositionClosesByButton() throws Exception {
		// Expected gravity for positions 0 to 3: top, bottom, center, and bottom again for 3.
		int[] gravity = {Gravity.TOP, Gravity.BOTTOM, Gravity.CENTER, Gravity.BOTTOM};
		for (int p = 0; p < 4; p++) {
			ViewGroup v = show(LATER, "1", "0", p, 0, "");
			assertEquals(gravity[p], ((FrameLayout.LayoutParams) v.getLayoutParams()).gravity);
			assertAd(v.getChildAt(0));
			// With IsCancel 0, child 1 is a close button; clicking it detaches the whole overlay.
			v.getChildAt(1).performClick();
			assertNull(v.getParent());
		}
		// With IsCancel 1 the overlay holds only the web view and no close button.
		ViewGroup v = show(LATER, "1", "1", 1, 0, "");
		assertAd(v.getChildAt(0));
		assertEquals(1, v.getChildCount());
	}

	@Test
	public void expiredOrDisabledShowsNothing() throws Exception {
		// A valid-until time in the past, then IsEnable 0, each add nothing; the last call shows
		// the same ad does appear once it is valid and enabled.
		assertNull(show("2000/01/01 00:00:00", "1", "0", 1, 0, ""));
		assertNull(show(LATER, "0", "0", 1, 0, ""));
		assertNotNull(show(LATER, "1", "0", 1, 0, ""));
	}

	@Test
	public void controlIdKnownOrUnknown() throws Exception {
		// Inflates a layout containing a view whose id name is used as a ControlId below.
		act.setContentView(R.layout.control_customdialog_share);
		// An unknown ControlId falls back to the normal overlay on the decor view.
		ViewGroup v = show(LATER, "1", "0", 0, 0, "no_such_view");
		assertAd(v.getChildAt(0));
		ViewGroup qq = act.findViewById(R.id.layout_share_qq);
		// Existing children of the target, so the ad and its close button land at indices kids and
		// kids + 1.
		int kids = qq.getChildCount();
		// A known ControlId places the ad inside that view, so nothing new appears on the decor
		// view.
		assertNull(show(LATER, "1", "0", 0, 0, "layout_share_qq"));
		assertAd(qq.getChildAt(kids));
		qq.getChildAt(kids + 1).performClick();
		// Closing an ad placed in a named view hides that view rather than removing it.
		assertEquals(View.GONE, qq.getVisibility());
	}

	@Test
	public void secondsRemovesAfterTimer() throws Exception {
		// Seconds 3: after 2 s of looper time the overlay is still attached, and after 4 s it is
		// gone.
		ViewGroup v = show(LATER, "1", "0", 1, 3, "");
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		l.idleFor(Duration.ofSeconds(2));
		assertNotNull(v.getParent());
		l.idleFor(Duration.ofSeconds(2));
		assertNull(v.getParent());
	}
}
