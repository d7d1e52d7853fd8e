/*
 * Loads a bitmap for a URL from an in-memory LRU cache, then from a saved file in a folder picked
 * by an image type, and otherwise downloads it on a pool of ten worker threads. Callers get the
 * result through a listener that an ImageHandler message calls, even on a cache hit. A missed URL
 * is put in taskCollection, which blocks repeat requests and holds that URL's retry count. The
 * worker downloads with retries, removes the URL, caches the bitmap, posts it, and saves it to
 * disk when a root path exists. After onActivityFinish, the cache and the pool are null, so
 * lookups miss and no download is queued.
 */
package com.velteren.common.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class ImageLoader{
	/** 缓存Image的类，当存储Image的大小大于LruCache设定的值，系统自动释放内存 */
	private LruCache<String, Bitmap> lruCache;
	/** 异步下载图片任务集合 */
	private Hashtable<String, Integer> taskCollection;
	/** 负责管理所有下载线程的线程池 */
	private ExecutorService threadPool;
	/** 下载线程重新下载次数 */
	private final static int IMAGE_DOWNLOAD_FAIL_TIMES = 2;
	/** 采样率中可选择的数据,从小到大排列 */
	private int[] ratioValues = new int[] { 1, 2, 4, 8, 16, 32 };
	/** 标记是否有SD下保存图片的路径 */
	private boolean isHasRootPath = true;

	public static interface AsyncImageLoaderListener {
		void onImageLoader(Bitmap bitmap);
	}

	/**
	 * Built with no Looper argument, so it is bound to the thread that creates it, which must have
	 * a Looper; msg.obj may be null after a failed download and is passed on as is.
	 */
	static class ImageHandler extends Handler{
		private AsyncImageLoaderListener listener;
		public ImageHandler(AsyncImageLoaderListener listener){
			this.listener = listener;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listener.onImageLoader((Bitmap)msg.obj);
		}
	};

	/**
	 * 构造函数
	 */
	public ImageLoader(Context context) {
		// Computed once; it gates both the disk reads in getBitmapCache and the disk writes after
		// a download.
		isHasRootPath = StringTool.isNotNull(DebugLog.getRootPath(context));
		// 获取最大的运行内存
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// 用最大内存的1/8作为缓存
		lruCache = new LruCache<String, Bitmap>(maxMemory / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Sizes are in KB to match the capacity, e.g. 64 MB max memory gives 65536 / 8 =
				// 8192 KB; a 100x100 RGB_565 bitmap counts 200 * 100 / 1024 = 19 KB, and integer
				// division counts anything under 1 KB as 0.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
		taskCollection = new Hashtable<String, Integer>();
		threadPool = Executors.newFixedThreadPool(10);
	}

	/**
	 * 从内存缓存、本地sd卡或网络中加载图片。
	 * 
	 * @param url
	 *            图片URL地址
	 * @param listener
	 *            图片加载后回调接口
	 * @param filePathKey
	 *            保存文件夹的类型
	 */
	public void loadImage(int viewWidth, int viewHeight, final String url, final AsyncImageLoaderListener listener, int filePathKey) {
		// A null or empty URL returns without ever calling the listener.
		if (StringTool.isNull(url)) {
			return;
		}

		final String filePathValue = ImageUtil.getSaveFilePath(filePathKey);
		Bitmap bitmap = getBitmapCache(url,filePathValue);
		if (bitmap != null) {
			// Even a cache hit is delivered by message, so the listener runs after loadImage
			// returns, on the handler's thread.
			ImageHandler imgHandler = new ImageHandler(listener);
			Message msg = imgHandler.obtainMessage();
			msg.obj = bitmap;
			imgHandler.sendMessage(msg);
		} else {
			// While a URL is queued, later calls for it return here without calling their
			// listener. The entry is removed when its download has finished or failed.
			if (getTaskCollection() != null && getTaskCollection().containsKey(url)) {
				return;
			}
			loadImageFromNet(url, viewWidth, viewHeight, listener, filePathValue);
		}
	}
	
	/**
	 * Like the URL overload, but images are rounded when dealType is 1; the cache key is only the
	 * URL, so one URL loaded with different dealType values shares whichever bitmap was cached
	 * first.
	 */
	public void loadImage(final ImageLoaderBean imageLoaderBean) {
		if (imageLoaderBean == null || StringTool.isNull(imageLoaderBean.url)) {
			return;
		}

		final String filePathValue = ImageUtil.getSaveFilePath(imageLoaderBean.imgType);
		Bitmap bitmap = getBitmapCache(imageLoaderBean, filePathValue);
		if (bitmap != null) {
			ImageHandler imgHandler = new ImageHandler(imageLoaderBean.asyncImageLoaderListener);
			Message msg = imgHandler.obtainMessage();
			msg.obj = bitmap;
			imgHandler.sendMessage(msg);
		} else {
			if (getTaskCollection() != null && getTaskCollection().containsKey(imageLoaderBean.url)) {
				return;
			}
			loadImageFromNet(imageLoaderBean, filePathValue);
		}
	}
	
	/**
	 * 往内存缓存添加Bitmap
	 * @param key
	 * @param bitmap
	 */
	public void addLruCache(String key, Bitmap bitmap) {
	    // An existing entry is never replaced, and a null bitmap from a failed download is not
	    // cached.
	    if (lruCache != null && getBitmapFromMemCache(key) == null && bitmap != null) {
	        lruCache.put(key, bitmap);
	    }
	}

	/**
	 * 根据key从内存缓存中获取Bitmap
	 * @param key
	 * @return
	 */
	public Bitmap getBitmapFromMemCache(String key) {
	    if(lruCache != null) {
	        return lruCache.get(key);
	    }
	    return null;
	}

	/**
	 * 直接从网络加载图片,下载后加入内存缓存,并在有保存路径时保存到SDCard中。
	 * 
	 * @param url
	 *            图片URL地址
	 * @param listener
	 *            图片加载后回调接口
	 */
	public void loadImageFromNet(final String url, final int viewWidth, final int viewHeight, final AsyncImageLoaderListener listener,final String filePathValue) {
		// Created on the calling thread, so the result is posted back to that thread rather than
		// the worker.
		final ImageHandler imgHandler = new ImageHandler(listener);
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = downloadImage(url, viewWidth, viewHeight);
				// The URL is removed before the message is sent, so by the time the listener runs,
				// a new request for it is not dropped as a duplicate.
				taskCollection.remove(url);
				addLruCache(url,bitmap);
				Message msg = imgHandler.obtainMessage();
				msg.obj = bitmap;
				imgHandler.sendMessage(msg);

				// Saving runs on the worker after the result is posted, so it does not delay the
				// listener.
				if (isHasRootPath) {
					ImageUtil.saveBitmapForUrl(url, filePathValue,bitmap);
				}
			}
		};

		if (taskCollection != null) {
			// The 0 is the retry count that downloadImage reads and increments.
			taskCollection.put(url, 0);
		}
		// After cancelTasks the pool is null: nothing runs, and the URL stays in taskCollection,
		// so later loads of it return early until clearTaskCollection.
		if (threadPool != null) {
			threadPool.execute(runnable);
		}
	}
	
	public void loadImageFromNet(final ImageLoaderBean imageLoaderBean,final String filePathValue) {
		final ImageHandler imgHandler = new ImageHandler(imageLoaderBean.asyncImageLoaderListener);
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = downloadImage(imageLoaderBean);
				taskCollection.remove(imageLoaderBean.url);
				addLruCache(imageLoaderBean.url,bitmap);
				Message msg = imgHandler.obtainMessage();
				msg.obj = bitmap;
				imgHandler.sendMessage(msg);

				if (isHasRootPath) {
					ImageUtil.saveBitmapForUrl(imageLoaderBean.url, filePathValue,bitmap);
				}
			}
		};

		if (taskCollection != null) {
			taskCollection.put(imageLoaderBean.url, 0);
		}
		if (threadPool != null) {
			threadPool.execute(runnable);
		}
	}
	
	public Bitmap getBitmapCache(String url,String filePathValue){
		if (StringTool.isNull(url)) {
			return null;
		}
		// 获取图片的名称(不包含URL地址)
		String fileName = ImageUtil.getFileName(url).toLowerCase();
		// The file name is the lowercased last URL segment plus ".imgfile", e.g. ".../A.PNG" gives
		// "a.png.imgfile".
		String imgFileName = fileName + ".imgfile";

		Bitmap bitmap = getBitmapFromMemCache(url);
		// A recycled bitmap, for example one removed through removeImageCache, counts as a miss.
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		
		// An empty file counts as absent, so it is neither decoded nor cached.
		if (isHasRootPath && ImageUtil.isFileExists(imgFileName, filePathValue)&& ImageUtil.getFileSize(imgFileName, filePathValue) > 0) {
			bitmap = ImageUtil.getBitmap(imgFileName, filePathValue);
			addLruCache(url,bitmap);
			return bitmap;				
		} 
		return null;
	}
	
	public Bitmap getBitmapCache(ImageLoaderBean imageLoaderBean,String filePathValue){
		if (StringTool.isNull(imageLoaderBean.url)) {
			return null;
		}
		// 获取图片的名称(不包含URL地址)
		String fileName = ImageUtil.getFileName(imageLoaderBean.url).toLowerCase();
		String imgFileName = fileName + ".imgfile";

		Bitmap bitmap = getBitmapFromMemCache(imageLoaderBean.url);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		
		if (isHasRootPath && ImageUtil.isFileExists(imgFileName, filePathValue)&& ImageUtil.getFileSize(imgFileName, filePathValue) > 0) {
			bitmap = ImageUtil.getBitmap(imgFileName, filePathValue);
			// dealType 为 1 时处理成圆形图片
			if(imageLoaderBean.dealType == 1){
				bitmap = ImageDealTool.toRoundBitmap(bitmap);
			}
			addLruCache(imageLoaderBean.url,bitmap);
			return bitmap;				
		} 
		return null;
	}

	/**
	 * 根据图片的URL下载图片
	 * 
	 * @param url
	 *            图片的URL地址
	 * @return 下载到的图片
	 */
	private Bitmap downloadImage(String url, int viewWidth, int viewHeight) {
		Bitmap bitmap = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpGet get = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(get);
			// Any status other than 200 leaves the bitmap null, which leads to the retry below.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());

				// 先解码读尺寸
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass decodes only the bounds, so the sample size can be chosen without
				// allocating the full image.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				// 再读具体的数据
				options.inSampleSize = getInSampleSize(options.outWidth, options.outHeight, viewWidth, viewHeight);
				setFactoryOptions(options);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each attempt, including each retry, builds its own client and shuts its connections
			// down here.
			if (httpClient.getConnectionManager() != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		// 下载失败后再重新下载
		if (taskCollection.get(url) != null) {
			int downloadCount = taskCollection.get(url);
			if ((bitmap == null) && downloadCount < IMAGE_DOWNLOAD_FAIL_TIMES) {
				taskCollection.put(url, downloadCount + 1);
				bitmap = downloadImage(url, viewWidth, viewHeight);
			}
		}

		return bitmap;
	}

	/**
	 * 获得图片采样率
	 * 
	 * @param srcWidth
	 * @param srcHeight
	 * @param viewWidth
	 * @param viewHeight
	 * @return
	 */
	private int getInSampleSize(int srcWidth, int srcHeight, int viewWidth, int viewHeight) {
		// Example: a 1080x1920 source in a 270x480 view gives ratios 4 and 4, so 4 is returned; a
		// non-positive view size leaves that ratio at 1.
		int widthRatio = 1;
		int heightRatio = 1;
		if (viewWidth > 0) {
			widthRatio = srcWidth / viewWidth;
		}
		if (viewHeight > 0) {
			heightRatio = srcHeight / viewHeight;
		}
		
		// A narrow-ratio image taller than twice the screen height is forced to at least 4, e.g.
		// 720x5000 in a 720-wide view on a 1280-high screen.
		if (widthRatio < 2 && srcHeight > AcpConfig.S_scrHeight * 2) {
			heightRatio = 4;
		}
		
		if (widthRatio < heightRatio) {
			widthRatio = heightRatio;
		}
		// Rounds down to the largest table value not above the ratio, e.g. 6 gives 4 and 100 gives
		// 32; a ratio of 0 matches nothing and stays 0, which BitmapFactory treats as 1.
		for (int i = ratioValues.length - 1; i >= 0; i--) {
			if (widthRatio >= ratioValues[i]) {
				widthRatio = ratioValues[i];
				break;
			}
		}
		return widthRatio;
	}

	/**
	 * 设置采集图片
	 * 
	 * @param options
	 */
	private void setFactoryOptions(BitmapFactory.Options options) {
		// Must be cleared after the bounds pass, or the second decode would again return no
		// pixels.
		options.inJustDecodeBounds = false;
		options.inPurgeable = true; // 同时设置inPurgeable 为true，则使的BitMap内存可回收
		options.inInputShareable = true; // inInputShareable
											// 是否深拷贝，配合inPurgeable使用
		options.inPreferredConfig = Bitmap.Config.RGB_565;
	}
	
	/**
	 * Any exception during download or rounding yields null, which the caller caches as nothing
	 * and posts as null.
	 */
	private Bitmap downloadImage(ImageLoaderBean imageLoaderBean) {
		Bitmap bitmap = null;
		try {
			bitmap = downloadImage(imageLoaderBean.url, imageLoaderBean.viewWidth, imageLoaderBean.viewHeight);
			if(imageLoaderBean.dealType == 1){
				bitmap = ImageDealTool.toRoundBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * 清空异步下载图片任务集合
	 */
	public void clearTaskCollection() {
		if (taskCollection != null) {
			taskCollection.clear();
		}
	}

	/**
	 * 取消正在下载的任务
	 */
	public synchronized void cancelTasks() {
		// shutdownNow interrupts running downloads; setting null makes repeated calls do nothing.
		if (threadPool != null) {
			threadPool.shutdownNow();
			threadPool = null;
		}
	}

	/**
	 * 停止执行线程，清空图片缓存，清空任务集合
	 */
	public void onActivityFinish() {
		clearCache();
		cancelTasks();
		clearTaskCollection();
	}

	/**
	 * 清楚缓存
	 */
	public void clearCache() {
		// 清楚LRUCach
		if (lruCache != null) {
			// After this, lruCache is null, so addLruCache does nothing and getBitmapFromMemCache
			// always returns null.
			if (lruCache.size() > 0) {
				lruCache.evictAll();
			}
			lruCache = null;
		}
	}

	/**
	 * 清除该缓存
	 * 
	 * @param imageUrl
	 */
	public synchronized void removeImageCache(String imageUrl) {
		if (imageUrl != null && lruCache != null) {
			try {
				// The removed bitmap is recycled, so any listener still holding it holds a
				// recycled bitmap.
				Bitmap removeBitmap = lruCache.remove(imageUrl);
				if (removeBitmap != null)
					removeBitmap.recycle();
			} catch (Exception e) {
			}
		}
	}

	public Hashtable<String, Integer> getTaskCollection() {
		return taskCollection;
	}

}
