/*
 * Result of one network request: the status in ro, the full response text, the request URL and an
 * untyped obj slot with accessors.
 */
package com.velteren.common.domain;

/**
 * 网络请求结果的基类
 */
public class BaseBean {
	public Ro ro;
	/** 返回的全文 */
	public String respMesg;
	/** 请求地址 */
	public String url;
	private Object obj;

	public String getRespMesg() {
		return respMesg;
	}

	public void setRespMesg(String respMesg) {
		this.respMesg = respMesg;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
