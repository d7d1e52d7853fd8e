package com.velteren.common.config;

/**
 * 文件路径配置
 */
public class FilePathConfig {
	/** sd卡根目录 */
	public static String S_mSdRootPath;
}
