/*
 * Holds process-wide mutable settings in static fields: channel and agent values, plugin
 * parameters, the application context, device and screen data, and server addresses. Other classes
 * read them directly. For example, HttpParamTool appends S_agentId and S_agentValue to request
 * URLs, and NetConnect sends S_HTTP_HEADER_VERSION_VALUE as the version header.
 */
package com.velteren.common.config;

import android.content.Context;

import com.cydatix.yingqiu.plugins.FindPluginParamBean;

import java.util.HashSet;
import java.util.Set;

/**
 * 全局配置：进程内共享的静态参数
 */
public class AcpConfig {
	/** 是否打印日志 */
	public static boolean S_debugFlag = false;
	/** 渠道号 */
	public static String S_agentId;
	/** 服务端生成的agent */
	public static String S_agentValue;
	/** 插件参数 */
	public static FindPluginParamBean S_fppBean;
	public static Context S_applicationContext;
	public static String S_applicationPackageName;
	/** 请求头 version 的值 */
	public static String S_HTTP_HEADER_VERSION_VALUE;
	/** 软件版本 */
	public static String S_softVersion = "7.3.0";
	public static String S_mobileImei;
	public static String S_macAdrs;
	/** 数据服务器 */
	public static String S_serverURL;
	/** 网页地址 */
	public static String S_urlCydatix;
	/** 比分服务器 */
	public static String S_serverScoreURL;
	public static int S_scrWidth;
	public static int S_scrHeight;
	public static int S_scrDensity;
	/** 分享链接中需要去掉的参数 */
	public static Set<String> G_excludeParamsSet = new HashSet<String>();
	static {
		// Entries keep the leading & and trailing =, as in "&token=".
		G_excludeParamsSet.add("&token=");
	}
}
