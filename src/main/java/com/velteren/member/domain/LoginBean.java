/*
 * Plain holder for a logged-in user's session id, account, name, mobile and certificate number,
 * with a getter and setter for each.
 */
package com.velteren.member.domain;

import com.velteren.common.domain.BaseBean;

/**
 * 登录用户信息
 */
public class LoginBean extends BaseBean {
	/**
	 * UserTool counts the user as logged in only when this value passes StringTool.isNotNull.
	 */
	private String sessionId;
	private String account;
	private String name;
	private String mobile;
	private String certNo;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCertNo() {
		return certNo;
	}

	public void setCertNo(String certNo) {
		this.certNo = certNo;
	}
}
