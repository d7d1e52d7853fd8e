package com.cydatix.yingqiu.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cysabex.widget.control.webview.WebviewUI;
import com.cysabex.widget.find.tool.FindTool;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.UiTool;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CydatixClient extends CordovaPlugin {

	private static final String ACTION_GETLASTINTENT = "getLastIntent";
	private static final String ACTION_CHECKINTENT = "checkIntent";
	private static final String ACTION_CLEARINTENT = "clearIntent";
	private String lastIntentString = null;
	private boolean resetIntent;
	private final String ACTION_ADDLISTENER = "addListener";
	private final String ACTION_LOGINLISTENER = "loginListener";
	private final String ACTION_EXIT = "exitApp";
	private final String OPEN_BROWSER = "openBrowser";
	private final String OPEN_SYSTEM_BROWSER = "openSystemBrowser";
	private final String COPY_TO_PASTE_BOARD = "copyToPasteBoard";
	public static CallbackContext mCordovaCallBack;

	public CydatixClient() {
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.resetIntent = this.preferences.getBoolean("resetIntent", false)
				|| this.preferences.getBoolean(
						"CustomURLSchemePluginClearsAndroidIntent", false);
	}

	@Override
	public boolean execute(String action, JSONArray json, CallbackContext cb)
			throws JSONException {
		DebugLog.logInfo("action= " + action + "      json = " + json.toString());
		if (mCordovaCallBack == null && ACTION_ADDLISTENER.equals(action)) {
			mCordovaCallBack = cb;
		}

		Activity activity = this.cordova.getActivity();
		if (ACTION_ADDLISTENER.equals(action)) {
			FindTool.initJcgcsSet(activity, json);
			return true;
		} else if (ACTION_LOGINLISTENER.equals(action)) {
			FindTool.loginByJcgscToken(activity, json);
			return true;
		} else if (OPEN_BROWSER.equals(action)) {
			openNativeWeb(json);
		} else if (OPEN_SYSTEM_BROWSER.equals(action)) {
			openSystemWeb(json);
		} else if (COPY_TO_PASTE_BOARD.equals(action)) {
			JSONObject jsonObject = json.getJSONObject(0);
			String copyInfo = jsonObject.getString("copyInfo");
			UiTool.copyToClipboard(activity, copyInfo);
			cb.success();
			return true;
		} else if (ACTION_EXIT.equals(action)) {
			FindTool.exitByJcgscAction();
			return true;
		} else if (ACTION_CLEARINTENT.equalsIgnoreCase(action)) {
			CordovaActivity cordovaActivity = (CordovaActivity) webView.getContext();
			Intent intent = cordovaActivity.getIntent();
			if (this.resetIntent) {
				intent.setData(null);
			}
			return true;
		} else if (ACTION_CHECKINTENT.equalsIgnoreCase(action)) {
			CordovaActivity cordovaActivity = (CordovaActivity) webView.getContext();
			Intent intent = cordovaActivity.getIntent();
			String intentString = intent.getDataString();
			if (intentString != null && intent.getScheme() != null)
			{
				this.lastIntentString = intentString;
				cb.sendPluginResult(new PluginResult(PluginResult.Status.OK, intent.getDataString()));
			}
			else
			{
				cb.error("App was not started via the launchmyapp URL scheme. Ignoring this errorcallback is the best approach.");
			}
			return true;
		} else if (ACTION_GETLASTINTENT.equalsIgnoreCase(action)) {
			if (this.lastIntentString != null) {
				cb.sendPluginResult(new PluginResult(PluginResult.Status.OK, this.lastIntentString));
			}
			else
			{
				cb.error("No intent received so far.");
			}
			return true;
		} else {
			cb.error("This plugin only responds to the checkIntent action.");
			return false;
		}

		return true;
	}

	/**
	 * 原生打开h5页面
	 */
	public static void nativeOpenH5(String params) {
		try {
			JSONObject viewObject = new JSONObject();
			viewObject.put("name", "url");
			viewObject.put("url", params);
			JSONObject result = new JSONObject();
			result.put("type", "viewChange");
			result.put("view", viewObject);
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
			pluginResult.setKeepCallback(true);
			mCordovaCallBack.sendPluginResult(pluginResult);
			DebugLog.logInfo("action= 回调成功" + "   " + result.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openSystemWeb(JSONArray params) {
		try {
			JSONObject jsonObject = params.getJSONObject(0);
			String url = jsonObject.getString("url");
			DebugLog.logInfo("打开系统浏览器：" + url);
			Uri mUri = Uri.parse(url);
			Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
			cordova.getActivity().startActivity(mIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void openNativeWeb(JSONArray params) {
		try {
			JSONObject jsonObject = params.getJSONObject(0);
			String url = jsonObject.getString("url");
			DebugLog.logInfo("打开native的webview" + url);
			Intent intent = new Intent();
			intent.putExtra("isIonicCall", true);
			intent.putExtra("url", url);
			intent.setClass(cordova.getActivity(), WebviewUI.class);
			cordova.getActivity().startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    @Override
    public void onNewIntent(Intent intent)
    {
        String intentString = intent.getDataString();
        if (intentString != null && intent.getScheme() != null) {
            if (this.resetIntent) {
                intent.setData(null);
            }
            try {
                // This code will escape the URL such that it can be applied as a call to handleOpenURL
                StringWriter writer = new StringWriter(intentString.length() * 2);
                escapeJavaStyleString(writer, intentString, true, false);
                webView.loadUrl("javascript:handleOpenURL(\'" + writer.toString() + "\');");
            } catch (IOException e) {
            }
        }
    }
	private static void escapeJavaStyleString(Writer out, String s,
			boolean escapeSingleQuotes, boolean escapeForwardSlash)
			throws IOException {
		if (out == null) {
			throw new IllegalArgumentException("The Writer must not be null");
		} else if (s == null) {
			return;
		} else {
			int sz = s.length();

			for (int i = 0; i < sz; ++i) {
				char ch = s.charAt(i);
				if (ch > 4095) {
					out.write("\\u" + hex(ch));
				} else if (ch > 255) {
					out.write("\\u0" + hex(ch));
				} else if (ch > 127) {
					out.write("\\u00" + hex(ch));
				} else if (ch < 32) {
					switch (ch) {
					case '\b':
						out.write('\\');
						out.write('b');
						break;
					case '\t':
						out.write('\\');
						out.write('t');
						break;
					case '\n':
						out.write('\\');
						out.write('n');
						break;
					case '\u000b':
					default:
						if (ch > 15) {
							out.write("\\u00" + hex(ch));
						} else {
							out.write("\\u000" + hex(ch));
						}
						break;
					case '\f':
						out.write('\\');
						out.write('f');
						break;
					case '\r':
						out.write('\\');
						out.write('r');
					}
				} else {
					switch (ch) {
					case '\"':
						out.write('\\');
						out.write('"');
						break;
					case '\'':
						if (escapeSingleQuotes) {
							out.write('\\');
						}

						out.write('\'');
						break;
					case '/':
						if (escapeForwardSlash) {
							out.write('\\');
						}

						out.write('/');
						break;
					case '\\':
						out.write('\\');
						out.write('\\');
						break;
					default:
						out.write(ch);
					}
				}
			}

		}
	}

	private static String hex(char ch) {
		return Integer.toHexString(ch).toUpperCase(Locale.ENGLISH);
	}

}
