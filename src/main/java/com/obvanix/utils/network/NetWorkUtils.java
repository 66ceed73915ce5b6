/*
 * Reports connected for any network type from DeviceUtils other than "nonenet", including null.
 */
package com.obvanix.utils.network;

import android.content.Context;

import com.obvanix.pd.util.DeviceUtils;

public class NetWorkUtils {

	public static boolean isNetworkConnected(Context context) {
		return !"nonenet".equals(DeviceUtils.getNetworkType(context));
	}
}
