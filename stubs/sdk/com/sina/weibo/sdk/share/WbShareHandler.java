// Stand-in for the Weibo SDK's WbShareHandler: a post goes to the Weibo app (com.sina.weibo) as an ACTION_SEND intent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
	/** 图片数据（JPEG）所在的 extra */
	public static final String EXTRA_IMAGE_DATA = "com.sina.weibo.sdk.image_data";
	public static final String EXTRA_APP_KEY = "com.sina.weibo.sdk.app_key";
	private final Activity activity;
	private boolean registered;

	public WbShareHandler(Activity activity) {
		this.activity = activity;
	}

	private boolean isWeiboInstalled() {
		try {
			activity.getPackageManager().getPackageInfo(WbSdk.WEIBO_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean registerApp() {
		registered = WbSdk.getAuthInfo() != null && isWeiboInstalled();
		return registered;
	}

	/** 未注册或未安装微博时不发送 */
	public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
		if (!registered || !isWeiboInstalled()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WbSdk.WEIBO_PACKAGE);
		intent.putExtra(EXTRA_APP_KEY, WbSdk.getAuthInfo().getAppKey());
		intent.setType("text/plain");
		if (message.textObject != null) {
			intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
		}
		if (message.imageObject != null && message.imageObject.imageData != null) {
			intent.setType("image/jpeg");
			intent.putExtra(EXTRA_IMAGE_DATA, message.imageObject.imageData);
		}
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
