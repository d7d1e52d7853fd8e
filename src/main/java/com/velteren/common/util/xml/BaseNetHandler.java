/*
 * Android Handler on the main looper. Every message runs handleFirst, and only messages whose obj
 * is a BaseBean then go to handleBean with their what code.
 */
package com.velteren.common.util.xml;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velteren.common.domain.BaseBean;

/**
 * 网络结果的处理基类：每个消息先调用 handleFirst，结果为 BaseBean 时交给 handleBean；999 为请求失败
 */
public abstract class BaseNetHandler extends Handler {
	protected Activity context;

	public BaseNetHandler(Activity context) {
		// Using the main looper makes both hooks run on the UI thread, whichever thread builds the
		// handler.
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		handleFirst();
		if (msg.obj instanceof BaseBean) {
			handleBean(msg.what, (BaseBean) msg.obj);
		}
	}

	/** 每个结果到达时先执行，如关闭等待框 */
	public abstract void handleFirst();

	/** 处理请求结果 */
	public abstract void handleBean(int what, BaseBean bean);
}
