package com.velteren.common.domain;

import android.app.Activity;

import com.velteren.member.domain.LoginBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用运行时数据
 */
public class AppData {
	/** 打开的页面 */
	public static List<Activity> activityList = new ArrayList<Activity>();
	/** 登录用户 */
	public static LoginBean userData;
}
