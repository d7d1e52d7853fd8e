/*
 * Blank checks: a null or whitespace-only string counts as null.
 */
package com.velteren.common.util;

/**
 * 字符串工具
 */
public class StringTool {

	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}
}
