/*
 * Base fragment that requires a BaseUI host, manages nested fragments through its child fragment
 * manager, and forwards registered local broadcasts to onFragmentReceiveLocalBroadcast. Receivers
 * are registered against the host activity and released in onDestroy.
 */
package com.velteren.common.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velteren.common.util.DebugLog;
import com.velteren.common.util.LocalLocalReceiverTool;
import com.velteren.common.util.StringTool;

import java.lang.reflect.Field;

/**
 * 
 * Fragment基类
 *
 */


public class BaseFragment extends Fragment{
	/**ui容器(activity)*/
	protected BaseUI baseUI;
	/**用于管理fragment的管理器*/
	protected FragmentManager fragmentManager;
	/**用于对子fragment进行管理*/
	protected FragmentTransaction fragmentTransaction;

	private LocalLocalReceiverTool localLocalReceiverTool;
	 
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the hosting activity is not a BaseUI.
		baseUI = (BaseUI)activity;
		localLocalReceiverTool = new LocalLocalReceiverTool();
		fragmentManager = getChildFragmentManager();
	} 
	/**
	 * 向当前fragment中添加子fragment
	 * @param id 待添加fragment的父解析view中的容器id
	 * @param toFragment 待添加的fragment
	 * @param tag 待添加fragment的标志(null则不设置)
	 * @param isBack 待添加fragment是否加入回退栈
	 */
	protected void addChildFragment(int id, Fragment toFragment, String tag, boolean isBack){
			// Each call starts a new transaction and overwrites the field. A null or empty tag
			// adds the fragment untagged, and the back-stack entry is unnamed.
			fragmentTransaction = fragmentManager.beginTransaction();
			if(StringTool.isNotNull(tag)){
				fragmentTransaction.add(id, toFragment, tag);
			} else {
				fragmentTransaction.add(id, toFragment);
			}
			if(isBack){
				fragmentTransaction.addToBackStack(null);
			}
			// commit schedules the change on the child manager rather than applying it right away.
			fragmentTransaction.commit();
	}
	/**
	 * 局部更换fragment
	 * @param id  待替换fragment的父解析view中的容器id
	 * @param toFragment  待替换的fragment
	 * @param tag  待替换的fragment的标志(null则不设置)
	 * @param isBack  待替换的fragment是否加入回退栈
	 */
	protected void replaceChildFragment(int id, Fragment toFragment, String tag, boolean isBack){
			fragmentTransaction = fragmentManager.beginTransaction();
			if(StringTool.isNotNull(tag)){
				fragmentTransaction.replace(id, toFragment, tag);
			} else {
				fragmentTransaction.replace(id, toFragment);
			}
			
			if(isBack){
				fragmentTransaction.addToBackStack(null);
			}
			fragmentTransaction.commit();
	}
	/**
	 * 移除子fragment
	 * @param foFragment
	 * @param foTag
	 */
	protected void removeChildFragment(Fragment foFragment,String foTag){
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(foFragment);
			fragmentTransaction.commit();
	}

	@Override
    public void onDestroyView() {
		super.onDestroyView();
    }
	 
	@Override 
	public void onDetach() {
		super.onDetach();
		// 通过反射清空子fragment管理器
		try {  
            // Clears the support Fragment's private child-manager field so that the next attach
            // builds a new manager instead of reusing the one tied to the old activity. If that
            // field does not exist, detach fails with a RuntimeException.
            Field childFragmentManager = Fragment.class  
                    .getDeclaredField("mChildFragmentManager");  
            childFragmentManager.setAccessible(true);  
            childFragmentManager.set(this, null);   
        } catch (NoSuchFieldException e) {  
            throw new RuntimeException(e);  
        } catch (IllegalAccessException e) {  
            throw new RuntimeException(e);  
        }  
	}
	/**
	 * 接收本地广播，当前页面已注册广播，需要在子类重写该方法，处理业务逻辑
	 * @param intent
	 */
	public void onFragmentReceiveLocalBroadcast(Intent intent){
		DebugLog.logInfo("broadcast",intent.getAction());
	}
	/**
	 * 注销广播
	 */
	public void unRegisterFragmentReceiver(){
		if(localLocalReceiverTool != null){
			localLocalReceiverTool.unRegisterReceiver();
		}  
	}
	/**
	 * 本地广播注册
	 * @param actions 广播意图action
	 */
	public void registerFragmentBroadcast(String... actions) {
		// Each call registers a new receiver. baseUI is set in onAttach, so this must be called
		// after the fragment is attached.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				onFragmentReceiveLocalBroadcast(intent);
			};
		};
		if (localLocalReceiverTool == null) {
			localLocalReceiverTool = new LocalLocalReceiverTool();
		}
		localLocalReceiverTool.registerReceiver(baseUI, receiver, actions);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases every receiver registered through this fragment's tool.
		unRegisterFragmentReceiver();
	}
}
