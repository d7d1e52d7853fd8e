/*
 * Fetches the agent value and server time from getAgent.do for the current agentId. The thread
 * only builds the request and hands it to NetConnect; the reply is parsed in a Handler on the main
 * looper. On respCode "0000" with a non-blank agentValue, it stores the value in AcpConfig,
 * records the server time offset in HttpParamTool, notifies the caller's handler and broadcasts
 * S_intent_getAgentValue. S_stopAllThread is checked both before sending and when the reply
 * arrives.
 */
package com.cysabex.widget.find.tool;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.LocalLocalReceiverTool;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 获取agent与服务器时间的线程
 */
public class AgentGetThread extends Thread {
	private Activity activity;
	/** 获取成功后通知的handler，what=1，obj为agent */
	private Handler handler;

	public AgentGetThread(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void run() {
		if (FindTool.S_stopAllThread) {
			return;
		}
		// 结果在主线程处理
		Handler resultHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 1 || FindTool.S_stopAllThread) {
					return;
				}
				try {
					BaseBean bean = (BaseBean) msg.obj;
					if ("0000".equals(bean.ro.respCode)) {
						JSONObject json = JSON.parseObject(bean.respMesg);
						String agentValue = json.getString("agentValue");
						if (StringTool.isNotNull(agentValue)) {
							AcpConfig.S_agentValue = agentValue;
							// The offset is server minus local time. For example, a server 1000 ms
							// ahead gives 1000, which addCommonParams then adds to every later
							// time parameter.
							HttpParamTool.S_timeDifference = json.getLongValue("serverTime") - System.currentTimeMillis();
							HttpParamTool.S_TIME_DIFFERENCE_GET = true;
							DebugLog.logInfo("agent获取成功:" + agentValue);
							if (handler != null) {
								handler.obtainMessage(1, agentValue).sendToTarget();
							}
							LocalLocalReceiverTool.notifyRegisMsg(activity, FindTool.S_intent_getAgentValue);
						}
					} else {
						DebugLog.logInfo("agent获取失败:" + bean.ro.respMesg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		String url = HttpParamTool.addParamToUrl(AcpConfig.S_serverURL + "/sys/getAgent.do", "agentId", AcpConfig.S_agentId);
		// The five-argument NetParam makes a GET with no XML parser. Its result 1 becomes the
		// msg.what that handleMessage checks.
		new NetConnect().addNet(new NetParam(activity, url, null, resultHandler, 1));
	}
}
