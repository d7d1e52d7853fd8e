// Stand-in for the WeChat open SDK's WXAPIFactory: requests go to WeChat (com.tencent.mm) by intents, answers come back in intents.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		/** 已安装的微信，未安装时为 null */
		private PackageInfo wxPackage() {
			try {
				return context.getPackageManager().getPackageInfo(ConstantsAPI.WX_PACKAGE, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}

		@Override
		public boolean registerApp(String appId) {
			if (appId == null || appId.length() == 0 || !isWXAppInstalled()) {
				return false;
			}
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return wxPackage() != null;
		}

		/** 微信支持的API版本，即已安装微信的 versionCode */
		@Override
		public int getWXAppSupportAPI() {
			PackageInfo info = wxPackage();
			return info == null ? 0 : info.versionCode;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req == null || !isWXAppInstalled()) {
				return false;
			}
			Bundle b = new Bundle();
			req.toBundle(b);
			b.putString(ConstantsAPI.KEY_APP_ID, appId);
			b.putString(ConstantsAPI.KEY_APP_PACKAGE, context.getPackageName());
			Intent intent = new Intent(ConstantsAPI.ACTION_SEND_REQ).setPackage(ConstantsAPI.WX_PACKAGE).putExtras(b);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				context.startActivity(intent);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(ConstantsAPI.KEY_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.fromBundle(intent.getExtras());
			handler.onResp(resp);
			return true;
		}
	}
}
