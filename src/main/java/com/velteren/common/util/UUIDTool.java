/*
 * Returns a 32-character hex id stored in shared data under "uuid". A random one is created and
 * saved when the stored value is missing or blank.
 */
package com.velteren.common.util;

import android.content.Context;

import java.util.UUID;

/**
 * 设备唯一标识：首次生成后保存，之后一直使用
 */
public class UUIDTool {

	public static String getUUID(Context context) {
		String uuid = SharedDataTool.getSharedData(context, "uuid");
		if (StringTool.isNull(uuid)) {
			uuid = UUID.randomUUID().toString().replace("-", "");
			SharedDataTool.setSharedData(context, "uuid", uuid);
		}
		return uuid;
	}
}
