/*
 * Wraps LocalBroadcastManager. An instance registers one receiver for a set of actions and
 * remembers it so that unRegisterReceiver can remove it. The static notifyRegisMsg overloads send
 * in-process broadcasts carrying an action and at most one extra, or a caller-built intent.
 */
package com.velteren.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

public class LocalLocalReceiverTool {

	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;

	/**
	 * Each instance remembers only the last receiver registered through it, so call
	 * unRegisterReceiver before reusing an instance.
	 */
	public void registerReceiver(Context context, BroadcastReceiver receiver, String... actions) {
		mReceiver = receiver;
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		mLocalBroadcastManager.registerReceiver(receiver, filter);
	}

	public void unRegisterReceiver() {
		// Does nothing if registerReceiver was never called on this instance.
		if (mLocalBroadcastManager != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
	}

	public static void notifyRegisMsg(Context context, String action) {
		Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void notifyRegisMsg(Context context, String action, String key, boolean value) {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent(action);
		intent.putExtra(key, value);
		localBroadcastManager.sendBroadcast(intent);
	}

	public static void notifyRegisMsg(Context context, String action, String key, Serializable value) {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent(action);
		intent.putExtra(key, value);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Sends the intent unchanged, for callers that need several extras or other intent fields.
	 */
	public static void notifyRegisMsg(Context context, Intent intent) {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		localBroadcastManager.sendBroadcast(intent);
	}
}
