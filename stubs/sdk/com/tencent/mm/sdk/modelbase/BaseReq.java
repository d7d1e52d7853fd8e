// Stand-in for the WeChat open SDK's BaseReq: a request that travels to WeChat as intent extras.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle b) {
		b.putInt(ConstantsAPI.KEY_TYPE, getType());
		b.putString(ConstantsAPI.KEY_TRANSACTION, transaction);
	}
}
