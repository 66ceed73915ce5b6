/*
 * Reads device facts for reporting: the network type as nonenet, wifi or mobile, the model name,
 * and the OS release string.
 */
package com.obvanix.pd.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class DeviceUtils {

	public static String getNetworkType(Context context) {

		String networkType = "nonenet";

		ConnectivityManager manager = (ConnectivityManager) context

		.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (null != manager) {

			NetworkInfo info = manager.getActiveNetworkInfo();

			if (null != info && info.isConnected()) {

				if (ConnectivityManager.TYPE_WIFI == info.getType()) {

					networkType = "wifi";

				} else {

					// Any connected type that is not Wi-Fi, such as Ethernet, is reported as
					// mobile.
					networkType = "mobile";
				}
			}

		}

		return networkType;
	}

	public static String getModel() {

		// Falls back to NAN when the model is null.
		return Build.MODEL == null ? "NAN" : Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
