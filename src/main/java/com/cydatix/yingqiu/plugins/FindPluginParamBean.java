package com.cydatix.yingqiu.plugins;

/**
 * 插件参数（页面通过 addListener / loginListener 传入的 JSON）
 */
public class FindPluginParamBean {
	public String uuid;
	/** 渠道号 */
	public String agentId;
	public String platform;
	public String appVersion;
	/** 登录 token */
	public String token;
	public String version;
	public String apiHost;
}
