/*
 * Runs one HTTP request on its own thread, as described by a NetParam, and reports the outcome to
 * the NetParam's handler as a Message. run calls getNetData, which first checks whether a
 * non-Wi-Fi network has a default proxy, then opens a GET, a form POST or a JSON POST connection
 * according to the channel type, and reads the reply either as text or as a bitmap. Text replies
 * become a BaseBean, built either by a SAX handler for RSS or from the JSON "ro" fields; each
 * failure path sends what code 999. The connection, the read text and the RSS stream live in
 * fields shared by these steps, and cancelConnect sets a volatile flag and closes them, after
 * which no message is sent.
 */
package com.velteren.common.util.net;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.domain.Ro;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.HostTool;
import com.velteren.common.util.xml.BaseHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;

public class NetHttp extends Thread {
	
	private NetParam netParam;

	private BaseBean bean;
	
	private Handler parentHandler; //回调父Handler
	
	private HttpURLConnection httpconnection;

	/**
	 * Network type code for a direct connection; it is also the fallback when no proxy is found.
	 */
	private final int WIFIAndCMNET = 1;

	/**
	 * Network type code for requests routed through the default proxy in proxyHost and proxyPort.
	 */
	private final int CMWAP = 2;

	/**
	 * Filled by getNetTyle only on a non-Wi-Fi network, and read by getAgentURL when building the
	 * proxied URL.
	 */
	private String proxyHost;

	private int proxyPort;
	// 当前连接链接内容
	private String content;

	/**
	 * Set only when a bean handler exists and the reply holds an RSS tag; parser consumes it and
	 * closeBais releases it.
	 */
	private ByteArrayInputStream resultStream;

	private final String TAG = "AcpNet";

	/**
	 * Volatile so that a cancel from another thread is seen by the worker; once it is set,
	 * notifyUI sends nothing.
	 */
	private volatile boolean isCancel = false;

	public NetHttp(NetParam netParam) {
		this.netParam = netParam;
	}	

	
	public void run() {
		try {
			getNetData();
		} catch (Exception e) {
			e.printStackTrace();
			// Any unchecked exception from the request is still reported to the handler as failure
			// code 999.
			notifyUI(999, null);
		}
	}		
	
	public void getNetData() {
		
		//修改了netType，不能删除
		netParam.setNetType(getNetTyle());
		// Channel types 1 and 3 use GET, 2 a form POST and 4 a JSON POST; any other value leaves
		// flag false and ends in 999.
		boolean flag = false;
		if (netParam.getChanneltype() == 1 ||
				netParam.getChanneltype() == 3) {
			flag = get();
		} else if (netParam.getChanneltype() == 2) {
			flag = post();
		} else if (netParam.getChanneltype() == 4) {
			flag = newPost();
		}
		
		//reslut 为需要返回的处理结果标志
		if (flag && (netParam.getChanneltype() == 1 ||
				netParam.getChanneltype() == 2 ||
				netParam.getChanneltype() == 4)) {
			// Type 3 GETs skip this text read and go to the image branch below.
			flag = getNetContent();
			if (!flag) {
				notifyUI(999, null);
				return ;
			} else {
				//flag状态下的重新判断
				if (isCancel) {
					// A reply that arrives after a cancel is dropped without any message.
					return;
				}
				// When flag is true and a handler is set, getNetContent has already built
				// resultStream, because without an RSS tag it returns false.
				if (netParam.getBeanHandler() == null) {
					bean = new BaseBean();
					setRoValueByJson(bean, content);
					bean.setRespMesg(content);
				} else {
					bean = parser(resultStream, netParam.getBeanHandler());
					closeBais();
				}
				notifyUI(netParam.getResult(), bean);
				return ;
			}
			
		} else if (flag && netParam.getChanneltype() == 3) {
			bean = new BaseBean();
			bean.setObj(getNetImage());
			if (bean.getObj() != null) {
				DebugLog.logOnFile(TAG, "%s", netParam.getUrl() + "\r\n" + "---IMG OK--");
				notifyUI(netParam.getResult(), bean);
				return ;
			} else {
				DebugLog.logOnFile(TAG, "%s", netParam.getUrl() + "\r\n" + "---IMG fail--");
			}
		} 
		// Reached when the request could not be made, when the channel type is unknown, or when
		// the image fails to decode.
		notifyUI(999, null);
	}	
	
	/***
	 * 解析util
	 * @param is
	 * @param dataHandler
	 * @return
	 */
	public BaseBean parser(InputStream is, BaseHandler dataHandler) {
		// 获取实例
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// 禁止解析外部实体
		try {
			// Turns off external entities; a factory that lacks either feature throws, and that is
			// ignored.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		try {
			factory.newSAXParser().parse(is, dataHandler);
		} catch (Exception e) {
			DebugLog.logOnFile(TAG, "%s", "---parser fail--");
		}
		// Parse errors are only logged, so the result is whatever the handler's getDataBean
		// returns at that point.
		return dataHandler.getDataBean();
	}		

	/**
	 * 发送消息给UI
	 * @param result
	 * @param bean
	 */
	public void notifyUI(int result, BaseBean bean) {
		if (isCancel) {
			return;
		}
		Message msg = new Message();
		// what carries either the caller's result code or 999; a non-null bean is stamped with the
		// request URL before it is sent.
		msg.what = result;
		if (bean != null) {
			bean.url = netParam.getUrl();
			msg.obj = bean;
		}
		netParam.getNetHandler().sendMessage(msg);
		
		// If a parent handler is set, it gets what=1 with the NetParam after every delivered
		// message, success or failure.
		if (parentHandler != null) {
			Message parentMsg = new Message();
			parentMsg.what = 1;
			parentMsg.obj = netParam;
			parentHandler.sendMessage(parentMsg);
		}		
		
	}	
	
	private boolean get() {
		boolean ret = true;
		try {
			// On a proxied network the request goes to the proxy address, and the real host
			// travels in X-Online-Host.
			if (netParam.getNetType() == WIFIAndCMNET) {
				httpconnection = (HttpURLConnection) (new URL(netParam.getUrl()))
						.openConnection();
			} else {
				httpconnection = (HttpURLConnection) (new URL(getAgentURL(netParam.getUrl())))
						.openConnection();
				httpconnection.setRequestProperty("X-Online-Host",
						getDomain(netParam.getUrl()));
			}
			// 加入版本号
			addHeaderVersion();
			httpconnection.setUseCaches(false);
			httpconnection.setRequestMethod("GET");
			// CONNNET_TIMEOUT is multiplied by 1000 because HttpURLConnection takes its timeouts
			// in milliseconds.
			httpconnection.setConnectTimeout(NetConnect.CONNNET_TIMEOUT * 1000);
			httpconnection.setReadTimeout(NetConnect.CONNNET_TIMEOUT * 1000);
			httpconnection.connect();
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
	
	
	private boolean getNetContent() {
		boolean ret = true;
		InputStream is = null;
		StringBuffer buffer = new StringBuffer();
		String line = null;
		BufferedReader reader = null;

		try {
			is = httpconnection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is));
			// readLine drops line breaks, so a multi-line reply is joined into one line before
			// replaceHtmls turns br tags into newlines.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			content = buffer.toString();
			content = replaceHtmls(content);
			// The success rules are these: with a handler the reply must contain "<rss version";
			// without one it must contain "respCode", except on channel 4, where any body is
			// accepted.
			if (netParam.getBeanHandler() != null 
					&& content.indexOf("<rss version") >= 0) {
				resultStream = new ByteArrayInputStream(content.getBytes());
			} else if (netParam.getBeanHandler() == null && content.indexOf("respCode") >= 0) {
				// json协议要含有respCode字段，才算请求成功
				ret = true;
			} else if (netParam.getBeanHandler() == null
					&& netParam.getChanneltype() == 4) {
				ret = true;
			} else {
				ret = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
			// The connection is closed after reading in every case, so the later steps work only
			// from content or resultStream.
			closeConnection();
		}
		DebugLog.logOnFile(TAG, "%s", netParam.getUrl() + "\r\n" + content);
		return ret;
	}	
	
	private String replaceHtmls(String source) {

		String str = null;
		if (source.indexOf("<br/>") >= 0) {
			str = source.replaceAll("<br/>", "\n");
		} else {
			str = source;
		}
		if (str.indexOf("<br />") >= 0) {
			str = str.replaceAll("<br />", "\n");
		}
		
		// Strips paragraph tags such as "<p>", "</P>" and "<p/>".
		str = str.replaceAll("</?[p|P]/?>", "");
		
		return str;
	}	
	
	
	private String getAgentURL(String url) {
		int firstSplit = url.indexOf("/", 8) + 1;
		return "http://" + proxyHost + ":" + proxyPort + "/"
				+ url.substring(firstSplit);
	}
	
	private String getDomain(String agentUrl) {

		int start = agentUrl.indexOf("://") + 3;
		return agentUrl.substring(start, agentUrl.indexOf("/", start));
	}	
	
	private boolean post() {
		boolean ret = false;
		try {
			if (netParam.getNetType() == WIFIAndCMNET) {
				httpconnection = (HttpURLConnection) (new URL(netParam.getUrl()))
						.openConnection();
			} else {
				httpconnection = (HttpURLConnection) (new URL(getAgentURL(netParam.getUrl())))
						.openConnection();
				httpconnection.setRequestProperty("X-Online-Host",
						getDomain(netParam.getUrl()));
			}
			
			// 加入版本号
			addHeaderVersion();
			// 设置通用的请求属性
			httpconnection.setRequestProperty("connection", "keep-alive");
			httpconnection.setRequestMethod("POST");
			httpconnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// The length counts the default-charset bytes of the body, the same bytes that are
			// written below.
			httpconnection.setRequestProperty("Content-Length", Integer
					.toString(netParam.getPostCon().getBytes().length));
			// 发送POST请求必须设置如下两行
			httpconnection.setDoInput(true);
			httpconnection.setDoOutput(true);

			httpconnection.setUseCaches(false);
			httpconnection.setConnectTimeout(NetConnect.CONNNET_TIMEOUT * 1000);
			httpconnection.setReadTimeout(NetConnect.CONNNET_TIMEOUT * 1000);
			// Writing the body happens here; getNetContent reads the response later through
			// getInputStream.
			OutputStream out = httpconnection.getOutputStream();
			DataOutputStream dos = new DataOutputStream(out);
			dos.write(netParam.getPostCon().getBytes());
			dos.flush();
			dos.close();
			out.close();
			httpconnection.connect();
			ret = true;

		} catch (Exception e) {
			// On failure the connection is dropped and ret stays false, so getNetData reports 999.
			closeConnection();
		}
		return ret;
	}

	private boolean newPost() {
		boolean ret = false;
		try {
			if (netParam.getNetType() == WIFIAndCMNET) {
				httpconnection = (HttpURLConnection) (new URL(netParam.getUrl()))
						.openConnection();
			} else {
				httpconnection = (HttpURLConnection) (new URL(getAgentURL(netParam.getUrl())))
						.openConnection();
				httpconnection.setRequestProperty("X-Online-Host",
						getDomain(netParam.getUrl()));
			}	
			// 加入版本号
			addHeaderVersion();
			// 设置通用的请求属性
			httpconnection.setRequestProperty("Content-Type",
					"application/json;charset=UTF-8");
			// Unlike form posts, JSON posts also send the token and device id taken from HostTool.
			httpconnection.setRequestProperty("jcobToken",HostTool.getJcgcsToken());
			httpconnection.setRequestProperty("deviceUuid",HostTool.getJcgcsUuid());
			
			httpconnection.setRequestProperty("connection", "keep-alive");
			httpconnection.setRequestMethod("POST");
			
			httpconnection.setRequestProperty("Content-Length", Integer
					.toString(netParam.getPostCon().getBytes().length));
			// 发送POST请求必须设置如下两行
			httpconnection.setDoInput(true);
			httpconnection.setDoOutput(true);

			httpconnection.setUseCaches(false);
			httpconnection.setConnectTimeout(NetConnect.CONNNET_TIMEOUT * 1000);
			httpconnection.setReadTimeout(NetConnect.CONNNET_TIMEOUT * 1000);
			OutputStream out = httpconnection.getOutputStream();
			DataOutputStream dos = new DataOutputStream(out);
			dos.write(netParam.getPostCon().getBytes());
			dos.flush();
			dos.close();
			out.close();
			httpconnection.connect();
			ret = true;

		} catch (Exception e) {
			e.printStackTrace();
			closeConnection();
		}
		return ret;
	}		

	private Object getNetImage() {
		Object obj = null;

		try {
			InputStream is = httpconnection.getInputStream();
			// Without a Content-Length header the length is -1, nothing is read and null is
			// returned.
			int length = httpconnection.getContentLength();

			if (length != -1) {
				ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
				byte[] temp = new byte[512];
				int readLen = 0;
				// Reads at most 512 bytes per pass and stops at length or at end of stream; for
				// example, length 1200 reads 512, 512 and then 176.
				while (imgStream.size() < length
						&& (readLen = is.read(temp, 0,
								Math.min(temp.length, length - imgStream.size()))) > 0) {
					imgStream.write(temp, 0, readLen);
				}
				byte[] imgData = imgStream.toByteArray();
				// decodeByteArray returns null for bytes it cannot decode as an image, and
				// getNetData reports that as failure.
				obj = BitmapFactory.decodeByteArray(imgData, 0,
						imgData.length);
			}

		} catch (Exception ex) {
		} finally {
			closeConnection();
		}
		return obj;
	}	
	
	private int getNetTyle() {
		int netType = WIFIAndCMNET;
		try {
			ConnectivityManager conn = (ConnectivityManager) netParam.getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conn.getActiveNetworkInfo();
			// Wi-Fi or no active network keeps direct mode; a non-Wi-Fi network switches to proxy
			// mode only when both a default host and a port are set.
			if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
				proxyHost = Proxy.getDefaultHost();
				proxyPort = Proxy.getDefaultPort();
				DebugLog.logInfo("WAP  proxyHost = " + proxyHost + "  proxyPort = "
						+ proxyPort);
				if (proxyHost == null || proxyPort == -1) {
					netType = WIFIAndCMNET;
				} else {
					netType = CMWAP;
				}
			}
		} catch (Exception e) {
		}
		return netType;
	}
	
	/**
	 * 设置父级hanler
	 * @param parentHandler
	 */
	public void setParentHandler(Handler parentHandler) {
		this.parentHandler = parentHandler;
	}	

	private void closeConnection() {
		try {
			if (httpconnection != null) {
				httpconnection.disconnect();
				httpconnection = null;
			}
		} catch (Exception ex) {
		}
	}	

	private void closeBais() {
		try {
			if (resultStream != null) {
				resultStream.close();
				resultStream = null;
				// content is cleared only when a stream existed, so JSON replies keep their text.
				content = null;
			}
		} catch (Exception e) {
		}

		
	}	
	
	public void cancelConnect() {
		// The flag is set before closing anything, so a notifyUI running at the same time on the
		// worker sees it.
		isCancel = true;
		closeBais();
		closeConnection();
	}
	
	/**
	 * 统一加入版本号
	 */
	public void addHeaderVersion(){
		// Must run after httpconnection is assigned and before connecting, because request
		// properties cannot be set on an open connection.
		httpconnection.setRequestProperty("version",AcpConfig.S_HTTP_HEADER_VERSION_VALUE);
	}	
	
	public void setRoValueByJson(BaseBean bean, String content){
		try {
			 
			JSONObject jsonObj = new JSONObject(content);
			// A missing or non-object "ro" leaves bean.ro untouched; respCode and respMesg default
			// to "" and are trimmed, and invalid JSON is only logged.
			if (jsonObj.has("ro")) {
				JSONObject ro = jsonObj.optJSONObject("ro");
				if (ro != null) {
					Ro bRo = new Ro();
					bRo.respCode = ro.optString("respCode", "").trim();
					bRo.respMesg = ro.optString("respMesg", "").trim();
					bean.ro = bRo;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	
}
