// Stand-in for the Weibo SDK's SsoHandler: takes the activity result of a Weibo sign-in, which this app never starts.
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

public class SsoHandler {
	/** 本应用从不发起微博授权，所以没有等待结果的监听 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
