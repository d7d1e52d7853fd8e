/*
 * Starts one thread per request and tracks it until it ends. addNet sends a param that has a
 * NetCallback or RenControlListener to a ByteThread, which fetches raw bytes and replies on the
 * main thread. Every other param goes to a NetHttp, whose end message on parentHandler removes it
 * from netMap. cancelAllConnect cancels each tracked NetHttp, flags each ByteThread so its result
 * is dropped, and clears both maps. Both maps are guarded by the netMap lock.
 */
package com.velteren.common.util.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velteren.common.config.AcpConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络连接管理：每个请求一个线程，完成后移除
 */
public class NetConnect {
	/** 连接超时（秒） */
	public static final int CONNNET_TIMEOUT = 30;
	/** 字节请求：连接成功 */
	public static final int NC_CONNECT_SUCCESS_LINK = 1;
	/** 字节请求：连接失败 */
	public static final int NC_CONNECT_FAIL_LINK = 2;

	/** 正在进行的请求 */
	private final Map<NetParam, NetHttp> netMap = new HashMap<NetParam, NetHttp>();
	private final Map<NetParam, ByteThread> byteMap = new HashMap<NetParam, ByteThread>();

	/** 请求结束后 NetHttp 发来 what=1，obj 为 NetParam */
	private final Handler parentHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				synchronized (netMap) {
					netMap.remove(msg.obj);
				}
			}
		}
	};

	public void addNet(NetParam netParam) {
		// A byte callback takes priority: when one is set, any BaseHandler or Handler in the param
		// is not used.
		if (netParam.getNetCallback() != null || netParam.getRenControlListener() != null) {
			ByteThread byteThread = new ByteThread(netParam);
			synchronized (netMap) {
				byteMap.put(netParam, byteThread);
			}
			byteThread.start();
			return;
		}
		NetHttp netHttp = new NetHttp(netParam);
		netHttp.setParentHandler(parentHandler);
		synchronized (netMap) {
			netMap.put(netParam, netHttp);
		}
		netHttp.start();
	}

	/**
	 * 取消所有未完成的请求，被取消的请求不再回调
	 */
	public void cancelAllConnect() {
		synchronized (netMap) {
			for (NetHttp netHttp : new ArrayList<NetHttp>(netMap.values())) {
				netHttp.cancelConnect();
			}
			for (ByteThread byteThread : byteMap.values()) {
				byteThread.isCancel = true;
			}
			netMap.clear();
			byteMap.clear();
		}
	}

	/**
	 * 取url的原始字节，结果在主线程回调
	 */
	private class ByteThread extends Thread {
		private final NetParam netParam;
		/**
		 * Set by cancelAllConnect; checked on the main thread just before the callback runs.
		 */
		private volatile boolean isCancel;

		ByteThread(NetParam netParam) {
			this.netParam = netParam;
		}

		@Override
		public void run() {
			byte[] data = null;
			int statusCode = 0;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(netParam.getUrl()).openConnection();
				if (AcpConfig.S_HTTP_HEADER_VERSION_VALUE != null) {
					conn.setRequestProperty("version", AcpConfig.S_HTTP_HEADER_VERSION_VALUE);
				}
				conn.setConnectTimeout(CONNNET_TIMEOUT * 1000);
				conn.setReadTimeout(CONNNET_TIMEOUT * 1000);
				statusCode = conn.getResponseCode();
				// Only status 200 reads the body. Any other code leaves data null, which is
				// reported as NC_CONNECT_FAIL_LINK with that status code.
				if (statusCode == 200) {
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int len;
					while ((len = is.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					is.close();
					data = out.toByteArray();
				}
			} catch (Exception e) {
				data = null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			final byte[] value = data;
			final int code = statusCode;
			// state depends on the bytes, not the status: a 200 whose read throws still reports
			// failure, with code 200.
			final int state = value != null ? NC_CONNECT_SUCCESS_LINK : NC_CONNECT_FAIL_LINK;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					synchronized (netMap) {
						// The entry is removed before the cancel check, so finished threads never
						// linger in byteMap.
						byteMap.remove(netParam);
					}
					if (isCancel) {
						return;
					}
					if (netParam.getNetCallback() != null) {
						netParam.getNetCallback().onNetback(value, netParam.getResult());
					} else {
						// The listener receives 0 for both handleDataType and dataType.
						netParam.getRenControlListener().handlerRespond(value, code, netParam.getResult(), state, 0, 0);
					}
				}
			});
		}
	}
}
