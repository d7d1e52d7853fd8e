// Stand-in for the QQ SDK's Tencent: shares go to QQ (com.tencent.mobileqq) as activities started for a result, which reaches the waiting listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final String ACTION_SHARE_TO_QQ = "com.tencent.mobileqq.action.SHARE_TO_QQ";
	public static final String ACTION_SHARE_TO_QZONE = "com.tencent.mobileqq.action.SHARE_TO_QZONE";
	public static final String EXTRA_APP_ID = "appid";
	/** QQ 返回的错误信息 */
	public static final String EXTRA_ERROR_MSG = "error_msg";
	public static final int REQUEST_QQ_SHARE = 10103;
	public static final int REQUEST_QZONE_SHARE = 10104;

	private final String appId;
	private IUiListener listener;
	private int listenerRequestCode;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, ACTION_SHARE_TO_QQ, REQUEST_QQ_SHARE, params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, ACTION_SHARE_TO_QZONE, REQUEST_QZONE_SHARE, params, listener);
	}

	private void share(Activity activity, String action, int requestCode, Bundle params, IUiListener l) {
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			l.onError(new UiError(-1, "QQ is not installed", null));
			return;
		}
		Intent intent = new Intent(action).setPackage(QQ_PACKAGE).putExtras(params).putExtra(EXTRA_APP_ID, appId);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			l.onError(new UiError(-2, e.getMessage(), null));
			return;
		}
		listener = l;
		listenerRequestCode = requestCode;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (listener == null || requestCode != listenerRequestCode) {
			return false;
		}
		IUiListener l = listener;
		listener = null;
		if (resultCode == Activity.RESULT_OK) {
			l.onComplete(data == null ? null : data.getExtras());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			l.onCancel();
		} else {
			l.onError(new UiError(resultCode, data == null ? null : data.getStringExtra(EXTRA_ERROR_MSG), null));
		}
		return true;
	}
}
