/*
 * Sets up and tears down a find plugin through static state: the host passes JSON arguments that
 * fill AcpConfig.S_fppBean, the agent id and the screen metrics, and the token then drives a
 * member lookup that fills AppData.userData and sends a login broadcast. initJcgcsSet should run
 * first, because initImgStaticVaues computes its sizes from AcpConfig.S_scrWidth, which
 * initWindowParams sets. Background work lives in the static thread and KeepTool fields.
 * exitByJcgscAction clears these fields along with the bean and the user data.
 */
package com.cysabex.widget.find.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.cysabex.widget.find.domain.common.CydatixLoginBean;
import com.cysabex.widget.find.timer.KeepTool;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.HostTool;
import com.velteren.common.util.LocalLocalReceiverTool;
import com.velteren.common.util.SharedDataTool;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.UiTool;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.velteren.common.util.xml.BaseNetHandler;
import com.velteren.member.domain.LoginBean;
import com.velteren.member.util.UserTool;
import com.cydatix.yingqiu.plugins.FindPluginParamBean;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import org.json.JSONArray;

public class FindTool {
	
	/**
	 * Action strings for local broadcasts; loginCydatixByToken and startLogin send the success
	 * action, and startLogin also sends the failure action.
	 */
	public static final String S_intent_getAgentValue = "intent_getAgentValue";
	public static final String S_intent_loginSuc = "intent_loginSuc";
	public static final String S_intent_loginFail = "intent_loginFail";
	
	/** 生成agent */
	public static AgentGetThread S_agentThread;
	
	/** 保持应用后台运行的工具 */     
	public static KeepTool S_keepTool;
	
	/** 等待线程 */
	public static Thread S_waitThread;
	
	/** 停止线程与后台服务 */
	public static boolean S_stopAllThread;
	
	public static int S_img_width_big;
	public static int S_img_width_small;
	public static int S_img_width_multi;
	public static int S_img_height_big;
	public static int S_img_height_team;
	public static Drawable S_defaultImgBitmap;
	public static Drawable S_defaultIconBitmap;
	public static Drawable S_defaultTeamBitmap;
	
	/**
	 * 初始化插件参数
	 * @param args
	 */
	public static void initJcgcsSet(Activity activity, JSONArray args){
		// A null array returns before anything is set, including the screen metrics.
		if(args == null){
			return;
		}
		AcpConfig.S_debugFlag = true;
		
		DebugLog.logInfo("init--初始化天博体育");
		// Runs before the JSON is parsed, so the screen metrics and application context are stored
		// even when parsing later fails.
		initWindowParams(activity);
		
		if(AcpConfig.S_fppBean == null){
			AcpConfig.S_fppBean = new FindPluginParamBean();
		}
		
		try {
			// getString(0) throws on an empty array and JSON.parseObject throws on bad text. Both
			// are caught below, which leaves S_fppBean with its earlier values.
			String argsStr = args.getString(0);
			DebugLog.logInfo("初始化天博体育args:"+argsStr);
			if(StringTool.isNotNull(argsStr)){
				FindPluginParamBean bean = JSON.parseObject(argsStr, FindPluginParamBean.class);
				if(bean != null){
					AcpConfig.S_fppBean.uuid = bean.uuid;
					AcpConfig.S_fppBean.agentId = bean.agentId;
					// The agent id is also copied to AcpConfig.S_agentId, which
					// loginCydatixByToken checks before it sends any request.
					AcpConfig.S_agentId = bean.agentId;
					AcpConfig.S_fppBean.platform = bean.platform;
					AcpConfig.S_fppBean.appVersion = bean.appVersion;
					AcpConfig.S_fppBean.token = bean.token;
			        
					AcpConfig.S_fppBean.version = bean.version;
			        
					AcpConfig.S_fppBean.apiHost = bean.apiHost;
				}
			}
		} catch (Exception e) {  
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化屏幕参数
	 * @param activity
	 */
	private static void initWindowParams(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the default display into dm. Width and height are in pixels and density is in dpi;
		// all three are also saved as strings in shared data.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		AcpConfig.S_scrWidth   = dm.widthPixels;
		AcpConfig.S_scrHeight  = dm.heightPixels;
		AcpConfig.S_scrDensity = dm.densityDpi;
        SharedDataTool.setSharedData(activity, "scrWidth",   String.valueOf(AcpConfig.S_scrWidth));
        SharedDataTool.setSharedData(activity, "scrHeight",  String.valueOf(AcpConfig.S_scrHeight));
        SharedDataTool.setSharedData(activity, "scrDensity", String.valueOf(AcpConfig.S_scrDensity));
        
        AcpConfig.S_applicationContext = activity.getApplicationContext();
        AcpConfig.S_applicationPackageName = activity.getApplicationContext().getPackageName();
	}
	
	
	/**
	 * 登录天博体育
	 * @param args
	 */
	public static void loginByJcgscToken(Activity activity, JSONArray args){
		DebugLog.logInfo("login天博体育");
		// Unlike initJcgcsSet, the bean is created before the null check, so S_fppBean exists even
		// when args is null.
		if(AcpConfig.S_fppBean == null){
			AcpConfig.S_fppBean = new FindPluginParamBean();
		}
		if(args == null){
			return;
		}
		try {
			String loginArgs = args.getString(0);
			DebugLog.logInfo("loginArgs:"+loginArgs);
			if(StringTool.isNotNull(loginArgs)){
				FindPluginParamBean bean = JSON.parseObject(loginArgs, FindPluginParamBean.class);
				if(bean != null){
					// Only the token is taken from the login JSON; all other bean fields keep the
					// values set by initJcgcsSet.
					AcpConfig.S_fppBean.token = bean.token;
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过切换 调用爱彩切换登录
	 * @param context
	 * @param loginType 登录类型，为"2"时不发送登录成功广播
	 */
	public static void loginCydatixByToken(Context context,final String loginType){
		// Both the agent id and the token must be non-empty, or the method only logs and returns
		// without sending a request.
		if(!StringTool.isNotNull(AcpConfig.S_agentId)){
			DebugLog.logInfo("LoginByToken 渠道号为空");
			return;
		} else if(!StringTool.isNotNull(HostTool.getJcgcsToken())){
			DebugLog.logInfo("LoginByToken token--为空");
			return;
		} 
		
		// The no-argument Handler binds to the calling thread's Looper, so this method has to be
		// called on a thread that has one, such as the main thread.
		Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				// what 1 matches the request code passed to NetParam below.
				if(msg.what == 1){
					BaseBean bean = (BaseBean)msg.obj;
					try {
						// "0000" marks success. A user counts as logged in only when the response
						// also contains a non-empty sid, and missing name, phone or certNo are
						// stored as "".
						if("0000".equals(bean.ro.respCode)){
							CydatixLoginBean userBean= JSON.parseObject(bean.respMesg, CydatixLoginBean.class);
							if(userBean != null){
								if(userBean.user != null && StringTool.isNotNull(userBean.user.sid)){
									AppData.userData = new LoginBean();
									AppData.userData.setSessionId(userBean.user.sid);
									AppData.userData.setAccount(userBean.user.account);
									AppData.userData.setName(StringTool.isNotNull(userBean.user.name) ? userBean.user.name : "");
									AppData.userData.setMobile(StringTool.isNotNull(userBean.user.phone) ? userBean.user.phone : "");
									AppData.userData.setCertNo(StringTool.isNotNull(userBean.user.certNo) ? userBean.user.certNo: "");
									DebugLog.logInfo("cydatixLoginByToken---登录成功");
									
									// For example, loginType "2" fills AppData.userData silently,
									// while any other value, including null, also broadcasts
									// S_intent_loginSuc.
									if(!"2".equals(loginType)){
										LocalLocalReceiverTool.notifyRegisMsg(context,FindTool.S_intent_loginSuc);
									}
								}
							}
						} else {
							DebugLog.logInfo("cydatixLoginByToken---登录失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		HashMap<String,Object> paramMap = new HashMap<String, Object>();
		paramMap.put("token", HostTool.getJcgcsToken());
		paramMap.put("jcobId", HostTool.getJcgcsUuid());
        // Appends token and jcobId as parameters to S_serverURL plus the member query path; the
        // reply reaches the handler above.
        String url = HttpParamTool.getResultUrl(AcpConfig.S_serverURL+"/jcob/queryCydatixMember.do", paramMap);
		
        NetParam np = new NetParam(context, url, null, handler, 1);
		NetConnect nc = new NetConnect();
		nc.addNet(np);
	}
	
	/**
	 * 退出
	 */
	public static void exitByJcgscAction(){
		// The threads are not interrupted here. The flag is set and the references are dropped,
		// which lets startGetAgent create a new thread later.
		S_stopAllThread = true;
		S_waitThread = null;
		S_agentThread = null;
		if(S_keepTool != null){
			S_keepTool.cancalAlarm();
			S_keepTool = null;
		}
		
		AcpConfig.S_fppBean = null;
		AppData.userData = null;
		
		DebugLog.logInfo("社区--退出应用");
	}
	
	/**
	 * 启动获取agent的线程
	 */
	public static void startGetAgent(Activity activity, Handler handler){
		// No thread is started once an agent value exists, and only one is started while
		// S_agentThread is non-null.
		if(StringTool.isNotNull(AcpConfig.S_agentValue)){
			return;
		}
		if(S_agentThread == null){
			S_agentThread = new AgentGetThread(activity, handler);
			S_agentThread.start();
		}
	}
	
	/**
	 * 是否已有agent
	 * @return
	 */
	public static boolean hasAgentValue(){
		// Needs both a non-empty agent value and the HttpParamTool time-difference flag; an agent
		// value alone returns false.
		if(StringTool.isNotNull(AcpConfig.S_agentValue) && HttpParamTool.S_TIME_DIFFERENCE_GET){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 网络是否可用
	 * @return
	 */
	 public static boolean isNetworkAvailable(Context context){
		 boolean flag = false; 
		 ConnectivityManager connmanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		 if (connmanager != null) { 
			 NetworkInfo[] info = connmanager.getAllNetworkInfo(); 
			 if (info != null) { 
				 // Returns true as soon as any network reports CONNECTED.
				 for(int i = 0; i < info.length; i++) { 
					 if (info[i].getState() == NetworkInfo.State.CONNECTED) { 
						 flag = true; 
						 DebugLog.logInfo("网络连接---true");
						 break;
					 } 
				}
			 }
		 }
		 if(!flag){
			 DebugLog.logInfo("网络连接---false");
		 }
		 return flag;
	 }
	 
	 /**
	  * 初始化图片规格
	  * @param context
	  */
	 public static void initImgStaticVaues(Context context){
		 // Computed once, while S_img_width_big is still 0. For example, width 1080 at 3x density
		 // gives big 1080-114=966, small (int)386.4=386, multi (1080-(48*2+36*2))/3=304, big
		 // height 450 and team height 90.
		 if(S_img_width_big == 0){
			 S_img_width_big = AcpConfig.S_scrWidth - UiTool.dpToPx(context, 38);
			 S_img_width_small = (int)(S_img_width_big*0.4);
			 S_img_width_multi = (AcpConfig.S_scrWidth - (UiTool.dpToPx(context, 16)*2 + UiTool.dpToPx(context, 12)*2))/3;
			 S_img_height_big = UiTool.dpToPx(context, 150);
			 S_img_height_team = UiTool.dpToPx(context, 30);
			 DebugLog.logInfo("S_img_width_big: "+S_img_width_big);
			 DebugLog.logInfo("S_img_width_small: "+S_img_width_small);
			 DebugLog.logInfo("S_img_width_multi: "+S_img_width_multi);
			 DebugLog.logInfo("S_img_height_big: "+S_img_height_big);
		 }
		 if(S_defaultImgBitmap == null){
			 // Default drawables are looked up by resource name and cached in static fields after
			 // the first load.
			 S_defaultImgBitmap = context.getResources().getDrawable(UiTool.getResId("drawable", "find_content_img_default"));
		 }
		 if(S_defaultIconBitmap == null){
			 S_defaultIconBitmap = context.getResources().getDrawable(UiTool.getResId("drawable", "find_user_head_img_default"));
		 }
		 if(S_defaultTeamBitmap == null){
			 S_defaultTeamBitmap = context.getResources().getDrawable(UiTool.getResId("drawable", "find_team_logo_default"));
		 }
	 }
	 
	 /**
	  * 截取长度
	  * @param value
	  * @param limitLength
	  * @return
	  */
	 public static String subStringByLimit(String value,int limitLength){
		 // null and strings no longer than the limit are returned unchanged; for example, "abcdef"
		 // with limit 4 gives "abcd".
		 if(value != null && value.length() > limitLength){
			 return value.substring(0, limitLength);
		 } else {
			 return value;
		 }
	 }
	 
	 /**
	  * 启动测试登录服务
	  * @param activity
	  */
	 public static void startLogin(Activity activity){
		 BaseNetHandler handler = new BaseNetHandler(activity) {
			 
			@Override
			public void handleFirst() {
				
			}
			 
			@Override
			public void handleBean(int reqCode, BaseBean bean) {
				// Request code 1 carries the login result, which is cast to LoginBean and stored
				// as the current user.
				if(reqCode == 1){
					AppData.userData = (LoginBean)bean; 
					if(AcpConfig.S_fppBean != null){
						AcpConfig.S_fppBean.token = "YOUR_TEST_TOKEN";
					}
					
					// The broadcast reports success or failure according to UserTool.isLogin after
					// the new user data is stored.
					if(UserTool.isLogin()){
						LocalLocalReceiverTool.notifyRegisMsg(context,FindTool.S_intent_loginSuc);
					} else {
						LocalLocalReceiverTool.notifyRegisMsg(context,FindTool.S_intent_loginFail);
					}
				}
			} 
		};
		new LoginTest(activity, handler);
	 }
	 
	
}
