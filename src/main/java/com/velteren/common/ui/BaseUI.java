/*
 * Base activity that removes the title bar, creates the network, image-loading, fragment and
 * local-broadcast helpers in initBase, and adds itself to AppData.activityList. releaseBase undoes
 * this: it cancels network requests, resumes image loading, unregisters receivers and removes the
 * entry, and it runs from both finish and onDestroy. Subclasses override onReceiveLocalBroadcast
 * to handle actions registered with registerBroadcast.
 */
package com.velteren.common.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.velteren.common.domain.AppData;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.LocalLocalReceiverTool;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.UiTool;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.newimage.ImageLoaderUtils;

public abstract class BaseUI extends FragmentActivity{
	/**
	 * 当前ui的环境
	 */
	public Activity context;
	
	/**
	 * 网络连接管理类
	 */
	public NetConnect netConnect;
	
	/**
	 * 图片加载管理类
	 */
	protected ImageLoaderUtils imageLoaderUtils;
	
	/**用于管理fragment的管理器*/
	protected FragmentManager fragmentManager;
	/**用于对fragment进行管理*/
	protected FragmentTransaction fragmentTransaction;
	/**
	 * 更换fragment
	 * @param id view上的容器id
	 * @param toFragment
	 * @param foTag 
	 * @param isBack 是否放入回退栈中
	 */
	protected void replaceFragment(int id, Fragment toFragment, String foTag, boolean isBack){
		// fragmentManager is set in initBase, so the fragment helpers only work after onCreate has
		// run.
		fragmentTransaction = fragmentManager.beginTransaction();
		if(StringTool.isNotNull(foTag)){
			fragmentTransaction.replace(id, toFragment, foTag);
		} else {
			fragmentTransaction.replace(id, toFragment);
		}
		
		if(isBack){
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commit();
	}
	/**
	 * 添加fragment
	 * @param id
	 * @param toFragment
	 * @param foTag
	 * @param isBack
	 */
	protected void addFragment(int id, Fragment toFragment, String foTag, boolean isBack){
		fragmentTransaction = fragmentManager.beginTransaction();
		if(StringTool.isNotNull(foTag)){
			fragmentTransaction.add(id, toFragment, foTag);
		} else {
			fragmentTransaction.add(id, toFragment);
		}
		if(isBack){
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commit();
	}
	/**
	 * 移除fragment
	 * @param f
	 * @param foTag
	 */
	protected void removeFragment(Fragment f,String foTag){
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(f);
		fragmentTransaction.commit();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取消标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initBase();
	}
	
	/**
	 * 初始化
	 */
	public void initBase(){
		context        		  = this;
		netConnect     		  = new NetConnect();
		localLocalReceiverTool = new LocalLocalReceiverTool();
		fragmentManager		  = this.getSupportFragmentManager();
		imageLoaderUtils      = ImageLoaderUtils.getInstance(this);
		// Removal from the list happens only in releaseBase, which finish and onDestroy call.
		AppData.activityList.add(this);
	}
	
	/**
	 * 释放
	 */
	public void releaseBase(){
		if(netConnect != null){
			// Pending requests are cancelled and the reference is cleared; onResume, initNet or
			// getNetConnect create a new NetConnect when one is needed.
			netConnect.cancelAllConnect();
			netConnect = null;
		}
		if(imageLoaderUtils != null){
			imageLoaderUtils.setPauseWork(false);
		}
		unRegisterReceiver();
		AppData.activityList.remove(this);
	}
	
	/**
	 * 初始化网络连接
	 */
	public void initNet(){
		if(netConnect == null){
			netConnect = new NetConnect();
		}
	}
	
	/**
	 * 获取网络连接
	 * @return
	 */
	public NetConnect getNetConnect(){
		if(netConnect == null){
			netConnect = new NetConnect();
		}
		return netConnect;
	}
	
	@Override
	public void finish() {
		DebugLog.logInfo("finish方法调用了");
		// Resources are released before the activity finishes. The exit animations are looked up
		// by resource name.
		releaseBase();
		super.finish();
		overridePendingTransition(UiTool.getResId("anim", "find_activity_in_alpha_anim"), UiTool.getResId("anim", "find_activity_out_alpha_anim"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 未调用finish而被销毁时（如屏幕旋转）也要释放
		releaseBase();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() { 
		super.onResume();
		if(imageLoaderUtils != null){
			// Un-pauses image loading and recreates the network helper if releaseBase cleared it.
			imageLoaderUtils.setPauseWork(false);
		}
		//初始化网络连接
		initNet();
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 获取当前的环境
	 * @return
	 */
	public Context getContext(){
		if(context == null){
			context = this;
		}
		return context;
	}
	
	/**
	 * 获取图片加载实例
	 * @return
	 */
	public ImageLoaderUtils getImageLoaderUtils() {
		if(imageLoaderUtils == null){
			// The fallback instance is returned but not stored in the field.
			return ImageLoaderUtils.getInstance(this);
		}
		return imageLoaderUtils;
	}

	private LocalLocalReceiverTool localLocalReceiverTool;
	
	/**
	 * 接收本地广播，当前页面已注册广播，需要在子类重写该方法，处理业务逻辑
	 * @param intent
	 */
	public void onReceiveLocalBroadcast(Intent intent){
		DebugLog.logInfo("broadcast",intent.getAction());
	}
	/**
	 * 注销广播
	 */
	public void unRegisterReceiver(){
		if(localLocalReceiverTool != null){
			localLocalReceiverTool.unRegisterReceiver();
		} 
	}
	
	/**
	 * 注册广播
	 *
	 * @param actions action数组
	 */
	public void registerBroadcast(String... actions) {
		
		BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				onReceiveLocalBroadcast(intent);
			};
		};
		if (localLocalReceiverTool == null) {
			localLocalReceiverTool = new LocalLocalReceiverTool();
		}
		// Uses the context field that initBase sets, so registering before onCreate passes a null
		// context.
		localLocalReceiverTool.registerReceiver(context, receiver, actions);
	}
}
