// Stand-in for the Weibo SDK's SsoHandler: hands an authorization result on to the waiting listener.
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

public class SsoHandler {
	public static final int REQUEST_CODE_SSO_AUTH = 32973;

	/** 本应用从不发起微博授权，所以没有等待结果的监听 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
