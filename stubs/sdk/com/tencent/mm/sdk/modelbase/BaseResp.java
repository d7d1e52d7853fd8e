// Stand-in for the WeChat open SDK's BaseResp: WeChat's answer, read from the intent it sends back.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;

public class BaseResp {
	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	public void fromBundle(Bundle b) {
		errCode = b.getInt(ConstantsAPI.KEY_ERR_CODE);
		errStr = b.getString(ConstantsAPI.KEY_ERR_STR);
		transaction = b.getString(ConstantsAPI.KEY_TRANSACTION);
	}
}
