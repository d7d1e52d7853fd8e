/*
 * Caches network images as files on external storage and reads them back, so an image is
 * downloaded only when its cache file is missing. Each file lives under DebugLog's root path, in a
 * subdirectory picked by an integer category from getSaveFilePath, named after the last URL
 * segment in lower case plus ".imgfile". The load methods look in that cache first and decode from
 * disk. On a miss they download, either through NetConnect with a listener or on their own thread
 * with HttpClient, then save PNG or JPEG results with savaBitmap and hand the bitmap to an
 * SDCImageCallback. Age-based cleanup and bitmap-to-bytes helpers work on the same directories.
 */
package com.velteren.common.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.velteren.common.util.net.RenControlListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * 说明：以网络地址中的文件名把图片缓存到SD卡，并从缓存中读取</br>
 * 
 */
public class ImageUtil {
	// 一天时间（毫秒单位）
	public static final long G_ONE_DAY_TIME = 24 * 60 * 60 * 1000;
	// 文件保存时间
	public static final long G_MAX_SAVE_TIME = 5 * G_ONE_DAY_TIME;
	// 缓存文件的后缀
	public static final String G_IMGFILE_SUFFIX = ".imgfile";
	
	/**
	 * 
	 * <p></br>
	 *@param context Context
	 *@param imagePath 图片的路径
	 *@param fileClass: 文件存放路径 1、matchimage; 2、findimage; 3、userimage; 4、findimagelist; 其他值，默认为 adimage
	 *@param callback 结果信息
	 *@return Bitmap
	 */
	public static Bitmap loadSDBitmap(final Context context, String imagePath,final int fileClass,final SDCImageCallback callback) {
		// When DebugLog yields a root path that StringTool.isNotNull rejects, the method returns
		// null and never calls the callback.
		if(!StringTool.isNotNull(DebugLog.getRootPath(context))){
			return null;
		}
		final String path = getSaveFilePath(fileClass);
		final String file = getFileName(imagePath).toLowerCase();
		final String fileName = file + G_IMGFILE_SUFFIX;
		if (isFileExists(fileName, path)) {
			// On a cache hit the callback runs synchronously and the same bitmap is also returned,
			// so a caller that uses both sees the image twice.
			Bitmap drawable = getBitmap(fileName, path);
			callback.imageLoad(drawable);
			return drawable;
		} else {
			// 开一个后台线程，下载图片
			LoadSdBitmapListener listener = new LoadSdBitmapListener(callback, file, imagePath, path);
			NetParam param = new NetParam(context, imagePath, listener, 1);
			NetConnect nc = new NetConnect();
			nc.addNet(param);
		}
		return null;
	}
	
	/**
	 * 
	 * <p></br>
	 *@param context Context
	 *@param imagePath 图片的路径
	 *@param fileClass: 文件存放路径 1、matchimage; 2、findimage; 3、userimage; 4、findimagelist; 其他值，默认为 adimage
	 *@param callback 结果信息
	 *@return Bitmap
	 */
	public static Bitmap loadSDBitmapEx(final Context context, final String imagePath, final int fileClass, final SDCImageCallback callback) {
		if(!StringTool.isNotNull(DebugLog.getRootPath(context))){
			return null;
		}
		final String path = getSaveFilePath(fileClass);
		final String file = getFileName(imagePath).toLowerCase();
		final String fileName = file + G_IMGFILE_SUFFIX;
		// Unlike loadSDBitmap, a cache hit here only returns the bitmap and never calls the
		// callback; the callback is used only on the download path.
		if (isFileExists(fileName, path)) {
			return getBitmap(fileName, path);
		} else {
			LoadSdBitmapExListener listener = new LoadSdBitmapExListener(callback, file, imagePath, path);
			NetParam param = new NetParam(context, imagePath, listener, 1);
			NetConnect nc = new NetConnect();
			nc.addNet(param);
		}
		return null;
	}
	
	/**
	 * 加载图片
	 * @param imageLoaderBean 返回的数据类
	 */
	public static void loadBitmapByBean(final ImageLoaderBean imageLoaderBean){
		if(null == imageLoaderBean){
			return;
		}
		// Same root-path check as the other loaders; returning here means the bean's callback is
		// never called.
		if(!StringTool.isNotNull(DebugLog.getRootPath(imageLoaderBean.context))){
			return ;
		}
		final String path = getSaveFilePath(imageLoaderBean.imgType);
		final String file = getFileName(imageLoaderBean.url).toLowerCase();
		final String fileName = file + G_IMGFILE_SUFFIX;
		if(ImageUtil.isFileExists(fileName, path)){
			// getBitmap(ImageLoaderBean) builds its file path from these two bean fields, so they
			// must be set before that call.
			imageLoaderBean.saveFilePath = path;
			imageLoaderBean.fileName = fileName;
			Bitmap bitmap = getBitmap(imageLoaderBean);
			// The cache stores the unrounded image, so rounding for dealType 1 is applied again on
			// every cache hit.
			if(imageLoaderBean.dealType == 1){
				bitmap = ImageDealTool.toRoundBitmap(bitmap);
			}
			if(null != imageLoaderBean.sdcImageCallback){
				imageLoaderBean.sdcImageCallback.imageLoad(bitmap);
			}
		}else{
			// The handler is built on the calling thread and delivers the result there, so this
			// method needs a thread with a Looper, such as the main thread.
			final ImageHandler handler = new ImageHandler(imageLoaderBean.sdcImageCallback);
			new Thread(new Runnable(){
				@Override
				public void run() {
					String url = imageLoaderBean.url;
					int viewWidth = imageLoaderBean.viewWidth;
					int viewHeight = imageLoaderBean.viewHeight;
					int dealType = imageLoaderBean.dealType;
					// Each download gets its own client, and the finally block shuts its
					// connection manager down.
					HttpClient httpclient = new DefaultHttpClient();
            		try { 
            			httpclient.getParams().setParameter( 
            			CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            			HttpGet post = new HttpGet(url);
            			HttpResponse response = httpclient.execute(post);
            			// Any status other than 200, or any exception, sends an empty message, so
            			// the callback gets null on failure.
            			if(response.getStatusLine().getStatusCode() == 200){
            				byte[] byteIn = EntityUtils.toByteArray(response.getEntity());
            				BitmapFactory.Options options = new BitmapFactory.Options();
        					// The first decode only reads outWidth and outHeight, without
        					// allocating any pixels.
        					options.inJustDecodeBounds = true;
        					BitmapFactory.decodeByteArray(byteIn, 0, byteIn.length,options);
        					// Example: an 800x600 image for a 200x100 view gives outDivideSize
        					// 600/100=6 and inDivideSize 800/200=4, so inSampleSize is 6. Integer
        					// division gives 0 or 1 when the image is no larger than the view, and
        					// the default of 1 is then kept. A view size of 0 switches off scaling
        					// in that direction.
        					int outDivideSize = 1;
        					int inDivideSize = 1;
        					if (viewHeight == 0) {
        						outDivideSize = 1;
        					} else {
        						outDivideSize = options.outHeight / viewHeight;
        					}
        					if (viewWidth == 0) {
        						inDivideSize = 1;
        					} else {
        						inDivideSize = options.outWidth / viewWidth;
        					}
        					if (outDivideSize > 1 || inDivideSize > 1) {
        						options.inSampleSize = outDivideSize > inDivideSize ? outDivideSize
        								: inDivideSize;
        					}
        					// This must run before the second decode; it clears inJustDecodeBounds
        					// so that decode returns pixels instead of only bounds.
        					ImageUtil.setBitmapFactoryOptions(options);
            				Bitmap bitmap = BitmapFactory.decodeByteArray(byteIn, 0, byteIn.length,options);
            				// The cache receives the subsampled bitmap, not the downloaded bytes,
            				// so later cache hits start from the reduced image.
            				ImageUtil.saveBitmapForUrl(url, path, bitmap);
            				if(dealType == 1){
            					bitmap = ImageDealTool.toRoundBitmap(bitmap);
            				}
        					// 通知主线程刷新view
        					Message msg = handler.obtainMessage();
        					msg.obj = bitmap;
        					handler.sendMessage(msg);
            			} else {
            				handler.sendEmptyMessage(0);
            			}
    				} catch (ClientProtocolException e) { 
    					e.printStackTrace(); 
    					handler.sendEmptyMessage(0);
    				} catch (ConnectTimeoutException e) {
    					e.printStackTrace();
    					handler.sendEmptyMessage(0);
    				} catch (Exception e) { 
    					e.printStackTrace(); 
    					handler.sendEmptyMessage(0);
    				} finally{
    					if(httpclient.getConnectionManager() != null){
    						httpclient.getConnectionManager().shutdown();
    					}
    				}
				}
			}).start();
		}
	}
	
	/**
	 * 保存图片
	 * @param url 
	 * @param path
	 * @param bitmap
	 */
	public static void saveBitmapForUrl(String url, String path,Bitmap bitmap){
		// The save format comes from the lowercased name: "a.png" saves as PNG (0), "b.jpeg" saves
		// as JPEG (1), and "c.gif" or "a.png?v=2" is only logged and not saved, so every request
		// for such a URL downloads again.
		String file = getFileName(url).toLowerCase();
		String fileName = file + G_IMGFILE_SUFFIX;
		try {
			if (file.endsWith("png")) {
				savaBitmap(fileName, path, bitmap, 0);
			} else if (file.endsWith("jpg") || file.endsWith("jpeg")) {
				savaBitmap(fileName, path, bitmap, 1);
			} else {
				DebugLog.logInfo("该格式的图片:"  + file + " 不保存");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Relays msg.obj to the callback on the handler's thread. The empty messages sent on failure
	 * carry a null obj, so the callback receives null.
	 */
	static class ImageHandler extends Handler{
		
		private SDCImageCallback sdcImageCallback;
		
		public ImageHandler(SDCImageCallback sdcImageCallback){
			this.sdcImageCallback = sdcImageCallback;
		}
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (sdcImageCallback != null) {
				sdcImageCallback.imageLoad((Bitmap) msg.obj);
			}
		}
	}
	
	/**
	 * Handles the NetConnect result for loadSDBitmap. Only a successful link with status 200 and a
	 * non-null byte[] value yields a bitmap; every other outcome calls the callback with null.
	 */
	static class LoadSdBitmapListener implements RenControlListener {

		private SDCImageCallback listener;
		//图片文件名，用于拼接存在本地的图片名
		private String file;
		private String url;
		private String path;
		
		public LoadSdBitmapListener(SDCImageCallback listener, String file, String url, String path) {
			this.listener = listener;
			this.file = file;
			this.url = url;
			this.path = path;
		}

		@Override
		public void handlerRespond(Object value, int statusCode, int urlCode,
				int state, int handleDataType, int dataType) {
			if (state != NetConnect.NC_CONNECT_SUCCESS_LINK) {
				if (this.listener != null) {
					this.listener.imageLoad(null);
				}
			} else {
				if (statusCode == 200 && value != null) {
					// 是下载请求的返回
					byte[] data = (byte[]) value;
					// Decoded at full size with default options, unlike the sampled RGB_565 decode
					// in loadBitmapByBean.
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Exceptions while saving are swallowed so that the callback still receives
					// the bitmap even when caching fails.
					try {
						if (this.file.endsWith("png")) {
							ImageUtil.savaBitmap(this.file + ImageUtil.G_IMGFILE_SUFFIX, this.path, bitmap, 0);
						} else if (this.file.endsWith("jpg") || this.file.endsWith("jpeg")) {
							ImageUtil.savaBitmap(this.file + ImageUtil.G_IMGFILE_SUFFIX, this.path, bitmap, 1);
						} else {
							//do nothing
						}
	                } catch (Exception ex) {
	                	//do nothing
                    }

					if (this.listener != null) {
						this.listener.imageLoad(bitmap);
					}
				} else {
					if (this.listener != null) {
						this.listener.imageLoad(null);
					}
				}
			}
		}
	}
	
	/**
	 * Handles the NetConnect result for loadSDBitmapEx the same way LoadSdBitmapListener does: it
	 * decodes, saves PNG or JPEG, and calls the callback, passing null on any failure.
	 */
	static class LoadSdBitmapExListener implements RenControlListener {
		private SDCImageCallback listener;
		//图片文件名，用于拼接存在本地的图片名
		private String file;
		private String url;
		private String path;
		
		public LoadSdBitmapExListener(SDCImageCallback listener, String file, String url, String path) {
			this.listener = listener;
			this.file = file;
			this.url = url;
			this.path = path;
		}

		@Override
		public void handlerRespond(Object value, int statusCode, int urlCode, int state, int handleDataType, int dataType) {
			if (state != NetConnect.NC_CONNECT_SUCCESS_LINK) {
				if (this.listener != null) {
					this.listener.imageLoad(null);
				}
			} else {
				if (statusCode == 200 && value != null) {
					// 是下载请求的返回
					byte[] data = (byte[]) value;
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					try {
                        if (this.file.endsWith("png")) {
                            ImageUtil.savaBitmap(this.file + ImageUtil.G_IMGFILE_SUFFIX, this.path, bitmap, 0);
                        } else if (this.file.endsWith("jpg") || this.file.endsWith("jpeg")) {
                            ImageUtil.savaBitmap(this.file + ImageUtil.G_IMGFILE_SUFFIX, this.path, bitmap, 1);
                        } else {
                            //do nothing
                        }
	                } catch (Exception ex) {
	                	//do nothing
                    }
					if (this.listener != null) {
						this.listener.imageLoad(bitmap);
					}
				} else {
					if (this.listener != null) {
						this.listener.imageLoad(null);
					}
				}
			}
		}
	}
	
	/**
	 * 获取网络图片名（域名/imgfile/aaaa.png）
	 * @param url
	 * @return String
	 */
	public static String getFileName(String url) {
		// Null or empty input, as judged by StringTool.isNull, gives "".
		if (StringTool.isNull(url)) {
			return "";
		}
		return url.substring(url.lastIndexOf("/") + 1);
	}
	
	/**
	 * 获取存储图片路径
	 * @param fileDiection
	 * @return String
	 */
	public static String getStorageDirectory(String fileDiection) {
		// The result always ends with a separator, so callers append fileName directly. For
		// example, "userimage" gives root + "/userimage/". getSaveFilePath never returns an empty
		// name, so the adimage branch is reached only by direct calls.
		if (StringTool.isNotNull(fileDiection)) {
			return DebugLog.getRootPath(null) + File.separator + fileDiection + File.separator;
		} else {
			// 默认放在 广告的图片路径下
			return DebugLog.getRootPath(null) + File.separator + "adimage" + File.separator;
		}
	}

	/**
	 * 保存图片到本地SD卡
	 * 
	 * @param fileName
	 *            图片名
	 * @param fileDiection
	 *            存储路径
	 * @param bitmap
	 *            Bitmap对象
	 * @param type
	 *            0 保存为PNG, 1 保存为JPEG
	 */
	public static boolean savaBitmap(String fileName, String fileDiection, Bitmap bitmap, int type) {
		// A null bitmap returns false without touching the disk.
		boolean flag = false;
		if (bitmap == null) {
			return flag;
		}
		File f = new File(getStorageDirectory(fileDiection));
		if (!f.exists()) {
			f.mkdirs();
		}
		File savaFile = new File(getStorageDirectory(fileDiection) + fileName);
		FileOutputStream fos = null;
		try {
			// The file is created before compressing. If compression fails, or type is neither 0
			// nor 1, flag stays false and the finally block removes the file.
			savaFile.createNewFile();
			fos = new FileOutputStream(savaFile);
			if (type == 0) {
				// Quality 100 has no effect on PNG, which is lossless.
				flag = bitmap.compress(CompressFormat.PNG, 100, fos);
			} else if (type == 1) {
				flag = bitmap.compress(CompressFormat.JPEG, 100, fos);
			}
		} catch (IOException e) {
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				// 保存失败时删除残留文件
				if (!flag && isFileExists(fileName, fileDiection)) {
					deleterFile(fileName, fileDiection);
				}
			} catch (IOException e) {
			}
		}
		return flag;
	}
	
	/**
	 * 设置BitmapFactory.Options
	 * @param options
	 */
	public static void setBitmapFactoryOptions(BitmapFactory.Options options){
		// Meant for the second decode after a bounds-only pass. RGB_565 uses 2 bytes per pixel and
		// has no alpha, so transparent PNG areas lose their transparency.
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
	}
	
	/**
	 * 根据文件名和文件路径获取bitmap对象
	 * 
	 * @param fileName 文件名
	 * @param fileDiection 路径
	 * @return Bitmap
	 */
	public static Bitmap getBitmap(String fileName, String fileDiection) {
		// Decodes the whole file with no subsampling; BitmapFactory.decodeFile returns null for a
		// missing or undecodable file.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565; 
		options.inPurgeable = true;
		options.inInputShareable = true; 
		return BitmapFactory.decodeFile(getStorageDirectory(fileDiection) + fileName, options);
	}
	
	/**
	 * 根据加载本地图片的类来获取bitmap
	 * @param imageLoaderBean 加载图片的类
	 * @return bitmap
	 */
	public static Bitmap getBitmap(ImageLoaderBean imageLoaderBean){
		// Reads the whole cache file into memory so that the bytes can be decoded twice: once for
		// bounds and once for pixels.
		String filePath = getStorageDirectory(imageLoaderBean.saveFilePath) + imageLoaderBean.fileName;
		byte[] byteIn = null;
		InputStream in = null;
		File file = new File(filePath);
		try {
			if (file.exists()) {
				byteIn = new byte[(int) file.length()];
				in = new FileInputStream(file);
				in.read(byteIn, 0, (int) file.length());
			} else {
				byteIn = null;
				in = null;
			}
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// A missing or zero-length file leaves byteIn null or empty, so the method logs and
		// returns null.
		if (byteIn != null && byteIn.length > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(byteIn, 0, byteIn.length,options);
			int outDivideSize = 1;
			int inDivideSize = 1;
			// Uses the same sampling rule as the download path. Example: an 800x600 download for a
			// 200x100 view asks for sample 6, which BitmapFactory rounds down to the power of two
			// 4, so a 200x150 image is saved. On reload, 150/100 and 200/200 both give 1, so no
			// further sampling happens.
			if (imageLoaderBean.viewWidth == 0) {
				inDivideSize = 1;
			} else {
				inDivideSize = (options.outWidth / imageLoaderBean.viewWidth);
			}
			if (imageLoaderBean.viewHeight == 0) {
				outDivideSize = 1;
			} else {
				outDivideSize = options.outHeight / imageLoaderBean.viewHeight;
			}
			if (outDivideSize > 1 || inDivideSize > 1) {
				options.inSampleSize = outDivideSize > inDivideSize ? outDivideSize : inDivideSize;
			}
			ImageUtil.setBitmapFactoryOptions(options);
			return BitmapFactory.decodeByteArray(byteIn, 0, byteIn.length,options);
		}else{
			DebugLog.logInfo("getBitmap byteIn is null");
			return null;
		}
	}
	
	/**
	 * 根据图片名称获取原图bitmap
	 * @return
	 */
	private static Bitmap getOriginBitmap(String fileName, String fileDiection){
		// Decodes with default options and no subsampling, unlike getBitmap, which forces RGB_565.
		return BitmapFactory.decodeFile(getStorageDirectory(fileDiection) + fileName);
	}
	
	/**
	 * 判断文件是否存在
	 * @param fileName
	 * @return true 存在 false 不存在
	 */
	public static boolean isFileExists(String fileName, String fileDiection){
		// Checks the same path that savaBitmap writes to, getStorageDirectory(fileDiection) +
		// fileName.
		return new File(getStorageDirectory(fileDiection) + fileName).exists();
	}
	
	/**
	 * 获取文件大小信息
	 * @param fileName
	 * @param fileDiection 存储目录
	 * @return long
	 */
	public static long getFileSize(String fileName, String fileDiection){
		// File.length returns 0 for a file that does not exist, so a missing file and an empty
		// file look the same here.
		return new File(getStorageDirectory(fileDiection) + fileName).length();
	}
	
	/**
	 * 删除指定文件
	 * @param fileName
	 * @param fileDiection 存储目录
	 */
	public static void deleterFile(String fileName, String fileDiection) {
		// Deletes only that one cache file; failure is ignored, because File.delete's boolean
		// result is dropped.
		File savaFile = new File(getStorageDirectory(fileDiection), fileName);
		savaFile.delete();
	}

	/**
	 * 删除文件夹下所有的文件
	 * @param fileDiection 文件路径
	 */
	public static void deleteFile(String fileDiection) {
		// Deletes each direct child and then the directory itself. Any child that is a non-empty
		// folder stays, and the directory delete then fails too.
		File dir = new File(getStorageDirectory(fileDiection));
		if (!dir.exists()) {
			return;
		}
		// 如果是文件夹,默认文件夹目录下 没有子文件夹
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();
			}
		}
		// 删除目录 或 文件
		dir.delete();
	}

	/**
	 * 用于清除旧的图片资源
	 * 
	 * @param fileDiection
	 *            存放图片的目录
	 */
	public static void clearOldAdImg(String fileDiection) {
		// Deletes each direct child whose last change is more than G_MAX_SAVE_TIME old (5 days,
		// that is 432,000,000 ms). The directory itself is kept.
		File dir = new File(getStorageDirectory(fileDiection));
		if (!dir.exists()) {
			return;
		}
		// 如果是文件夹
		if (dir.isDirectory()) {
			// 文件夹下的 文件列表
			File[] children = dir.listFiles();
			long now = new Date().getTime();
			for (File file : children) {
				long time = (now - file.lastModified());
				// 最后的修改日期与现在时间相差大于 规定时长则删除
				if (time > G_MAX_SAVE_TIME) {
					file.delete();
				}
			}
		}
	}
	
	/**
	 * 删除路径中超过指定天数的文件
	 * @param fileClass
	 * @param expireDays
	 */
	public static void clearFileByPath(int fileClass, int expireDays){
	    // The directory is chosen by category code, as in the load methods, rather than by name.
	    File dir = new File(getStorageDirectory(getSaveFilePath(fileClass)));
        if (!dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            long now = new Date().getTime();
            for (File file : children) {
                long time = (now - file.lastModified());
                // expireDays is widened to long before the multiplication, so it does not
                // overflow. Example: 3 days gives 259,200,000 ms. An expireDays of 0 deletes every
                // file changed before now.
                if (time > expireDays * G_ONE_DAY_TIME) {
                    file.delete();
                }
            }
        }else{
            // A path that exists but is not a directory is deleted.
            dir.delete();
        }
	}
	
	/**
	 * 将Bitmap对象转换成byte[]数组
	 * 
	 * @param bitmap 源BItmap对象
	 * @param needRecycle 是否要回收bitmap对象
	 * @return 返回byte数组
	 */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Compression has to come before recycle, because a recycled bitmap can no longer be
		// compressed.
		bitmap.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 将Bitmap对象转换成byte[]数组(压缩率越高 生成的图片越小 模糊)
	 * 
	 * @param bitmap 源BItmap对象
	 * @param needRecycle 是否要回收bitmap对象
	 * @param ratio 压缩系数  1 -- 100，值越大 质量越好
	 * @return 返回byte数组
	 */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle,int ratio) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Bitmap.compress accepts a quality from 0 to 100 and throws IllegalArgumentException for
		// any other ratio.
		bitmap.compress(CompressFormat.JPEG, ratio, output);
		if (needRecycle) {
			bitmap.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
     * 加载图片的标示
     * matchimage: 1、竞猜首页 广告位
     * findimage: 2、发现 广告位
     * userimage: 3、用户头像位置
     * findimagelist：4、发现的特殊列表（竞猜和发现标题）
     */
	public static String getSaveFilePath(int imageType){
		// Maps category codes to subdirectory names: 1 matchimage, 2 findimage, 3 userimage, 4
		// findimagelist. Any other code, such as 0 or 5, falls back to adimage.
		String saveFilePath = "adimage";
        if (imageType == 1) {
            saveFilePath = "matchimage";
        }else if (imageType == 2) {
            saveFilePath = "findimage";
        }else if (imageType == 3) {
           saveFilePath = "userimage";
        }else if (imageType == 4) {
          saveFilePath = "findimagelist";
        }
		return saveFilePath;
	}
	
	/**
	 * Receives the loaded image, and null on any failure. Depending on the path it is called
	 * synchronously on a cache hit, through ImageHandler, or from a NetConnect listener.
	 */
	public interface SDCImageCallback {
		public void imageLoad(Bitmap bitmap);
	}
	
}
