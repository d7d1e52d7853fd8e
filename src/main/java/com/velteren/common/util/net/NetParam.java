/*
 * Describes one request for NetConnect. The first two constructors make parsed requests answered
 * through a Handler: GET with channeltype 1, or form POST with channeltype 2. The other two make
 * raw byte requests answered through NetCallback or RenControlListener, leaving channeltype 0.
 * result is the tag passed back with the reply.
 */
package com.velteren.common.util.net;

import android.content.Context;
import android.os.Handler;

import com.velteren.common.util.xml.BaseHandler;

/**
 * 网络请求参数
 */
public class NetParam {
	private Context context;
	private String url;
	/** POST 内容 */
	private String postCon;
	/** xml 解析器，为空时按 json 处理 */
	private BaseHandler beanHandler;
	/** 结果回调 */
	private Handler netHandler;
	/** 返回结果的标志 msg.what */
	private int result;
	/** 1 GET，2 表单 POST */
	private int channeltype;
	/**
	 * No constructor takes netType, so it stays 0 unless setNetType is called.
	 */
	private int netType;
	private NetCallback netCallback;
	private RenControlListener renControlListener;

	/** GET 请求 */
	public NetParam(Context context, String url, BaseHandler beanHandler, Handler netHandler, int result) {
		// Delegates to the POST constructor, which sets channeltype 2, then overrides it with 1;
		// postCon stays null.
		this(context, url, null, beanHandler, netHandler, result);
		this.channeltype = 1;
	}

	/** 表单 POST 请求 */
	public NetParam(Context context, String url, String postCon, BaseHandler beanHandler, Handler netHandler, int result) {
		this.context = context;
		this.url = url;
		this.postCon = postCon;
		this.beanHandler = beanHandler;
		this.netHandler = netHandler;
		this.result = result;
		this.channeltype = 2;
	}

	/** 字节请求，结果交给 NetCallback */
	public NetParam(Context context, String url, NetCallback netCallback, int result) {
		this.context = context;
		this.url = url;
		this.netCallback = netCallback;
		// beanHandler and netHandler stay null here, and NetConnect picks ByteThread because
		// netCallback is set.
		this.result = result;
	}

	/** 字节请求，结果交给 RenControlListener */
	public NetParam(Context context, String url, RenControlListener renControlListener, int result) {
		this.context = context;
		this.url = url;
		this.renControlListener = renControlListener;
		this.result = result;
	}

	public Context getContext() {
		return context;
	}

	public String getUrl() {
		return url;
	}

	public String getPostCon() {
		return postCon;
	}

	public BaseHandler getBeanHandler() {
		return beanHandler;
	}

	public Handler getNetHandler() {
		return netHandler;
	}

	public int getResult() {
		return result;
	}

	public int getChanneltype() {
		return channeltype;
	}

	public int getNetType() {
		return netType;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

	public NetCallback getNetCallback() {
		return netCallback;
	}

	public RenControlListener getRenControlListener() {
		return renControlListener;
	}
}
