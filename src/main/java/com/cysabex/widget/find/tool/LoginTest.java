/*
 * Posts a fixed test account and password to testLogin.do as a form body. An XML handler fills a
 * LoginBean, and NetConnect delivers the result to the given handler with request code 1. The
 * request is sent as soon as the constructor runs.
 */
package com.cysabex.widget.find.tool;

import android.app.Activity;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.velteren.common.util.xml.BaseHandler;
import com.velteren.common.util.xml.BaseNetHandler;
import com.velteren.member.domain.LoginBean;

/**
 * 测试登录：结果以请求码1和LoginBean交给handler
 */
public class LoginTest {
	/** 测试账号，使用时替换 */
	private static final String S_testAccount = "YOUR_TEST_ACCOUNT";
	private static final String S_testPassword = "YOUR_TEST_PASSWORD";

	public LoginTest(Activity activity, BaseNetHandler handler) {
		String url = AcpConfig.S_serverURL + "/member/testLogin.do";
		// The values are joined into the form body without URL encoding.
		String postContent = "account=" + S_testAccount + "&password=" + S_testPassword;
		new NetConnect().addNet(new NetParam(activity, url, postContent, new LoginHandler(), handler, 1));
	}

	/**
	 * 解析登录返回的xml
	 */
	private static class LoginHandler extends BaseHandler {
		private LoginBean loginBean;

		public LoginHandler() {
			loginBean = new LoginBean();
			// Assigning loginBean to the inherited dataBean field makes both names refer to the
			// one object that setValue fills.
			dataBean = loginBean;
		}

		@Override
		protected void setValue(String name, String value) {
			// The superclass sees each name/value pair first. Only the five names below are copied
			// into loginBean; any other name is left to the superclass.
			super.setValue(name, value);
			if ("sessionId".equals(name)) {
				loginBean.setSessionId(value);
			} else if ("account".equals(name)) {
				loginBean.setAccount(value);
			} else if ("name".equals(name)) {
				loginBean.setName(value);
			} else if ("mobile".equals(name)) {
				loginBean.setMobile(value);
			} else if ("certNo".equals(name)) {
				loginBean.setCertNo(value);
			}
		}
	}
}
