/*
 * Shows a full-screen popup of share targets, then sends a prepared link, title, summary and image
 * to WeChat, Weibo, QQ or Qzone, or copies the link. share stores the ShareBean, its activity and
 * its content type in static fields and checks that the content is ready. On a target click it
 * records the target in ControlConfig.S_shareType, and shareByType then builds or reuses the
 * bitmap bmp before shareZXHD rewrites the URL and calls the sender for that platform. The WeChat
 * paths recycle the temporary bitmap right away, while QQ and Qzone do so in their listener
 * callbacks, where they also delete the saved image file. After a reported success,
 * afterGuessliveShare and the statistics methods send follow-up requests through NetConnect.
 */
package com.cysabex.widget.control.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysabex.widget.control.dialog.CustomDialog;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.domain.Ro;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.UiTool;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.common.util.image.ImageUtil;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.velteren.common.util.xml.BaseHandler;
import com.velteren.common.util.xml.BaseNetHandler;
import com.alibaba.fastjson.JSON;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.cordova.LOG;

public class ShareTool{
	
	/**
	 * Share targets, stored in ControlConfig.S_shareType and compared in shareZXHD. Their values
	 * overlap with the content types below (G_zh equals G_pyq), so the two groups must never be
	 * compared with each other.
	 */
	public static final int G_wxhy = 1;
	public static final int G_pyq = 2;
	public static final int G_xlwb = 3;
	public static final int G_qqhy = 4;
	public static final int G_qzone = 5;
	/**
	 * Content types, read from ShareBean.getShareType into contentType and switched on in
	 * isDataFinished, shareByType and sinaWbShare.
	 */
	public static final int G_zh = 2;
	public static final int G_hmdg = 3;
	public static final int G_hmdt = 4;
	public static final int G_hdzx = 1;
	public static final int G_jsjc = 5;
	/**分享内容的类型*/
	private static int contentType;
	/**
	 * Edge length in pixels of the square WeChat thumbnail made in wxShareWebPage.
	 */
	private static final int WX_THUMB_SIZE = 130;
	
	/**
	 * Image sent to every platform. shareByType takes it from the bean's bitmap or has makeBmp
	 * render it, and recycleTempBmp recycles it only when the bean's bitmap field is null, so a
	 * bitmap the caller supplied is left to the caller.
	 */
	public static Bitmap bmp;
	/**
	 * Set by wxRegistAPP and read by wxCheckWXAppInstalled, wxCheckSuportApi and wxShareWebPage,
	 * so registration has to come first.
	 */
	public static IWXAPI WX_api;
	/**
	 * Bean of the share in progress. Each call to share replaces it, and the platform callbacks
	 * read whichever bean is current when they fire.
	 */
	private static ShareBean shareBean;
	/**
	 * Activity used for dialogs, toasts, resources and SDK calls; it is set by share and by
	 * afterGuessliveShare.
	 */
	public static Activity act;
	
	public static String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final int WX_TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private static final int SINAWB_SUPPORTED_VERSION = 10351;
	
	/**这一部分都是 新浪微博的  所需要定义的参数 */
	/* 用于获取微博的授权信息*/
	protected static SsoHandler mSsoHandler;
	
	/**
	 * Created anew by qqShare and qzoneShare; authorizeCallBack forwards activity results to it.
	 */
	public static Tencent mTencent;
	/**
	 * 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能
	 */
	protected static Oauth2AccessToken mAccessToken;
	/**
	 * 应用的AppKey
	 */
	public static final String G_consumer_key = "YOUR_WEIBO_APP_KEY";
	/**
	 * 应用的授权时跳转的页面的url
	 */
	public static final String G_redirect_url = "https://api.weibo.com/oauth2/default.html";
	/**
	 * 微博授权的权限范围
	 */
	public static final String G_SCOPE ="email,direct_messages_read,direct_messages_write," + 
						"friendships_groups_read,friendships_groups_write,statuses_to_me_read," + 
						"follow_app_official_microblog," + "invitation_write";
	/**
	 * 微博API
	 */
	private static WbShareHandler shareHandler;
	
	/**
	 * Local file holding the saved bitmap for QQ and Qzone, deleted by the listener on cancel,
	 * error or completion. A second share before that callback overwrites the path.
	 */
	public static String picPath;
	/**
	 * Rebuilt by shareZXHD before each send as "link_", the encrypted URL without its query, "_",
	 * and the current time in milliseconds.
	 */
	public static String shareResourceId;
	/**分享参数*/
	public static final String FXTYPE = "2333290";
	/** 腾讯QQ 的APP_ID*/
	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	
	//默认分享
	public static void share(ShareBean shareBean){
		// These three fields must be set before isDataFinished and the listeners run, because
		// every later step reads them instead of taking a parameter.
		ShareTool.shareBean = shareBean;
		ShareTool.act = ShareTool.shareBean.getContext();
		contentType = shareBean.getShareType();
		boolean isFinished = isDataFinished();
		if(isFinished){
			//这里要判断 是否支持朋友圈分享
			final PopupWindow pop = new PopupWindow(act);
			LayoutInflater inflater = LayoutInflater.from(act);
			View view = inflater.inflate(UiTool.getResId("layout", "control_customdialog_share"), null);
			pop.setContentView(view);
			// The popup fills the screen, is focusable, has a transparent background and is
			// anchored at the top-left of the decor view.
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT);
			pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			pop.setFocusable(true);
			View parent = act.getWindow().getDecorView();
			pop.showAtLocation(parent,Gravity.LEFT|Gravity.TOP,0,0);
			// Cancel only closes the popup and records no target.
			view.findViewById(UiTool.getResId("id", "tv_cancel")).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			
			// One listener serves all six entries by comparing the clicked id, and the popup
			// closes first. The WeChat targets return early with a toast when the app is missing,
			// Moments also needs a supported API level, and copy returns after putting the bean's
			// URL on the clipboard, so only the remaining paths reach shareByType.
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
					// wxRegistAPP must run before the install check, because wxCheckWXAppInstalled
					// reads WX_api and returns false on any exception.
					if(v.getId()==UiTool.getResId("id", "layout_share_wxhy")){
						wxRegistAPP(act);
						if(!wxCheckWXAppInstalled()){
							UiTool.DisplayToast(act,act.getString(UiTool.getResId("string", "control_wx_not_load_wxapp")));
							return;
						}
						// The target is kept in a static so getRebackGuesstype can later report
						// which platform was used.
						ControlConfig.S_shareType = G_wxhy;
						
					} else if(v.getId()==UiTool.getResId("id", "layout_share_pyq")){
						wxRegistAPP(act);
						if(!wxCheckWXAppInstalled()){
							UiTool.DisplayToast(act,act.getString(UiTool.getResId("string", "control_wx_not_load_wxapp")));
							return;
						}
						if(!wxCheckSuportApi()){
							UiTool.DisplayToast(act,act.getString(UiTool.getResId("string", "control_wx_not_support")));
							return;
						}
						ControlConfig.S_shareType = G_pyq;
						
					} else if(v.getId()==UiTool.getResId("id", "layout_share_sinawb")){
						ControlConfig.S_shareType = G_xlwb;
						
					} else if(v.getId()==UiTool.getResId("id", "layout_share_qq")){
						ControlConfig.S_shareType = G_qqhy;
						
					} else if(v.getId()==UiTool.getResId("id", "layout_share_qzone")){
						ControlConfig.S_shareType = G_qzone;
						
					} else if(v.getId()==UiTool.getResId("id", "layout_share_copy")){
						UiTool.copyToClipboard(act, ShareTool.shareBean.getUrl());
						UiTool.DisplayToast(act, "复制成功");
						return;
						
					}
					// Reached by the five platform targets once their checks pass.
					shareByType();
				}
			};
			
			view.findViewById(UiTool.getResId("id", "layout_share_wxhy")).setOnClickListener(listener);
			view.findViewById(UiTool.getResId("id", "layout_share_pyq")).setOnClickListener(listener);
			view.findViewById(UiTool.getResId("id", "layout_share_sinawb")).setOnClickListener(listener);
			view.findViewById(UiTool.getResId("id", "layout_share_qq")).setOnClickListener(listener);
			view.findViewById(UiTool.getResId("id", "layout_share_qzone")).setOnClickListener(listener);
			view.findViewById(UiTool.getResId("id", "layout_share_copy")).setOnClickListener(listener);
			
	    }else{
	         //当加载完成的时候才能让分享
	         UiTool.DisplayToast(act,act.getResources().getString(UiTool.getResId("string", "control_wx_not_finish_loading")));
	    }
	}
	
	/**
	 * @Title 确定分享内容是否准备完毕，isFinished
	 * @return boolean
	 */
	private static boolean isDataFinished(){
		
		// Each known content type needs getNum() to be exactly 100. G_zh, G_hmdg and G_hmdt also
		// need a non-null plan number, and G_hmdg needs a non-empty win status. For example, num
		// 99 gives false and share shows the not-finished toast; an unknown type also gives false.
		boolean isFinished = false;
		switch (contentType) {
		case G_hdzx://直播 互动中心
			isFinished = shareBean.getNum() == 100;
			break;
		case G_zh://连胜记录  炫率
			if(shareBean.getPlanNo()==null){
				isFinished = false;
			}else{
				isFinished = shareBean.getNum() == 100;
			}
			break;
		case G_hmdg://劲爆专家
			if(shareBean.getPlanNo()==null||!StringTool.isNotNull(shareBean.getWinStatus())
					||!StringTool.isNotNull(shareBean.getWinStatus())){
				isFinished = false;
			}else{
				isFinished = shareBean.getNum() == 100;
			}
			break;
		case G_hmdt://红黑单挑
			if(shareBean.getPlanNo()==null){
				isFinished = false;
			}else{
				isFinished = shareBean.getNum() == 100;
			}
			break;
		case G_jsjc://奖手奖池
			isFinished = shareBean.getNum() == 100;
			break;
		default:
			break;
		}
		return isFinished;
	}
	
	public static void makeBmp(){
		// When the bean names an originator view, its text is masked with "***" while the view is
		// rendered. It is then restored to the trimmed originator, or to a fixed label when that
		// is null, so the screen looks the same after the capture.
		if(shareBean.getOriginatorTv()!=null){
			//制作的图片中不带有 发起人
			TextView originatorTv = shareBean.getOriginatorTv();
			originatorTv.setText("***");
			bmp = ControlTool.convertViewToBitmap(shareBean.getView());
			originatorTv.setText(shareBean.getOriginator()==null?"无发起人":shareBean.getOriginator().trim());
		}else{
			//制作的图片中带有 发起人
			bmp = ControlTool.convertViewToBitmap(shareBean.getView());
		}
		
		if(bmp==null){
			//防御：在图片为空的时候 用默认图片
			bmp = BitmapFactory.decodeResource(act.getResources(), UiTool.getResId("drawable", "find_login_logo"));
		}
	}
	
	/**
	 * 根据type 来分享到不同的平台
	 */
	private static void shareByType(){
		// A bean bitmap is reused only while it is not recycled; otherwise makeBmp renders one
		// from the bean's view.
		if(shareBean.bitmap!=null&&!shareBean.bitmap.isRecycled()){
			bmp = shareBean.bitmap;
		}else{
			makeBmp();
		}
		// Every known content type sends the bitmap; a missing link is handled by each platform.
		switch (contentType) {
		case G_hdzx://直播 形式的 分享，包含跳转都链接
		case G_zh:
		case G_hmdg:
		case G_hmdt:
		case G_jsjc://形式的 奖手奖池  分享，
			// All five content types take the same link path. An unknown type sends nothing, even
			// though the bitmap has already been made.
			shareZXHD(ControlConfig.S_shareType);
			break;
		default:
			break;
		}
	}
	
	/**
	 * @Title 链接形式的分享
	 * @param shareType
	 * @return void
	 */
	private static void shareZXHD(int shareType){
		String url = shareBean.getUrl();
		String title = shareBean.getTitle();
		String content = shareBean.getContent();
		// Moments and Weibo may override the title. For Weibo the override is contentWeibo, which
		// sinaWbShare then posts as the text.
		if(shareType==G_pyq){
			if(StringTool.isNotNull(shareBean.titlePyq)){
				title = shareBean.titlePyq;
			}
		}
		if(shareType==G_xlwb){
			if(StringTool.isNotNull(shareBean.contentWeibo)){
				title = shareBean.contentWeibo;
			}
		}
		//资源标识只取链接中 ? 之前的部分
		String resourceUrl = url;
		// For example, "p?a=1&b=2" gives "p". A URL without "?" is used whole, and a null URL is
		// passed to the encryption call as null.
		if(resourceUrl!=null&&resourceUrl.contains("?")){
			resourceUrl = resourceUrl.substring(0,resourceUrl.indexOf("?"));
		}
		shareResourceId = "link_"+EncryptUtil.encrypt(resourceUrl,null)+"_"+System.currentTimeMillis();
		// The rewrite comes after shareResourceId is built, so the identifier never contains the
		// added shareType parameter.
		url = setUrl(url);
		// Both WeChat branches recycle bmp right after sending, while Weibo, QQ and Qzone still
		// use it in their own calls.
		if(shareType == G_wxhy){
			 boolean rtn = wxShareWebPage(url, title, content, false);
			 if(!rtn){
				 UiTool.DisplayToast(act, act.getResources().getString(UiTool.getResId("string", "control_wx_shareFail")));
			 }
			 recycleTempBmp();
		}else if(shareType == G_pyq){
			boolean rtn = wxShareWebPage(url, title, content, true);
			if(!rtn){
				 UiTool.DisplayToast(act, act.getResources().getString(UiTool.getResId("string", "control_wx_shareFail")));
			}
			recycleTempBmp();
		}else if(shareType == G_xlwb){
			sinaWbShare(url, title, content);
		}else if(shareType == G_qqhy){
			qqShare(url, title, content);
		}else if(shareType == G_qzone){
			qzoneShare(url, title, content);
		}
	}
	
	/**
	 * 给url加上 shareType 分享参数，并去掉需要排除的参数
	 * @param url
	 */
	private static String setUrl(String url){
		// Each excluded entry has its first character dropped, then is used as a regular
		// expression. For example, with the entry "&token=", the URL "p?token=x&b=1" becomes
		// "p?&b=1" and then "p?b=1". Only a parameter followed by an '&' is removed, and only
		// where the name starts right after '?' or '&' ("mytoken=" stays).
		if(StringTool.isNotNull(url)){
			// shareType=FXTYPE is added first. A null or empty URL skips both steps and is
			// returned unchanged.
			url = HttpParamTool.addParamToUrl(url, "shareType", FXTYPE);
			for(String excludeParam : AcpConfig.G_excludeParamsSet){
				String temp = excludeParam.substring(1);
				if(url.contains(temp)){
					url = url.replaceAll("(?<=[?&])"+temp+"[^&]*&", "&");
					url = url.replaceAll("&{2,}", "&");
					url = url.replaceAll("\\?&{1,}", "?");
				}
			}
		}
		return url;
	}
	
	//注册app，返回值为注册后的结果
	public static boolean wxRegistAPP(Context c){
		try {
			// Creates a new API object on every call, replacing WX_api; a null result or any
			// exception gives false.
			WX_api = WXAPIFactory.createWXAPI(c, WX_APP_ID, true);
			if(WX_api == null){
				return false;
			}
			return WX_api.registerApp(WX_APP_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}
	
	/**
	 * 检查是否支持朋友圈
	 * @return
	 */
	public static boolean wxCheckSuportApi(){
		try {
			// Relies on WX_api from wxRegistAPP. If it is null, the exception is caught and false
			// is returned.
			return WX_api.getWXAppSupportAPI()>=WX_TIMELINE_SUPPORTED_VERSION;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 分享web页面
	 * @param url
	 * @param title
	 * @param description
	 * @param isFriend 是否分享到朋友圈
	 * @return 发送是否成功
	 */
	public static boolean wxShareWebPage(String url, String title, String description,boolean isFriend){
		Bitmap webBmp = null;
		boolean rtn = false;
		// Without a bitmap nothing is sent and false is returned, which shareZXHD reports with a
		// failure toast.
		if(bmp!=null){
			try {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = description;
				// The image is scaled to 130 by 130 and turned into bytes by ImageUtil. If the
				// bytes exceed 32*1024 = 32768, the logo drawable replaces bmp and is converted
				// instead, without scaling.
				webBmp = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
				msg.thumbData = ImageUtil.bmpToByteArray(webBmp, true, 50);
				if(msg.thumbData!=null&& msg.thumbData.length > 32*1024){
					DebugLog.logInfo("wxShareWebPage 缩略图太于32k,使用logo做分享图片 "+msg.thumbData.length);
					bmp = BitmapFactory.decodeResource(act.getResources(), UiTool.getResId("drawable", "find_login_logo"));
					msg.thumbData = ImageUtil.bmpToByteArray(bmp, true, 50);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction is the type followed by the current milliseconds; for example,
				// "webpage" and 123 give "webpage123".
				req.transaction = wxBuildTransaction("webpage");
				req.message = msg;
				// isFriend selects the Moments timeline scene; otherwise the message goes to a
				// chat session.
				req.scene = isFriend? SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
				rtn = WX_api.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				recycleTempBmp();
				if(webBmp != null){
					webBmp.recycle();
				}
			}
		}else{
			recycleTempBmp();
		}
		return rtn;
	}
	/**
	 * 没有传入位图时，回收临时生成的位图
	 */
	public static void recycleTempBmp(){
		if(shareBean.bitmap==null){
			if(bmp!=null){
				bmp.recycle();
			}
		}
	}
	
	private static String wxBuildTransaction(final String type) {
		// A null type gives only the millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
		
	//微信是否安装
	public static boolean wxCheckWXAppInstalled(){
		boolean rtn = false;
		try {
			rtn =  WX_api.isWXAppInstalled();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}
	//返回微信APP_ID
	public static String getWXAppId(){
		return WX_APP_ID;
	}
	
	/**
	 * 分享到 新浪微博
	 * @param url
	 * @param title
	 * @param content
	 */
	public static void sinaWbShare(String url,String title ,String content){
		  // Installs the SDK with the app key, redirect URL and scope on every call, then
		  // registers a new handler before the message is built.
		  WbSdk.install(act,new AuthInfo(act, G_consumer_key, G_redirect_url, G_SCOPE));
	      LOG.d("ShareTool", "begin weibo Share");
	      shareHandler = new WbShareHandler(act);
	      shareHandler.registerApp();
	      //定义图片分享的内容
	      ImageObject imageObject = new ImageObject();
	      // Without bmp, an empty image object is still attached.
	      if(bmp!=null){
	    	  imageObject.setImageObject(bmp);
	      }
	      
	      //定义文字信息的内容
	      TextObject textObject = new TextObject();
	      // The link is appended with no separator: title "Read" and url "u" give "Readu". An
	      // empty URL posts the text alone.
	      if(StringTool.isNotNull(url)){
	    	  // Content type G_jsjc posts content; every other type posts the title, which for
	    	  // Weibo may already be contentWeibo.
	    	  if(contentType == G_jsjc){
	    		  textObject.text = content+url;
	    	  }else{
	    		  textObject.text = title+url;
	    	  }
	      }else{
	    	  if(contentType == G_jsjc){
	    		  textObject.text = content;
	    	  }else{
	    		  textObject.text = title;
	    	  }
	      }
	      WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
	      weiboMultiMessage.imageObject = imageObject;
	      weiboMultiMessage.textObject = textObject;
	      shareHandler.shareMessage(weiboMultiMessage, false);
	}
	
	//授权回调
	public static void authorizeCallBack(int requestCode, int resultCode, Intent data){
		// Forwards the activity result to whichever handler exists; both may receive the same
		// result. Exceptions are printed and dropped.
		try{
			if (mSsoHandler != null) {
	            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	        }
	        
	        if (mTencent != null) {
	        	mTencent.onActivityResult(requestCode, resultCode, data);
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
		   
	}
	
	/**
	 * 分享到 QQ 
	 * 
	 * @param url
	 * @param title
	 * @param content
	 */
	public static void qqShare(String url,String title ,String content){
		try{
			//实例化api对象
			mTencent = Tencent.createInstance(QQ_APP_ID,act);
			// The bitmap is written to a file so QQ can read it by local path, and the path is
			// kept in picPath for the listener.
			picPath = ControlTool.saveBitmap2file(bmp);
			Bundle params = new Bundle();
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "斗吧");
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL,picPath);
			// With a URL the share is a titled link with a summary; without one, only the image is
			// sent.
			if(StringTool.isNotNull(url)){
				//图文信息
				params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
				params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			}else{
				//只有图片
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
			}
		
			IUiListener listener= new IUiListener() {
				
				@Override public void onCancel() {  
					recycleTempBmp();
					ControlTool.delPic(picPath);
				}
				
				@Override public void onError(UiError e) {   
					recycleTempBmp();
					ControlTool.delPic(picPath);
				}
				
				// On success the file is deleted, bmp is recycled and the success flag is set.
				// When the bean has a callback, the callback is told and the flag is cleared at
				// once, so on this path afterGuessliveShare sees the flag set only when no
				// callback exists.
				@Override public void onComplete(Object response) {     
					DebugLog.logInfo("qqShare onComplete ");
					ControlTool.delPic(picPath);
					recycleTempBmp();
					//这里是写一个分享成功的回调
					ControlConfig.S_isShareSuccess = true;
					if(shareBean.onShareCallback!=null){
						shareBean.onShareCallback.OnShareResultCallback(ControlConfig.S_isShareSuccess);
						ControlConfig.S_isShareSuccess=false;
					}
				}
	   	};
	      
	    mTencent.shareToQQ(act, params, listener);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 分享到 QQ空间
	 * @param url
	 * @param title
	 * @param content
	 */
	public static void qzoneShare(String url,String title ,String content){
		try{
			//实例化api对象
			mTencent = Tencent.createInstance(QQ_APP_ID,act);
			final Bundle params = new Bundle();
			picPath = ControlTool.saveBitmap2file(bmp);
			if(!StringTool.isNotNull(url)){
				// Qzone needs a target URL, so an empty one falls back to AcpConfig.S_urlCydatix.
				url = AcpConfig.S_urlCydatix;
			}
			// Qzone always uses the image-and-text type, with the saved file as the only image in
			// the list.
			params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
			params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);//必填
			params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY,content);//选填
			params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);//必填
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(picPath);
			params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
			
			IUiListener listener= new IUiListener() {
				@Override public void onCancel() {  
					recycleTempBmp();
					ControlTool.delPic(picPath);
				}
				
				@Override public void onError(UiError e) {   
					recycleTempBmp();
					ControlTool.delPic(picPath);
				}
				
				// Same cleanup and flag handling as the QQ listener.
				@Override public void onComplete(Object response) {     
					DebugLog.logInfo("qzoneShare onComplete ");
					ControlTool.delPic(picPath);
					recycleTempBmp();
					//这里是写一个分享成功的回调
					ControlConfig.S_isShareSuccess = true;
					if(shareBean.onShareCallback!=null){
						shareBean.onShareCallback.OnShareResultCallback(ControlConfig.S_isShareSuccess);
						ControlConfig.S_isShareSuccess=false;
					}
				}
			};
			
			mTencent.shareToQzone(act, params, listener);
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	

   /**
    * 分享成功后发送回执请求
    */
   public static void afterGuessliveShare(String callBackUrl, Activity context){
       // act is updated even when no request is sent.
       ShareTool.act = context;
       // The flag is cleared before the request, so one reported success triggers at most one
       // receipt.
       if(ControlConfig.S_isShareSuccess){
       		ControlConfig.S_isShareSuccess = false;
            String url = getRebackGuesstype(callBackUrl);
			new NetConnect().addNet(new NetParam(context,url, null, mHandler, 1));
       }
   }

   /**
   * 处理分享回执请求的结果
   */
   static Handler mHandler = new BaseNetHandler(act) {
	@Override
	public void handleFirst() {
  	
	}
	
	@Override
	public void handleBean(int what, BaseBean bean) {
		// The response message is parsed as JSON into a BaseBean. Code "0000" shows a success
		// dialog, "9999" shows the server's message, and any other code shows nothing.
		BaseBean rtnBean = JSON.parseObject(bean.getRespMesg(), BaseBean.class);
		Ro ro = rtnBean.ro;
		if(ro.respCode.equals("0000")){
			//成功
			CustomDialog.Displaydialog(act, "分享成功!");
		}else if(ro.respCode.equals("9999")){
			//业务错误
			CustomDialog.Displaydialog(act, ro.respMesg);
		}
	}

   };

   public static String getRebackGuesstype(String url){
  	 HashMap<String, Object> params = new HashMap<String,Object>();
  	 // Reports the target last chosen in share; for example, 3 after a Weibo click.
  	 params.put("shareType", ControlConfig.S_shareType);
	 return HttpParamTool.getResultUrl(url,params);
   }

   public interface AfterShareClick{
	  public void clickConfirm();
   }
   
   //分享回调  只要是 第三方 分享成功，就会调用
   public static interface OnShareCallback{
  		/**
  		 * Called by the QQ and Qzone listeners only after the flag is set to true, so this class
  		 * always passes true.
  		 */
  		public void OnShareResultCallback(boolean isShareSuccess);
   }
   
   /**
    * 获得 shareBean中的分享回调
    * @return
    */
   public static OnShareCallback getShareCallback(){
	   // Returns null when no share has started yet.
	   if(shareBean!=null){
		   return shareBean.onShareCallback;
	   }
	   return null;
   }
   
	/**
	 * 分享后的统计
	 * @param context
	 * @param actId
	 * @param notifyStr
	 * @param notifyType
	 */
	public static void sendStatics(Context context , String actId , String notifyStr , String notifyType){
		 // The three values are appended as query parameters before getResultUrl finishes the URL.
		 // The request is sent with a plain BaseHandler and a new Handler that this class never
		 // reads, using what value 100.
		 String url = AcpConfig.S_serverURL+ControlConfig.S_shareRecordUrl;
		 url = HttpParamTool.addParamToUrl(url, "actId", actId);
		 url = HttpParamTool.addParamToUrl(url, "notifyStr", notifyStr);
		 url = HttpParamTool.addParamToUrl(url, "notifyType", notifyType);
		 url = HttpParamTool.getResultUrl(url,3);
		 new NetConnect().addNet(new NetParam(context,url, new BaseHandler(), new Handler(), 100));
	} 
	
	/**
	 * 	发现消息分享后的统计
	 * @param context
	 * @param msgId
	 */
	public static void sendStaticsForFind(Context context,long msgId){
		// Same pattern as sendStatics, with msgId as the only parameter on a fixed path under the
		// score server.
		String url =  AcpConfig.S_serverScoreURL +"/sns/core/shareSnsMsg.do";
		HashMap<String, Object> params = new HashMap<String,Object>();
		params.put("msgId", msgId);
		new NetConnect().addNet(new NetParam(context, HttpParamTool.getResultUrl(url,params), new BaseHandler(), new Handler(),100));
	}
	
}
