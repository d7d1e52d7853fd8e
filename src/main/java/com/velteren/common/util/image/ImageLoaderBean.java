/*
 * Parameter holder for one image load: the source URL, the target view size, the save folder and
 * cache name, an optional processing type, and the callback types from ImageLoader and ImageUtil.
 */
package com.velteren.common.util.image;

import android.content.Context;

/**
 * 加载图片的参数类
 */
public class ImageLoaderBean {
	public Context context;
	/** 图片地址 */
	public String url;
	/** 保存文件夹的类型(见 ImageUtil.getSaveFilePath) */
	public int imgType;
	public int viewWidth;
	public int viewHeight;
	/** 处理类型: 1 圆形图片 */
	public int dealType;
	/** 保存的文件夹名 */
	public String saveFilePath;
	/** 缓存文件名 */
	public String fileName;
	public ImageLoader.AsyncImageLoaderListener asyncImageLoaderListener;
	public ImageUtil.SDCImageCallback sdcImageCallback;
}
