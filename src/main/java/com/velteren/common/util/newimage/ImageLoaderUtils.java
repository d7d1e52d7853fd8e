/*
 * Lazily creates one shared instance holding an ImageLoader built on the application context, so
 * the passed context itself is not kept. getInstance is synchronized, so concurrent first calls
 * still create only one instance.
 */
package com.velteren.common.util.newimage;

import android.content.Context;

import com.velteren.common.util.image.ImageLoader;

/**
 * 图片加载管理(进程内单例)
 */
public class ImageLoaderUtils {
	private static ImageLoaderUtils S_instance;
	/** 图片加载器 */
	private ImageLoader imageLoader;
	/** 是否暂停加载 */
	private boolean pauseWork = false;

	private ImageLoaderUtils(Context context) {
		imageLoader = new ImageLoader(context);
	}

	public static synchronized ImageLoaderUtils getInstance(Context context) {
		if (S_instance == null) {
			S_instance = new ImageLoaderUtils(context.getApplicationContext());
		}
		return S_instance;
	}

	/**
	 * 暂停或恢复图片加载
	 * @param pauseWork
	 */
	public void setPauseWork(boolean pauseWork) {
		this.pauseWork = pauseWork;
	}
}
