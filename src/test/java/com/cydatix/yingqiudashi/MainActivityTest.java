/*
 * Starts MainActivity under Robolectric with HTTP routed through a local LotteryServer. It checks
 * what start-up leaves behind: the page loaded in Cordova's web view, the CydatixClient plug-in
 * registered, and the HTTP header version in AcpConfig.
 */
package com.cydatix.yingqiudashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydatix.yingqiu.plugins.CydatixClient;
import com.velteren.common.config.AcpConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stub.LotteryServer;

/** The start: MainActivity under Robolectric with the stand-in server (README's start command). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startLoadsConfigPageAndPlugin() throws Exception {
		LotteryServer server = new LotteryServer(0, new File("stubs/server/data"));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// try/finally clears the proxy properties and stops the server even when an assertion
		// fails, because the properties are JVM-wide and would reach later tests.
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// appView and pluginEntries are private to CordovaActivity, so they are read through
			// field().
			CordovaWebView appView = (CordovaWebView) field("appView").get(activity);
			@SuppressWarnings("unchecked")
			List<PluginEntry> entries = (List<PluginEntry>) field("pluginEntries").get(activity);
			String page = ((ShadowWebView) org.robolectric.shadow.api.Shadow.extract(appView.getView())).getLastLoadedUrl();
			// Prints the loaded page and each service-to-class entry so start-up can be inspected
			// in the test output.
			System.out.println("Cordova loaded: " + page);
			for (PluginEntry entry : entries) {
				System.out.println("Plug-in registered: " + entry.service + " -> " + entry.pluginClass);
			}
			assertEquals("file:///android_asset/www/index.html", page);
			assertTrue(appView.getPluginManager().getPlugin("CydatixClient") instanceof CydatixClient);
			// The version must already be set once setup() returns.
			assertEquals("lotto_7.3.0", AcpConfig.S_HTTP_HEADER_VERSION_VALUE);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop();
		}
	}

	/**
	 * Looks the field up on CordovaActivity, not MainActivity, because getDeclaredField only finds
	 * fields declared by that exact class.
	 */
	private static Field field(String name) throws Exception {
		Field f = CordovaActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
