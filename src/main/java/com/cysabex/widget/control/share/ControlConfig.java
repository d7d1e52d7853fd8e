package com.cysabex.widget.control.share;

/**
 * 分享配置
 */
public class ControlConfig {
	/** 第三方分享是否成功 */
	public static boolean S_isShareSuccess = false;
	/** 最近一次选择的分享平台 ShareTool.G_wxhy ... G_qzone */
	public static int S_shareType;
	/** 分享统计地址 */
	public static String S_shareRecordUrl = "/sns/core/shareRecord.do";
}
