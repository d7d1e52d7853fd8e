/*
 * Login check: true only when AppData holds a user and that user's session id passes
 * StringTool.isNotNull.
 */
package com.velteren.member.util;

import com.velteren.common.domain.AppData;
import com.velteren.common.util.StringTool;

/**
 * 用户工具
 */
public class UserTool {
	/**
	 * 有会话id的用户为已登录
	 */
	public static boolean isLogin() {
		return AppData.userData != null && StringTool.isNotNull(AppData.userData.getSessionId());
	}
}
