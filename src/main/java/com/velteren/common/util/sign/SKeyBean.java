/*
 * Holds a key sent by the server, where isrsa picks RSA, and builds the URL and POST body used to
 * fetch that key from the server set in AcpConfig.
 */
package com.velteren.common.util.sign;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.Ro;

/**
 * 服务器下发的密钥
 */
public class SKeyBean {
	public Ro ro;
	/** 为 "1" 时使用 RSA */
	public String isrsa;
	public String key;

	public static String getKeyUrl() {
		return AcpConfig.S_serverURL + "/sys/getSecretKey.do";
	}

	/** 取密钥请求的 POST 内容 */
	public static String getPostKeyUrl() {
		return "platform=android&softVersion=" + AcpConfig.S_softVersion;
	}
}
