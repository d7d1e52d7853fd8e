package com.velteren.common.util.net;

/**
 * 字节请求的回调，在主线程执行
 */
public interface NetCallback {
	/**
	 * @param obj 成功时为 byte[]，失败时为 null
	 * @param protocolID 请求时传入的标志
	 */
	void onNetback(Object obj, int protocolID);
}
