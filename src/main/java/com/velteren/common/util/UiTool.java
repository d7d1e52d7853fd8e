/*
 * Small UI helpers: resource id lookup by name, short toasts, clipboard copy and dp-to-pixel
 * conversion.
 */
package com.velteren.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.velteren.common.config.AcpConfig;

/**
 * 界面工具
 */
public class UiTool {

	/**
	 * 按名称取资源id
	 * @param type 资源类型，如 layout、id、string
	 * @param name 资源名
	 */
	public static int getResId(Context context, String type, String name) {
		// getIdentifier returns 0 when no resource matches both the name and the type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * 按名称取资源id，使用应用的Context
	 */
	public static int getResId(String type, String name) {
		// AcpConfig.S_applicationContext must be set before this overload is used.
		return getResId(AcpConfig.S_applicationContext, type, name);
	}

	public static void DisplayToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 复制到剪贴板
	 */
	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel. For example, 5 dp at density
		// 1.5 gives 7.5 + 0.5 = 8.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
