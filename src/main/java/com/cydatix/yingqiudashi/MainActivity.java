package com.cydatix.yingqiudashi;

import android.os.Bundle;

import com.velteren.common.util.HostTool;

import org.apache.cordova.CordovaActivity;

/**
 * 启动页：Cordova 容器，加载 config.xml 中的起始页
 */
public class MainActivity extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 0 为正式环境
		HostTool.setAppInfo(this, 0);
		loadUrl(launchUrl);
	}
}
