/*
 * Starts the app as a Cordova container. On create it registers app info through HostTool and
 * loads the start page. Activity results go to the superclass first, then to ShareTool.
 */
package com.cydatix.yingqiudashi;

import android.content.Intent;
import android.os.Bundle;

import com.cysabex.widget.control.share.ShareTool;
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
		// launchUrl is a CordovaActivity field that super.onCreate fills from config.xml, so this
		// call must come after that line.
		loadUrl(launchUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 分享（QQ、QQ空间、微博）的结果交给 ShareTool
		ShareTool.authorizeCallBack(requestCode, resultCode, intent);
	}
}
