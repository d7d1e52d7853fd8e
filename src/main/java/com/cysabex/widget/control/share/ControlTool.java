/*
 * Makes images for sharing. A laid-out view is drawn into an ARGB_8888 bitmap. The bitmap can be
 * saved as a timestamped JPEG in the "share" storage folder, and the saved file is deleted by path
 * once it is no longer needed.
 */
package com.cysabex.widget.control.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.image.ImageUtil;

import java.io.File;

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
		// The view draws itself onto a canvas backed by the new bitmap, so the bitmap holds
		// exactly what the view shows at its current size.
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 图片存为文件（给QQ分享用），返回路径，失败返回 null
	 */
	public static String saveBitmap2file(Bitmap bmp) {
		if (bmp == null || DebugLog.getRootPath(AcpConfig.S_applicationContext) == null) {
			return null;
		}
		String fileName = "share_" + System.currentTimeMillis() + ".jpg";
		// The path is built only when savaBitmap reports success; it is the "share" storage
		// directory joined with the generated file name.
		return ImageUtil.savaBitmap(fileName, "share", bmp, 1) ? ImageUtil.getStorageDirectory("share") + fileName : null;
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
