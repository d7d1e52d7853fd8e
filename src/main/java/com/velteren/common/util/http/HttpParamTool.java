/*
 * Builds request URLs by appending UTF-8 encoded parameters. Both getResultUrl forms end in
 * addCommonParams. It appends agentId and agentValue when they are not blank, and a time in
 * milliseconds corrected by the server offset that AgentGetThread records.
 */
package com.velteren.common.util.http;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.StringTool;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求地址参数工具
 */
public class HttpParamTool {
	/** 是否已取得与服务器的时间差 */
	public static boolean S_TIME_DIFFERENCE_GET = false;
	/** 服务器时间减本地时间（毫秒） */
	public static long S_timeDifference = 0;

	/**
	 * 给url加上一个参数，值按 UTF-8 编码
	 */
	public static String addParamToUrl(String url, String key, Object value) {
		String encoded;
		try {
			encoded = URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
		} catch (Exception e) {
			encoded = "";
		}
		// The separator is ? for the first parameter and & after that. For example,
		// addParamToUrl("/a", "k", "x y") gives "/a?k=x+y".
		return url + (url.contains("?") ? "&" : "?") + key + "=" + encoded;
	}

	/**
	 * 加上参数表与公共参数
	 */
	public static String getResultUrl(String url, Map<String, Object> params) {
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				url = addParamToUrl(url, entry.getKey(), entry.getValue());
			}
		}
		return addCommonParams(url);
	}

	/**
	 * 加上请求类型与公共参数
	 */
	public static String getResultUrl(String url, int type) {
		return addCommonParams(addParamToUrl(url, "type", type));
	}

	/**
	 * 公共参数：渠道号、agent、按服务器时间校正的时间
	 */
	private static String addCommonParams(String url) {
		if (StringTool.isNotNull(AcpConfig.S_agentId)) {
			url = addParamToUrl(url, "agentId", AcpConfig.S_agentId);
		}
		if (StringTool.isNotNull(AcpConfig.S_agentValue)) {
			url = addParamToUrl(url, "agentValue", AcpConfig.S_agentValue);
		}
		// Until the offset has been fetched, the local time is sent unchanged.
		return addParamToUrl(url, "time", System.currentTimeMillis() + (S_TIME_DIFFERENCE_GET ? S_timeDifference : 0));
	}
}
