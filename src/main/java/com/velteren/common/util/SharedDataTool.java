/*
 * Stores and reads string values in one private SharedPreferences file. Reading a missing key
 * returns an empty string.
 */
package com.velteren.common.util;

import android.content.Context;

/**
 * SharedPreferences 中保存的字符串数据
 */
public class SharedDataTool {
	private static final String G_SHARED_NAME = "acp_shared_data";

	public static void setSharedData(Context context, String key, String value) {
		// commit writes to disk before returning, unlike apply.
		context.getSharedPreferences(G_SHARED_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getSharedData(Context context, String key) {
		return context.getSharedPreferences(G_SHARED_NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}
