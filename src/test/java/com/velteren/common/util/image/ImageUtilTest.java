/*
 * Checks ImageUtil and ImageTool helpers with the temp server and SD root from ImageTestBase. It
 * covers loading through the SD cache with an asynchronous download and bean-based loading with
 * sampling and round cropping. It also covers saving only png and jpg files and deleting them,
 * clean-up by file age, and bitmap to PNG bytes.
 */
package com.velteren.common.util.image;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest extends ImageTestBase {

	@Test
	public void loadSDBitmapDownloadsSavesThenReadsCache() throws Exception {
		write("b.jpg", 64, 48);
		String url = img + "b.jpg";
		// No cached file yet: the call returns null at once and the downloaded bitmap arrives
		// through the callback.
		assertNull(ImageUtil.loadSDBitmap(ctx(), url, 2, got::add));
		assertEquals(64, await(1).getWidth());
		// Type 2 caches under the findimage folder.
		assertTrue(new File(sd, "findimage/b.jpg.imgfile").length() > 0);
		// The second call finds the cached file and returns it directly, handing the same object
		// to the callback as well.
		Bitmap c = ImageUtil.loadSDBitmap(ctx(), url, 2, got::add);
		assertEquals(48, c.getHeight());
		assertSame(c, got.get(1));
		// A missing image gives null through the callback.
		ImageUtil.loadSDBitmap(ctx(), img + "x.png", 2, got::add);
		assertNull(await(3));
		// ImageTool's variant caches under adimage instead.
		ImageTool.loadSDBitmap(ctx(), url, got::add);
		assertEquals(64, await(4).getWidth());
		assertTrue(new File(sd, "adimage/b.jpg.imgfile").length() > 0);
		// Ex: a download is handed to the callback too
		write("e.png", 30, 20);
		assertNull(ImageUtil.loadSDBitmapEx(ctx(), img + "e.png", 2, got::add));
		assertEquals(30, await(5).getWidth());
	}

	@Test
	public void loadBitmapByBeanSamplesRoundsAndSaves() throws Exception {
		write("a.png", 200, 100);
		ImageLoaderBean bean = new ImageLoaderBean();
		bean.context = ctx();
		bean.url = img + "a.png";
		bean.imgType = 3;
		bean.viewWidth = 50;
		bean.dealType = 1;
		bean.sdcImageCallback = got::add;
		ImageUtil.loadBitmapByBean(bean);
		// 200 x 100 into a 50-wide view is sampled by 4 to 50 x 25, and the circle takes the
		// shorter side, 25 x 25.
		assertEquals(25, await(1).getHeight());
		assertEquals(25, got.get(0).getWidth());
		bean.viewWidth = 0;
		// A zero view width must not change the outcome.
		ImageUtil.loadBitmapByBean(bean);
		assertEquals(25, got.get(1).getWidth());
	}

	@Test
	public void saveKeepsPngAndJpgOnlyAndDeletes() throws Exception {
		Bitmap bm = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// Names are lowercased and given the imgfile suffix; gif and webp are not saved at all.
		ImageUtil.saveBitmapForUrl("http://h/p/X.PNG", "userimage", bm);
		ImageUtil.saveBitmapForUrl("http://h/p/y.jpg", "userimage", bm);
		ImageUtil.saveBitmapForUrl("http://h/p/z.gif", "userimage", bm);
		ImageTool.saveBitmapForUrl("http://h/p/w.webp", bm);
		File dir = new File(sd, "userimage");
		String[] names = dir.list();
		java.util.Arrays.sort(names);
		assertArrayEquals(new String[] { "x.png.imgfile", "y.jpg.imgfile" }, names);
		// The first bytes confirm the formats: 0x89 starts a PNG file and 0xFF a JPEG file.
		assertEquals((byte) 0x89, Files.readAllBytes(new File(dir, "x.png.imgfile").toPath())[0]);
		assertEquals((byte) 0xFF, Files.readAllBytes(new File(dir, "y.jpg.imgfile").toPath())[0]);
		// The webp call left no adimage folder behind.
		assertFalse(new File(sd, "adimage").exists());
		// deleterFile removes one file; deleteFile then removes the whole folder.
		ImageUtil.deleterFile("x.png.imgfile", "userimage");
		assertArrayEquals(new String[] { "y.jpg.imgfile" }, dir.list());
		ImageUtil.deleteFile("userimage");
		assertFalse(dir.exists());
	}

	@Test
	public void expiredFilesGoFreshStay() throws Exception {
		File dir = new File(sd, "adimage");
		dir.mkdirs();
		File old = new File(dir, "o"), mid = new File(dir, "m"), fresh = new File(dir, "f");
		long now = System.currentTimeMillis();
		for (File f : new File[] { old, mid, fresh }) {
			f.createNewFile();
		}
		// Ages of 6 days and 3 days, plus a new file.
		old.setLastModified(now - 6 * ImageUtil.G_ONE_DAY_TIME);
		mid.setLastModified(now - 3 * ImageUtil.G_ONE_DAY_TIME);
		// The ad clean-up deletes the 6-day file but keeps the 3-day one.
		ImageTool.clearOldAdImg();
		assertFalse(old.exists());
		assertTrue(mid.exists());
		// clearFileByPath(0, 2) also removes the 3-day file while the new one stays.
		ImageUtil.clearFileByPath(0, 2);
		assertFalse(mid.exists());
		assertTrue(fresh.exists());
	}

	@Test
	public void bmpToByteArrayGivesPng() throws Exception {
		Bitmap bm = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		// false keeps bm usable; the later call with true gives the same bytes and recycles it.
		byte[] a = ImageTool.bmpToByteArray(bm, false);
		Bitmap back = BitmapFactory.decodeByteArray(a, 0, a.length);
		assertEquals(7, back.getWidth());
		// Decoding the bytes back gives the same size and the exact color, so the encoding keeps
		// pixels unchanged.
		assertEquals(Color.BLUE, back.getPixel(3, 2));
		assertArrayEquals(a, ImageUtil.bmpToByteArray(bm, true));
		assertTrue(bm.isRecycled());
	}
}
