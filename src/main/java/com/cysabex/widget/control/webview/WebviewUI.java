/*
 * Opens a screen that holds one WebView with JavaScript on. It reads the target URL and an
 * isIonicCall flag from the launching intent and loads the URL only when it is not blank.
 */
package com.cysabex.widget.control.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velteren.common.ui.BaseUI;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;

/**
 * 原生浏览器页面：显示 intent 中 url 指向的网页
 */
public class WebviewUI extends BaseUI {
	/** 是否由网页（插件）调起 */
	private boolean isIonicCall;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to false when the extra is missing; in this class the flag is only written to
		// the log.
		isIonicCall = getIntent().getBooleanExtra("isIonicCall", false);
		String url = getIntent().getStringExtra("url");
		DebugLog.logInfo("WebviewUI url:" + url + " isIonicCall:" + isIonicCall);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		if (StringTool.isNotNull(url)) {
			webView.loadUrl(url);
		}
	}
}
