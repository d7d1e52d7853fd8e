// Stand-in for the QQ SDK's IUiListener: the outcome of a share handed to QQ.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
