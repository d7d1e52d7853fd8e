/*
 * Static helpers that save bitmaps as files in an "adimage" folder under the DebugLog root path
 * and read them back. A file is named after the URL's last segment plus ".imgfile". loadSDBitmap
 * reads a saved file or else downloads through NetConnect, decodes the bytes, saves them and calls
 * back; getBitmapFromSD only reads. clearOldAdImg deletes files older than G_MAX_SAVE_TIME, and
 * deleteFile removes the whole folder.
 */
package com.velteren.common.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.net.NetCallback;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 封装图片下载及保存方法
 */
@Deprecated 
public class ImageTool {
	public static final String G_IMGFILE_SUFFIX = ".imgfile";
	/**
	 * Five days in milliseconds, 432,000,000, which fits in an int, so the multiplication does not
	 * overflow.
	 */
	public final static long G_MAX_SAVE_TIME = 5*24*60*60*1000;
	/*
	 * 保存和获取从网络下载的Bitmap
	 */
	public static void loadSDBitmap(final Context context,final String url, final SDCImageCallback callBack){
		String sdcardRoot = DebugLog.getRootPath(context);
		// Without a root path, the method returns and the callback is never called.
		if(!StringTool.isNotNull(sdcardRoot)){
			return;
		}
		String fileName = getFileName(url).toLowerCase();
		final String imgFileName = fileName+G_IMGFILE_SUFFIX;
		// Only existence is checked here, so an empty file is decoded too, and getBitmap then
		// returns null.
		if(isFileExists(imgFileName)) {
			DebugLog.logInfo("图片:"+imgFileName+" 已存在,不用下载");
			callBack.imageLoad(getBitmap(imgFileName));
		}else{
			NetCallback netCallback = new NetCallback() {
				@Override
				public void onNetback(Object obj, int protocolID) {
					// Any result that is not a byte array gives a null callback.
					if(obj instanceof byte[]) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inPurgeable = true;
						options.inInputShareable = true;
						byte[] data = (byte[]) obj;
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
						// The file is written before the callback, on whatever thread NetCallback
						// delivers on.
						saveBitmapForUrl(url, bitmap);
						callBack.imageLoad(bitmap);
					} else {
						callBack.imageLoad(null);
					}
				}
			};
			NetParam netParam = new NetParam(context, url, netCallback, 1);
			NetConnect connect = new NetConnect();
			connect.addNet(netParam);
		}
	}
	
	public static void getBitmapFromSD(final Context context,String url, final SDCImageCallback callBack){
		String sdcardRoot = DebugLog.getRootPath(context);
		if(!StringTool.isNotNull(sdcardRoot)){
			return;
		}
		String fileName = getFileName(url).toLowerCase();
		final String imgFileName = fileName+G_IMGFILE_SUFFIX;
		if(isFileExists(imgFileName)) {
			DebugLog.logInfo("图片:"+imgFileName+" 已存在,不用下载");
			callBack.imageLoad(getBitmap(imgFileName));
		}else{
			callBack.imageLoad(null);
		}
	}
	
	/**
	 * 回调接口
	 */
	public interface SDCImageCallback {
		void imageLoad(Bitmap bitmap);
	}
	
	/**
	 * 保存bitmap
	 * 
	 * @param url
	 */
	public static void saveBitmapForUrl(String url, Bitmap bitmap) {
		String fileName = getFileName(url).toLowerCase();
		String imgFileName = fileName + G_IMGFILE_SUFFIX;
		try{
			int choose = -1;
			// The format follows the lowercased name's ending, so "x.JPG" is saved as JPEG; names
			// such as "a.gif" or "a.png?v=2" are not saved.
			if(fileName.endsWith("png")){
				choose = 0;
			}else if(fileName.endsWith("jpg") || fileName.endsWith("jpeg")){
				choose = 1;
			}else{
				DebugLog.logInfo("该格式的图片:" + fileName + " 不保存");
				return;
			}
			savaBitmap(imgFileName, bitmap, choose);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 抽象出来公共方法
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileName(String url) {
		if (StringTool.isNull(url)) {
			return "";
		}
		// Without a slash, lastIndexOf gives -1 and the whole URL is returned; a query string
		// stays part of the name.
		String filePath = url.substring(url.lastIndexOf("/") + 1);
		return filePath;
	}

	private static String getStorageDirectory() {
		String filePath = DebugLog.getRootPath(null) + File.separator + "adimage" + File.separator;
		return filePath;
	}

	public static boolean savaBitmap(String fileName, Bitmap bitmap, int selectType) {
		if (bitmap == null) {
			return false;
		}
		boolean isSave = false;
		// 保存图片
		File tempFile = new File(getStorageDirectory());
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}
		tempFile = new File(getStorageDirectory() + fileName);
		FileOutputStream fileOutputStream = null;
		try {
			tempFile.createNewFile();
			fileOutputStream = new FileOutputStream(tempFile);
			if (selectType == 0) {
				isSave = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			} else if (selectType == 1) {
				isSave = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			}
		} catch (IOException e) {
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.flush();
					fileOutputStream.close();
				}
				// A failed or skipped write, including a selectType other than 0 or 1, deletes the
				// file it left.
				if (!isSave) {
					if (isFileExists(fileName)) {
						deleterFile(fileName);
					}
				}
			} catch (IOException e) {
			}
		}
		return isSave;
	}

	public static Bitmap getBitmap(String fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(getStorageDirectory() + fileName, options);
	}

	public static boolean isFileExists(String fileName) {
		return (new File(getStorageDirectory() + fileName)).exists();
	}

	public static long getFileSize(String fileName) {
		return (new File(getStorageDirectory() + fileName)).length();
	}

	public static void deleterFile(String fileName) {
		(new File(getStorageDirectory(), fileName)).delete();
	}

	public static void deleteFile() {
		File tempFile = new File(getStorageDirectory());
		if (!tempFile.exists()) {
			return;
		}
		if (tempFile.isDirectory()) {
			String[] fileString = tempFile.list();
			// Deletes only files directly in the folder before deleting the folder itself.
			for (int i = 0; i < fileString.length; i++) {
				File readFile = new File(tempFile, fileString[i]);
				readFile.delete();
			}
		}
		tempFile.delete();
	}

	// 删除超过某时间的图片缓存
	public static void clearOldAdImg() {
		File tempFile = new File(getStorageDirectory());
		if (!tempFile.exists()) {
			return;
		}
		
		if (tempFile.isDirectory()) {
			File[] file = tempFile.listFiles();
			long curTime = new Date().getTime();
			for (File imgFile : file) {
				long lastModified = imgFile.lastModified();
				// Age is measured from each file's last-modified time, so a rewritten file starts
				// its five days again.
				if (curTime - lastModified > G_MAX_SAVE_TIME) {
					imgFile.delete();
				}
			}
			return;
		}
	}
	
	/**
	 * 把bitmap转成byte[]
	 * @param bm
	 * @param recycleBitmap  是否释放原始图片
	 * @return
	 */
	public static byte[] bmpToByteArray(final Bitmap bm, final boolean recycleBitmap) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Quality is ignored for lossless PNG; the bitmap is recycled only after its bytes are in
		// the stream.
		bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		if (recycleBitmap) {
		    bm.recycle();//自由选择是否进行回收
		}
		byte[] result = outputStream.toByteArray();
		try {
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
