/*
 * Drives ImageLoader against images served over local HTTP. Every listener result goes into the
 * shared got list from ImageTestBase, and await picks out the n-th one. The tests cover the lookup
 * order network, then SD cache, then memory; round cropping for dealType 1; how view size and
 * image height choose the sample size; and retries, requeueing after failure and cancelTasks.
 */
package com.velteren.common.util.image;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest extends ImageTestBase {

	@Test
	public void loadsNetworkThenDiskThenMemory() throws Exception {
		File served = write("a.png", 200, 100);
		// Cache file the loader is expected to write for this URL: the file name plus the imgfile
		// suffix in the matchimage folder.
		File cache = new File(sd, "matchimage/a.png.imgfile");
		String url = img + "a.png";
		ImageLoader first = new ImageLoader(ctx());
		first.loadImage(0, 0, url, got::add, 1);
		Bitmap b = await(1);
		assertEquals(200, b.getWidth());
		assertEquals(100, b.getHeight());
		// the file is written after the listener is called: wait until the first loader's task has ended
		Field pool = ImageLoader.class.getDeclaredField("threadPool");
		pool.setAccessible(true);
		((ExecutorService) pool.get(first)).shutdown();
		assertTrue(((ExecutorService) pool.get(first)).awaitTermination(10, TimeUnit.SECONDS));
		assertTrue(cache.length() > 0);
		// With the served file gone, the next load can only come from the disk cache.
		served.delete();
		// A fresh instance tests the disk path; the third load reuses this one.
		ImageLoader loader = new ImageLoader(ctx());
		loader.loadImage(0, 0, url, got::add, 1);
		Bitmap d = await(2);
		assertEquals(200, d.getWidth());
		// With both the served and the cached file gone, only memory can answer, and it must
		// return the very same Bitmap object.
		cache.delete();
		loader.loadImage(0, 0, url, got::add, 1);
		assertSame(d, await(3));
	}

	@Test
	public void dealTypeOneGivesRoundBitmap() throws Exception {
		write("b.jpg", 120, 80);
		ImageLoaderBean bean = new ImageLoaderBean();
		bean.url = img + "b.jpg";
		bean.imgType = 2;
		bean.dealType = 1;
		bean.asyncImageLoaderListener = got::add;
		new ImageLoader(ctx()).loadImage(bean);
		// dealType 1 crops to a circle whose side is the shorter edge: 120 x 80 gives 80 x 80.
		Bitmap r = await(1);
		assertEquals(80, r.getWidth());
		assertEquals(80, r.getHeight());
	}

	@Test
	public void sampleSizeFollowsViewAndTallImages() throws Exception {
		write("big.png", 1080, 1920);
		write("sq.png", 300, 300);
		write("tall.png", 200, 3000);
		ImageLoader loader = new ImageLoader(ctx());
		// 1080 x 1920 into a 270 x 480 view is a ratio of 4 both ways, giving 270 x 480.
		loader.loadImage(270, 480, img + "big.png", got::add, 1);
		assertEquals(270, await(1).getWidth());
		assertEquals(480, got.get(0).getHeight());
		// ratio 3 rounds down to 2
		loader.loadImage(100, 100, img + "sq.png", got::add, 1);
		// 300 sampled by 2 gives 150.
		assertEquals(150, await(2).getWidth());
		// taller than twice the screen: 4
		loader.loadImage(200, 0, img + "tall.png", got::add, 1);
		// 3000 is more than twice the 800-pixel screen height set in ImageTestBase, so sampling by
		// 4 gives 3000 / 4 = 750.
		assertEquals(750, await(3).getHeight());
	}

	@Test
	public void failedDownloadRetriedThenNullReloadAndCancel() throws Exception {
		String url = img + "c.png";
		ImageLoader loader = new ImageLoader(ctx());
		// c.png isn't written yet, so every attempt fails and the listener finally gets null.
		loader.loadImage(0, 0, url, got::add, 1);
		assertNull(await(1));
		// two retries
		assertEquals(3, server.records().size());
		// the failed URL is no longer queued: asking again downloads it
		write("c.png", 10, 10);
		loader.loadImage(0, 0, url, got::add, 1);
		assertEquals(10, await(2).getWidth());
		// after cancelTasks a network load never answers
		loader.cancelTasks();
		write("a.png", 10, 10);
		loader.loadImage(0, 0, img + "a.png", got::add, 1);
		// Gives a network task time to answer if it were going to, then delivers anything posted;
		// the count must still be 2.
		Thread.sleep(200);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, got.size());
	}
}
