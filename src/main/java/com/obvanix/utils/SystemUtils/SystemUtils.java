/*
 * Forwards to the channel layer's getDeviceId with whatever Context the caller passes.
 */
package com.obvanix.utils.SystemUtils;

import android.content.Context;

/**
 * 设备信息，即渠道层的 SystemUtils
 */
public class SystemUtils {

	/**
	 * 设备 ID，取不到时为 ""
	 */
	public static String getDeviceId(Context context) {
		String deviceId = com.obvanix.sdk.channel.platform.tools.SystemUtils.getDeviceId(context);
		return deviceId == null ? "" : deviceId;
	}
}
