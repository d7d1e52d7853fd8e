/*
 * Wraps the system AlarmManager together with one PendingIntent supplied by the caller.
 * cancalAlarm cancels any alarm registered with that intent and does nothing if either one is
 * null.
 */
package com.cysabex.widget.find.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

/**
 * 保持应用后台运行的定时器
 */
public class KeepTool {
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;

	public KeepTool(Context context, PendingIntent pendingIntent) {
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		this.pendingIntent = pendingIntent;
	}

	/**
	 * 取消定时器
	 */
	public void cancalAlarm() {
		if (alarmManager != null && pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
		}
	}
}
