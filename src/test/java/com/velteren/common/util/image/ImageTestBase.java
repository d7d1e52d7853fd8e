/*
 * Shared setup for the image tests. Each test gets a temp data folder served over HTTP, a temp SD
 * root, a fixed screen height of 800, and helpers to draw red test images, await results and get
 * the application context. Loader callbacks append to got, and await(n) drains the main looper
 * until the n-th result exists.
 */
package com.velteren.common.util.image;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.config.FilePathConfig;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import stub.LotteryServer;

/** Stand-in server on a temp data dir, a temp SD root, and images made here. */
abstract class ImageTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	LotteryServer server;
	File data, sd;
	String img;
	/**
	 * Results in the order they reach the main thread; await counts from 1.
	 */
	final List<Bitmap> got = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		data = tmp.newFolder("data");
		sd = tmp.newFolder("sd");
		FilePathConfig.S_mSdRootPath = sd.getPath();
		// Fixed screen height; ImageLoaderTest's tall-image case depends on this value.
		AcpConfig.S_scrHeight = 800;
		server = new LotteryServer(0, data);
		server.start();
		// Base URL for files made by write, which live under data/img.
		img = "http://127.0.0.1:" + server.getPort() + "/img/";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** a w x h image, red, served as img/name */
	File write(String name, int w, int h) throws Exception {
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = bi.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, w, h);
		File f = new File(data, "img/" + name);
		f.getParentFile().mkdirs();
		// Format chosen from the name: png for names ending in png, jpeg for everything else.
		ImageIO.write(bi, name.endsWith("png") ? "png" : "jpg", f);
		return f;
	}

	/** idles the main looper until got holds n answers (or ~10 s) */
	Bitmap await(int n) throws Exception {
		// 500 rounds of 20 ms, about 10 s; on timeout got.get throws IndexOutOfBoundsException
		// rather than returning null.
		for (int i = 0; i < 500 && got.size() < n; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got.get(n - 1);
	}

	android.content.Context ctx() {
		return RuntimeEnvironment.getApplication();
	}
}
