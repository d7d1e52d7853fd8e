/*
 * Receives WeChat SDK requests and responses for this app. onCreate registers through ShareTool
 * and hands the launching intent to ShareTool.WX_api, which calls onReq or onResp on this
 * activity; onNewIntent does the same for later intents, gated by that registration result. onResp
 * reports only a successful share to the share callback, and every result code ends the activity.
 */
package com.cydatix.yingqiu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cysabex.widget.control.share.ControlConfig;
import com.cysabex.widget.control.share.ShareTool;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.UiTool;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信分享回调Activity
 */
public class AndroidWXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Stays false unless registration in onCreate succeeds; onNewIntent checks it before passing
	 * an intent on.
	 */
	private boolean isWxSupport=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UiTool.getResId(this, "layout", "control_touming"));
		// When registration returns false, neither handleIntent call runs, and the activity
		// finishes at once.
		isWxSupport=ShareTool.wxRegistAPP(this);
		if(isWxSupport){
			ShareTool.WX_api.handleIntent(getIntent(), this);
		} else {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so getIntent returns it rather than the launching one.
		setIntent(intent);		
		if (isWxSupport) {
			ShareTool.WX_api.handleIntent(intent, this);
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		/*
		 * errCode： ERR_OK = 0(用户同意) ERR_AUTH_DENIED = -4（用户拒绝授权）
		 * ERR_USER_CANCEL = -2（用户取消）
		 */
		// 分享是否成功回调。
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			ControlConfig.S_isShareSuccess = true;
			DebugLog.logInfo( "微信分享---成功");
			/**
			 * 分享成功回调
			 */
			if (ShareTool.getShareCallback() != null) {
				ShareTool.getShareCallback().OnShareResultCallback(ControlConfig.S_isShareSuccess);
				// The flag is reset only when a callback exists; with none, it stays true.
				ControlConfig.S_isShareSuccess = false;
			}
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			DebugLog.logInfo( "微信分享-取消");
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			finish();
			break;
		default:
			finish();
			break;
		}
	}
}
