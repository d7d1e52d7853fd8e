/*
 * Shows a message dialog whose one button just closes it, and does nothing when the activity is
 * null or already finishing.
 */
package com.cysabex.widget.control.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 提示对话框
 */
public class CustomDialog {

	/**
	 * 显示带"确定"按钮的提示
	 */
	public static void Displaydialog(Activity context, String msg) {
		if (context == null || context.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
	}
}
