/*
 * Gathers device and app identity into AcpConfig statics and chooses the server endpoints that
 * other code reads from there. setAppInfo is the entry point: it stores the application context
 * and package name, fills in the IMEI and MAC once, then calls setServerUrlByParam, which maps an
 * environment code to URLs and the debug flag. For production it also calls setDomainUrl, which
 * races two hosts through NetConnect, keeps the faster one and persists it via SharedDataTool.
 * getSecretKey separately fetches a key and, when it is valid, replaces the version header with an
 * RSA-encrypted form.
 */
package com.velteren.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.velteren.common.util.sign.RsaUtils;
import com.velteren.common.util.sign.SKeyBean;
import com.alibaba.fastjson.JSON;

/**
 * 用于存放有关于主机的工具类
 */
public class HostTool {
	
	/**
	 * A missing AcpConfig.S_fppBean gives an empty string instead of a NullPointerException;
	 * getJcgcsUuid below follows the same rule.
	 */
	public static String getJcgcsToken() {
		return AcpConfig.S_fppBean == null ? "" : AcpConfig.S_fppBean.token;
	}
	
	public static String getJcgcsUuid() {
		return AcpConfig.S_fppBean == null ? "" : AcpConfig.S_fppBean.uuid;
	}


	/**
	 * 设置一些app相关的数据 如：imei，版本号，包名 只需要在activity初始化的时候调用一次即可
	 * 
	 * @param context
	 */
	public static void setAppInfo(Context context, int isInternalVersion) {
		AcpConfig.S_applicationContext = context.getApplicationContext();
		AcpConfig.S_applicationPackageName = context.getApplicationContext().getPackageName();
		// Sets the plain version header. getSecretKey may later replace it with an encrypted
		// value, so calling setAppInfo after that resets it to plain text.
		AcpConfig.S_HTTP_HEADER_VERSION_VALUE = "lotto_" + AcpConfig.S_softVersion;
		// The IMEI and MAC are filled only while empty, so repeated calls keep the first values
		// found.
		if (!StringTool.isNotNull(AcpConfig.S_mobileImei)) {
			AcpConfig.S_mobileImei = getImei(context);
		}
		if (!StringTool.isNotNull(AcpConfig.S_macAdrs)) {
			AcpConfig.S_macAdrs = getMacAddress(context);
		}
		setServerUrlByParam(context, isInternalVersion);
	}

	/**
	 * 设置数据服务器根据版本
	 * 
	 * @param context
	 */
	public static void setServerUrlByParam(Context context, int isInternalVersion) {
		// Codes 3, 2 and 1 select test environments with debug logging on, and code 3 reuses
		// serverURL for scores. Any other value, such as 0, selects production, turns logging off
		// and starts the domain race.
		if (isInternalVersion == 3) {// project环境
			AcpConfig.S_serverURL = "http://open.project.lottery-test.example";
			AcpConfig.S_urlCydatix = "http://wap5.project.lottery-test.example";
			AcpConfig.S_serverScoreURL = AcpConfig.S_serverURL;
			AcpConfig.S_debugFlag = true;
			
		} else if (isInternalVersion == 2) {// daily环境
			AcpConfig.S_serverURL = "http://open.daily.lottery-test.example";
			AcpConfig.S_urlCydatix = "http://3g.daily.lottery-test.example";
			AcpConfig.S_serverScoreURL = "http://live.open.daily.lottery-test.example";
			AcpConfig.S_debugFlag = true;
		} else if (isInternalVersion == 1) {// beta环境
			AcpConfig.S_serverURL = "http://beta.open.lottery-test.example";
			AcpConfig.S_urlCydatix = "http://3g.beta.lottery-test.example";
			AcpConfig.S_serverScoreURL = "http://live.open.beta.lottery-test.example";
			AcpConfig.S_debugFlag = true;
		} else{
			AcpConfig.S_serverURL = "http://open.lottery.example";
			AcpConfig.S_urlCydatix = "http://m.lottery.example";
			AcpConfig.S_serverScoreURL = "http://live.open.lottery.example";
			AcpConfig.S_debugFlag = false;
			setDomainUrl(context);
		}
	}
	
	public static void getSecretKey(Context context) {
		// The Handler is bound to the calling thread's Looper, so this must run on a thread that
		// has one; only the message with what == 10 is handled.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 10) {
					try {
						BaseBean bean = (BaseBean) (msg.obj);
						
						SKeyBean sKeyBean = JSON.parseObject(bean.getRespMesg(), SKeyBean.class);
						
						// The key is applied only when respCode is "0000", isrsa is "1" and key is
						// non-empty; otherwise the header is left unchanged.
						if (sKeyBean != null && sKeyBean.ro != null 
								&&"0000".equals(sKeyBean.ro.respCode) 
								&& "1".equals(sKeyBean.isrsa)
								&& StringTool.isNotNull(sKeyBean.key)) {
							RsaUtils.RsaPublicKey = sKeyBean.key;
							AcpConfig.S_HTTP_HEADER_VERSION_VALUE = RsaUtils.encryptByPublicKey(
									"lotto_" + AcpConfig.S_softVersion, RsaUtils.RsaPublicKey);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// The request id 10 passed here comes back as the msg.what that the handler checks.
		NetParam netParam = new NetParam(context, SKeyBean.getKeyUrl(),SKeyBean.getPostKeyUrl(), null, handler, 10);
		NetConnect netConnect = new NetConnect();
		netConnect.addNet(netParam);
	}

	/**
	 * 同时请求两个域名，选用响应较快的一个并保存
	 */
	public static void setDomainUrl(Context context) {
		// A previously saved winner is used right away, so requests have a host before the race
		// ends; the race result then overwrites it.
		if (StringTool.isNotNull(SharedDataTool.getSharedData(context, "serverURL")))
			AcpConfig.S_serverURL = SharedDataTool.getSharedData(context, "serverURL");
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					BaseBean bean = (BaseBean) (msg.obj);
					String string = bean.getRespMesg();
					// A response counts only if its body contains "success"; a host that fails
					// does not change the choice.
					if (string != null&&string.contains("success")) {
						S_end1 = System.currentTimeMillis();
						// Example: host 1 starts at 0 and answers at 300 ms, while host 2 already
						// answered in 200 ms, so 200 < 300 and host 2's URLs are kept. If host 2
						// has no recorded end time (0), host 1 wins.
						if (S_end2>0&&(S_end2-S_time2)<(S_end1-S_time1)) {
							AcpConfig.S_serverURL = "http://mobile.lottery.example";
							AcpConfig.S_serverScoreURL = "http://live.mobile.lottery.example";
						} else {
							AcpConfig.S_serverURL = "http://open.lottery.example";
							AcpConfig.S_serverScoreURL = "http://live.open.lottery.example";
						}
						SharedDataTool.setSharedData(context, "serverURL", AcpConfig.S_serverURL);
					}
				} else if (msg.what == 2) {
					BaseBean bean = (BaseBean) (msg.obj);
					String string = bean.getRespMesg();
					if (string != null&&string.contains("success")) {
						S_end2 = System.currentTimeMillis();
						// Mirrors the branch above with the roles swapped, so whichever reply
						// arrives second compares both durations and settles the final choice.
						if (S_end1>0&&(S_end1-S_time1)<(S_end2-S_time2)) {
							AcpConfig.S_serverURL = "http://open.lottery.example";
							AcpConfig.S_serverScoreURL = "http://live.open.lottery.example";
						} else {
							AcpConfig.S_serverURL = "http://mobile.lottery.example";
							AcpConfig.S_serverScoreURL = "http://live.mobile.lottery.example";
						}
						SharedDataTool.setSharedData(context, "serverURL", AcpConfig.S_serverURL);
					}
				}
			}
		};
		NetConnect client = new NetConnect();
		// Start times are recorded just before each request is queued, in the statics shared by
		// both handler branches.
		S_time1 = System.currentTimeMillis();
		client.addNet(new NetParam(context, "http://open.lottery.example", null, handler, 1));
		S_time2 = System.currentTimeMillis();
		client.addNet(new NetParam(context, "http://mobile.lottery.example", null, handler, 2));
	}

	/**
	 * Start (time) and answer (end) timestamps in milliseconds for the two raced hosts; an end
	 * time of 0 is read as not answered.
	 */
	public static long S_time1,S_time2,S_end1,S_end2; 

	/**
	 * 获取手机imei号
	 * 
	 * @param context
	 * @return
	 */
	public static String getImei(Context context) {
		String imei = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId() == null ? "" : tm.getDeviceId();
		// An empty ID, or one containing nine zeros in a row, is treated as invalid and replaced
		// by the Wi-Fi MAC with its colons removed, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff.
		if (imei.length() == 0 || imei.contains("000000000")) {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				String mac = info.getMacAddress();
				if (mac != null) {
					String[] macS = mac.split(":");
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < macS.length; i++) {
						sb.append(macS[i]);
					}
					imei = sb.toString();
				}
			}
		}
		// This is the final fallback, used when neither the telephony ID nor the MAC produced any
		// text.
		if (!StringTool.isNotNull(imei)) {
			imei = UUIDTool.getUUID(context);
		}
		return imei;
	}

	/**
	 * 获取无线网卡的mac地址
	 * 
	 * @param context
	 * @return 返回空串则为不支持
	 */
	public static String getMacAddress(Context context) {
		String mac = "";
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// An empty string means no Wi-Fi info or MAC address was available.
		if (info != null && info.getMacAddress() != null) {
			mac = info.getMacAddress();
		}
		return mac;
	}

	/**
	 * 判断设置是否有联网
	 * 
	 * @return
	 */
	public static boolean checkContected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		boolean onLine = false;
		// A connection that is still being set up also counts as online, so true does not mean
		// traffic can flow yet.
		if (info != null && info.isConnectedOrConnecting()) {
			onLine = true;
		}
		return onLine;
	}

}
