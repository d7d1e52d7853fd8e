/*
 * Holds member data as one nested User with sid, account, name, phone and certNo strings.
 */
package com.cysabex.widget.find.domain.common;

/**
 * 通过 token 查询的会员信息
 */
public class CydatixLoginBean {
	public User user;

	public static class User {
		public String sid;
		public String account;
		public String name;
		public String phone;
		public String certNo;
	}
}
