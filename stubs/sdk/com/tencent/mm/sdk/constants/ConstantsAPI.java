// Stand-in for the WeChat open SDK: the package, action and extras keys of the intents exchanged with WeChat.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
	public static final String WX_PACKAGE = "com.tencent.mm";
	/** 发给微信的请求 */
	public static final String ACTION_SEND_REQ = "com.tencent.mm.sdk.action.SEND_REQ";
	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

	public static final String KEY_APP_ID = "_wxapi_appid";
	public static final String KEY_APP_PACKAGE = "_wxapi_app_package";
	public static final String KEY_TYPE = "_wxapi_command_type";
	public static final String KEY_TRANSACTION = "_wxapi_transaction";
	public static final String KEY_SCENE = "_wxapi_scene";
	public static final String KEY_TITLE = "_wxobject_title";
	public static final String KEY_DESCRIPTION = "_wxobject_description";
	public static final String KEY_WEBPAGE_URL = "_wxwebpageobject_webpageUrl";
	public static final String KEY_THUMB_DATA = "_wxobject_thumbdata";
	/** 微信返回的结果 */
	public static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
	public static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";
}
