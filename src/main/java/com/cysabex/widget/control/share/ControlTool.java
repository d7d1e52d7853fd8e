package com.cysabex.widget.control.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享用的图片工具
 */
public class ControlTool {

	/**
	 * 把控件画成图片，控件没有大小时返回 null
	 */
	public static Bitmap convertViewToBitmap(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 图片存为文件（给QQ分享用），返回路径，失败返回 null
	 */
	public static String saveBitmap2file(Bitmap bmp) {
		String root = DebugLog.getRootPath(AcpConfig.S_applicationContext);
		if (bmp == null || root == null) {
			return null;
		}
		File dir = new File(root, "share");
		dir.mkdirs();
		File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 删除分享用的图片文件
	 */
	public static void delPic(String path) {
		if (StringTool.isNotNull(path)) {
			new File(path).delete();
		}
	}
}
