package com.velteren.common.util.net;

/**
 * 字节请求的回调，在主线程执行
 */
public interface RenControlListener {
	/**
	 * @param value 成功时为 byte[]
	 * @param statusCode HTTP 状态码
	 * @param urlCode 请求时传入的标志
	 * @param state 连接状态，成功为 NetConnect.NC_CONNECT_SUCCESS_LINK
	 */
	void handlerRespond(Object value, int statusCode, int urlCode, int state, int handleDataType, int dataType);
}
